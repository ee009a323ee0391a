/**
 * Stand-in for the WeChat open SDK (not served; WeChat is not on these machines): command type
 * constants.
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;

    private ConstantsAPI() {
    }
}
