/**
 * Stand-in for JShare's WeChat platform (JiGuang share SDK, not served; WeChat is not on these
 * machines).
 */
package cn.jiguang.share.wechat;

import cn.jiguang.share.android.api.Platform;

public class Wechat extends Platform {
    public static final String Name = "Wechat";

    public Wechat() {
        super(Name);
    }
}
