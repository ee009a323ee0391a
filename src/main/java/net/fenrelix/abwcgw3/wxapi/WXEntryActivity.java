/*
 * Receives the WeChat SDK's callback intent and, when it holds a successful authorization answer,
 * trades the code with the server for a User. onCreate hands the launching intent to the SDK,
 * which calls onReq or onResp on this activity. onResp starts the exchange and then finishes the
 * activity at once. The server callback therefore runs after the activity has closed, and its
 * result reaches the rest of the app only through DataHelper and EventBus.
 */
package net.fenrelix.abwcgw3.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.model.User;

import org.greenrobot.eventbus.EventBus;

/**
 * Where WeChat's answers land. An authorization code signs the user in with the server, and event
 * 201 tells the splash that sign-in is done.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handing the intent to the SDK is what calls onResp; the true argument asks the SDK to
        // check the signature.
        WXAPIFactory.createWXAPI(this, DataHelper.getWxAppId(), true).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d("WXEntry", "onResp: " + resp.errCode);
        // Denied, cancelled or non-auth answers are only logged, and the activity still closes
        // below.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            TGClient.wechatAppauth(((SendAuth.Resp) resp).code, new IDataBack<User>() {
                @Override
                public void onSuccess(User user) {
                    // The user is saved before the event is posted, so subscribers of event 201
                    // can already read it from DataHelper.
                    DataHelper.saveUser(user);
                    EventBus.getDefault().post(new MessageEvent<>(201, user));
                }

                @Override
                public void onFailure(Throwable throwable, int code, String message) {
                    // On failure only the log is written; no event is posted.
                    LogUtils.e("WXEntry", code, message);
                }
            });
        }
        // Runs whether or not the exchange was started, so this activity never stays on screen.
        finish();
    }
}
