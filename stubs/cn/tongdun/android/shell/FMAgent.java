/**
 * Stand-in for the Tongdun device-risk SDK (a risk service these machines lack). The black box is
 * built locally from the device data it is given (partner code, ANDROID_ID, model, time), Base64
 * encoded, and handed back on a background thread as the real SDK does.
 */
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import cn.tongdun.android.shell.inter.FMCallback;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class FMAgent {
    private static final String TAG = "FMAgent";

    public static final String OPTION_PARTNER_CODE = "partnerCode";
    public static final String OPTION_INIT_TIMESPAN = "initTimespan";
    public static final String ENV_PRODUCTION = "product";

    private FMAgent() {
    }

    public static void initWithCallback(Context context, String env, Map<String, Object> options, FMCallback callback) {
        Log.d(TAG, "initWithCallback: env=" + env + ", options=" + options);
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(() -> {
            String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            String raw = options.get(OPTION_PARTNER_CODE) + "|" + androidId + "|" + Build.MODEL
                    + "|" + System.currentTimeMillis();
            String blackBox = Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            Log.d(TAG, "black box: " + blackBox);
            callback.onEvent(blackBox);
        }, "FMAgent").start();
    }
}
