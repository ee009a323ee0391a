/**
 * Stand-in for the OpenInstall SDK (an attribution service these machines lack). There is no
 * attribution server: the data is the query of the link that opened the app (channel = its
 * "channel" parameter, data = all parameters as a JSON object string). The first such link is
 * kept in SharedPreferences as the install data.
 */
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public final class OpenInstall {
    private static final String TAG = "OpenInstall";
    private static final String PREFS = "openinstall_stand_in";
    private static final String KEY_INSTALL_LINK = "install_link";

    private OpenInstall() {
    }

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void getInstall(AppInstallAdapter adapter) {
        String link = prefs().getString(KEY_INSTALL_LINK, null);
        AppData data = link == null ? new AppData("", "") : fromUri(Uri.parse(link));
        Log.d(TAG, "getInstall: link=" + link + ", " + data);
        new Handler(Looper.getMainLooper()).post(() -> adapter.onInstall(data));
    }

    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            Log.d(TAG, "getWakeUp: no link");
            return;
        }
        AppData data = fromUri(uri);
        Log.d(TAG, "getWakeUp: link=" + uri + ", " + data);
        if (adapter != null) {
            adapter.onWakeUp(data);
        }
        SharedPreferences prefs = prefs();
        if (!prefs.contains(KEY_INSTALL_LINK)) {
            prefs.edit().putString(KEY_INSTALL_LINK, uri.toString()).apply();
            Log.d(TAG, "recorded install link: " + uri);
        }
    }

    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static AppData fromUri(Uri uri) {
        JSONObject json = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                json.put(name, uri.getQueryParameter(name));
            }
        } catch (JSONException e) {
            Log.d(TAG, "bad link parameters: " + uri, e);
        }
        String channel = uri.getQueryParameter("channel");
        return new AppData(channel == null ? "" : channel, json.toString());
    }
}
