/**
 * Stand-in for the WeChat open SDK (not served; WeChat is not on these machines): base of the
 * responses WeChat sends back to the app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
