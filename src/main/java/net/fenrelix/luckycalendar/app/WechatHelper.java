/*
 * Starts WeChat sign-in by registering the app id and sending an auth request for the user-info
 * scope. The method returns at once; the answer arrives later and on its own.
 */
package net.fenrelix.luckycalendar.app;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in; WeChat answers through WXEntryActivity.
 */
public class WechatHelper {

    public static void senAuth() {
        IWXAPI api = WXAPIFactory.createWXAPI(DataHelper.sContext, DataHelper.getWxAppId(), true);
        api.registerApp(DataHelper.getWxAppId());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns this state unchanged with its answer.
        req.state = "login";
        api.sendReq(req);
    }
}
