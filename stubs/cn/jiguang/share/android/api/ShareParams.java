/**
 * Stand-in for JShare (JiGuang share SDK, not served; WeChat is not on these machines): what to
 * share.
 */
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

public class ShareParams {
    private int shareType;
    private Bitmap imageData;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getShareType() {
        return shareType;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public Bitmap getImageData() {
        return imageData;
    }
}
