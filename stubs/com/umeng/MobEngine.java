/**
 * Stand-in for the maker's scene engine (not served): the engine start hook run from the splash.
 */
package com.umeng;

import android.app.Activity;
import android.util.Log;

public final class MobEngine {
    private static final String TAG = "MobEngine";

    private MobEngine() {
    }

    public static void start(Activity activity) {
        Log.d(TAG, "start: " + activity.getClass().getName());
    }
}
