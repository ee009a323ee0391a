/*
 * Returns the telephony device id only when READ_PHONE_STATE is granted; a missing permission, a
 * null id or any exception gives "" instead, so the result is never null.
 */
package net.fenrelix.tgwebview.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * The device IMEI when phone state may be read; "" otherwise.
 */
public class AndroidUtils {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return "";
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
