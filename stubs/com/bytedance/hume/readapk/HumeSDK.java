/**
 * Stand-in for ByteDance's HumeSDK (not served): reads the channel the APK carries, from a
 * META-INF/channel_<name> entry or else the APK's zip comment.
 */
package com.bytedance.hume.readapk;

import android.content.Context;
import android.util.Log;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class HumeSDK {
    private static final String TAG = "HumeSDK";
    private static final String CHANNEL_ENTRY = "META-INF/channel_";

    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(CHANNEL_ENTRY) && name.length() > CHANNEL_ENTRY.length()) {
                    return name.substring(CHANNEL_ENTRY.length());
                }
            }
            String comment = zip.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            Log.d(TAG, "no channel readable from " + apk + ": " + e);
            return "";
        }
    }
}
