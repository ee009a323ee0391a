/**
 * Stand-in for the chelun clutils library (not served): user agent and OAID look-ups.
 */
package com.chelun.support.clutils.utils;

import android.content.Context;
import android.webkit.WebSettings;

public final class AndroidUtils {

    private AndroidUtils() {
    }

    public static String getSystemUserAgent(Context context) {
        String ua = null;
        try {
            ua = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // No WebView available: fall back to the VM's agent below.
        }
        if (ua == null) {
            ua = System.getProperty("http.agent");
        }
        return ua == null ? "" : ua;
    }

    /** No OAID provider is on these machines. */
    public static String getOAID(Context context) {
        return "";
    }
}
