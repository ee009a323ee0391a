/**
 * Stand-in for the Aliyun device security SDK (a risk service these machines lack): every session
 * request succeeds (code 10000) with a fresh token.
 */
package net.security.device.api;

import android.util.Log;

import java.util.UUID;

public class SecurityDevice {
    private static final String TAG = "SecurityDevice";
    private static final SecurityDevice INSTANCE = new SecurityDevice();

    private SecurityDevice() {
    }

    public static SecurityDevice getInstance() {
        return INSTANCE;
    }

    public SecuritySession getSession() {
        SecuritySession session = new SecuritySession();
        session.code = 10000;
        session.session = UUID.randomUUID().toString().replace("-", "");
        Log.d(TAG, "getSession: code=" + session.code + ", session=" + session.session);
        return session;
    }
}
