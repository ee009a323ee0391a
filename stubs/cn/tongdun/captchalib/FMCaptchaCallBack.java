/**
 * Stand-in for the Tongdun captcha SDK (a risk service these machines lack): captcha result
 * callback.
 */
package cn.tongdun.captchalib;

public interface FMCaptchaCallBack {
    void onReady();

    void onSuccess(String token);

    void onFailed(int errorCode, String message);
}
