/**
 * Stand-in for the WeChat open SDK (not served; WeChat is not on these machines). The API it
 * returns plays WeChat itself: a SendAuth.Req is "confirmed by the user" and answered by starting
 * the app's <package>.wxapi.WXEntryActivity with the response in extras, as WeChat does;
 * handleIntent reads that response back.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public final class WXAPIFactory {
    private static final String TAG = "WXAPI";

    static final String EXTRA_COMMAND = "_stub_wx_command_type";
    static final String EXTRA_CODE = "_stub_wx_code";
    static final String EXTRA_STATE = "_stub_wx_state";
    static final String EXTRA_TRANSACTION = "_stub_wx_transaction";
    static final String EXTRA_ERR_CODE = "_stub_wx_err_code";

    private WXAPIFactory() {
    }

    /**
     * checkSignature is only logged; no signature is checked.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        Log.d(TAG, "createWXAPI: appId=" + appId + ", checkSignature=" + checkSignature);
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new StandInApi(app, appId);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            Log.d(TAG, "registerApp: " + appId);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only SendAuth requests are answered; the WeChat SDK also sends other requests, such
            // as messages to share.
            if (!(req instanceof SendAuth.Req)) {
                Log.d(TAG, "sendReq: unsupported request type " + (req == null ? "null" : req.getType()));
                return false;
            }
            SendAuth.Req auth = (SendAuth.Req) req;
            Log.d(TAG, "sendReq: SendAuth scope=" + auth.scope + ", state=" + auth.state
                    + ", transaction=" + auth.transaction + ", appId=" + appId);
            new Handler(Looper.getMainLooper()).post(() -> {
                // The user confirms the login in "WeChat", which answers through WXEntryActivity.
                String pkg = context.getPackageName();
                // The login code is 32 random hex digits made here, not issued by WeChat.
                String code = UUID.randomUUID().toString().replace("-", "");
                Intent intent = new Intent();
                intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_COMMAND, auth.getType());
                intent.putExtra(EXTRA_CODE, code);
                intent.putExtra(EXTRA_STATE, auth.state);
                intent.putExtra(EXTRA_TRANSACTION, auth.transaction);
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                Log.d(TAG, "user confirmed auth, starting " + pkg + ".wxapi.WXEntryActivity with code=" + code);
                context.startActivity(intent);
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
                Log.d(TAG, "handleIntent: not a WeChat response");
                return false;
            }
            // Every intent carrying the command extra becomes a SendAuth.Resp and onReq is never
            // called, whereas the SDK builds the response type named by the command.
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            Log.d(TAG, "handleIntent: SendAuth.Resp errCode=" + resp.errCode + ", code=" + resp.code
                    + ", state=" + resp.state);
            handler.onResp(resp);
            return true;
        }
    }
}
