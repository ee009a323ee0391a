/**
 * Stand-in for the OpenInstall SDK (an attribution service these machines lack): receives the
 * wake-up data.
 */
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {
    public abstract void onWakeUp(AppData data);
}
