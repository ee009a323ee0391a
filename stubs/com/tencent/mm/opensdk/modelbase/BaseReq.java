/**
 * Stand-in for the WeChat open SDK (not served; WeChat is not on these machines): base of the
 * requests an app sends to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
