/**
 * Stand-in for the maker's scene engine (not served): supplies the foreground notification and
 * the main intent the engine needs.
 */
package com.umeng.ana;

import android.app.Notification;
import android.content.Intent;

public interface SceneForegroundHandler {
    Notification getForeground();

    int getForegroundId();

    Intent getMainIntent();
}
