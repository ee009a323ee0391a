/**
 * Stand-in for the Tongdun captcha SDK (a risk service these machines lack): the captcha is
 * "ready" at once and the user "passes" it about a second later, giving a fresh random token.
 */
package cn.tongdun.captchalib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class TDBindCaptcha {
    private static final String TAG = "TDBindCaptcha";
    private static final long PASS_DELAY_MS = 1000;

    private final CaptchaConfig config;
    private final FMCaptchaCallBack callBack;

    private TDBindCaptcha(CaptchaConfig config, FMCaptchaCallBack callBack) {
        this.config = config;
        this.callBack = callBack;
    }

    public static TDBindCaptcha init(Activity activity, CaptchaConfig config, FMCaptchaCallBack callBack) {
        Log.d(TAG, "init: appName=" + config.appName + ", partnerCode=" + config.partnerCode);
        return new TDBindCaptcha(config, callBack);
    }

    public void verify() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            Log.d(TAG, "captcha ready");
            callBack.onReady();
            handler.postDelayed(() -> {
                String token = UUID.randomUUID().toString().replace("-", "");
                Log.d(TAG, "captcha passed, token=" + token);
                callBack.onSuccess(token);
            }, PASS_DELAY_MS);
        });
    }
}
