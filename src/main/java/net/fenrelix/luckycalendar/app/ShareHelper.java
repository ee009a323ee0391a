/*
 * Sends the given share parameters to the WeChat platform through JShare. The content comes
 * entirely from params, and the listener receives JShare's result callbacks.
 */
package net.fenrelix.luckycalendar.app;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.wechat.Wechat;

/**
 * Shares to a WeChat chat through JShare.
 */
public class ShareHelper {

    public static void shareWx(ShareParams params, PlatActionListener listener) {
        JShareInterface.share(Wechat.Name, params, listener);
    }
}
