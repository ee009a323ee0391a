/*
 * Produces one device UUID and keeps it stable across runs by storing it in private shared
 * preferences. The first construction reuses a stored value, or derives a name-based UUID from the
 * first usable Android ID, IMEI or OAID (random if none) and stores it. The UUID is static, so
 * every instance shares it.
 */
package net.fenrelix.tgwebview.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 固定的的UUID
 */
public class FixedDeviceUuidFactory {
    /**
     * 设备Id文件
     */
    protected static final String PREFS_FILE = "device_id";
    /**
     * 持久化存储UUID的key
     */
    protected static final String PREFS_DEVICE_ID = "device_id";
    /**
     * 设备 UUID
     */
    protected static UUID uuid;

    /**
     * Empty array used only as a monitor for the singleton check.
     */
    private static final byte[] LOCK = new byte[0];
    private static FixedDeviceUuidFactory instance = null;

    /**
     * Only the first call's context is used; later calls return the existing instance.
     */
    public static FixedDeviceUuidFactory getIns(Context context) {
        synchronized (LOCK) {
            if (null == instance) {
                instance = new FixedDeviceUuidFactory(context);
            }
        }
        return instance;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private FixedDeviceUuidFactory(Context context) {
        // Double-checked locking on the class keeps racing constructions from generating and
        // storing different values.
        if (uuid == null) {
            synchronized (FixedDeviceUuidFactory.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);


                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        uuid = UUID.fromString(id);

                    } else {
                        String identityString = getIdentityString(context);

                        try {
                            if (!TextUtils.isEmpty(identityString)) {
                                // The same identifier always yields the same UUID, so a cleared
                                // preference regains its old value while that identifier stays
                                // unchanged.
                                uuid = UUID.nameUUIDFromBytes(identityString.getBytes(StandardCharsets.UTF_8));
                            } else {
                                uuid = UUID.randomUUID();
                            }
                        } catch (Exception e) {
                        }

                        // Covers a failure inside the try that left the UUID unassigned.
                        if (uuid == null) {
                            uuid = UUID.randomUUID();
                        }

                        // Write the value out to the prefs file
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    private String getIdentityString(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = AndroidUtils.getImei(context);
        String oaid = com.chelun.support.clutils.utils.AndroidUtils.getOAID(context);

        if (isValid(androidId)) {
            //1. android_id
            return androidId;
        }

        if (isValid(deviceId)) {
            //2. device_id
            return deviceId;
        }

        if (isValid(oaid)) {
            //3. oaid
            return oaid;
        }

        //4. UUID random
        return "";
    }

    /**
     * Rejects null or empty input, one fixed known-bad Android ID, and any value made only of
     * zeros and dashes, e.g. "0000-0000" gives false while "00a0" gives true.
     */
    private boolean isValid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        final String BAD_ANDROID_ID = "9774d56d682e549c";
        if (BAD_ANDROID_ID.equals(uuid)) {
            return false;
        }

        String nuid = uuid.replace("-", "");
        for (int i = 0; i < nuid.length(); ++i) {
            if (!"0".equals(nuid.substring(i, i + 1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取设备 UUID
     *
     * @return UUID
     */
    public UUID getDeviceUuid() {
        return uuid;
    }
}
