/**
 * Stand-in for the maker's scene engine (not served): records its setup and logs the configs it
 * is given.
 */
package com.umeng.ana;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

public final class TgScene {
    private static final String TAG = "TgScene";

    private TgScene() {
    }

    public static void init(Context context, SceneForegroundHandler handler) {
        Log.d(TAG, "init");
    }

    public static void updateConfigs(SceneConfigs configs) {
        Log.d(TAG, "updateConfigs: " + new Gson().toJson(configs));
    }
}
