/**
 * Stand-in for JShare (JiGuang share SDK, not served; WeChat is not on these machines): share
 * entry point. There is no WeChat to hand the image to, so a share is logged and reported as
 * complete; a share without image data is reported as an error.
 */
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jiguang.share.wechat.Wechat;

import java.util.HashMap;

public final class JShareInterface {
    private static final String TAG = "JShare";
    private static final int ACTION_SHARE = 9;
    private static final int ERROR_NO_IMAGE = 1;

    private JShareInterface() {
    }

    public static void share(String platformName, ShareParams params, PlatActionListener listener) {
        Platform platform = Wechat.Name.equals(platformName) ? new Wechat() : new Platform(platformName);
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap image = params.getImageData();
            if (image == null) {
                Log.d(TAG, "share to " + platformName + " failed: no image");
                listener.onError(platform, ACTION_SHARE, ERROR_NO_IMAGE,
                        new IllegalArgumentException("share has no image"));
                return;
            }
            Log.d(TAG, "share to " + platformName + ", type=" + params.getShareType()
                    + ", image=" + image.getWidth() + "x" + image.getHeight());
            listener.onComplete(platform, ACTION_SHARE, new HashMap<>());
        });
    }
}
