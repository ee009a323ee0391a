/*
 * Checks app-wide rules by calling the classes directly, with no backend traffic. It covers which
 * server URL and app id a package name selects, how configuration flags are read, how DataHelper
 * keeps token, latitude, configs and install time, and how FixedDeviceUuidFactory picks the device
 * UUID. Each test sets the state it reads. The UUID test writes the earlier UUID back when it
 * ends.
 */
package net.fenrelix.abwcgw3;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;

import net.fenrelix.answer.ServerConfig;
import net.fenrelix.answer.model.Configs;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.tgwebview.utils.FixedDeviceUuidFactory;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a ServerConfig that sees the given package name. The anonymous ContextWrapper
     * overrides only getPackageName and passes every other call to the Robolectric application.
     */
    ServerConfig config(String pkg) {
        return new ServerConfig(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return pkg;
            }
        });
    }

    @Test
    public void serverConfigByPackage() {
        ServerConfig row = config("net.fenrelix.acydrx");
        assertEquals("https://api-acydrx-mm.apphost.example", row.releaseUrl());
        assertEquals("acydrx000008328", row.getAppId());
        // The mixed-case package name still selects its own URL and id, so the test expects the
        // lookup to ignore case. A package that matches nothing gets the entry checked next.
        ServerConfig branch = config("NET.fenrelix.AnswerKing");
        assertEquals("https://api-ask-mm.apphost.example", branch.releaseUrl());
        assertEquals("ask202100008269", branch.getAppId());
        ServerConfig other = config("com.example.other");
        assertEquals("https://api-ans-mm.apphost.example", other.releaseUrl());
        assertEquals("ans202100008268", other.getAppId());
        assertEquals("abwcgw300008380", config("Net.Fenrelix.ABWCGW3").getAppId());
    }

    @Test
    public void configsRules() {
        Configs c = new Configs();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Each row is {from, to, expected}. At hour 10, {9, 10} and {10, 11} are expected to
        // match, while {11, 12}, {8, 9} and the reversed {10, 9} are not.
        int[][] ranges = {{hour - 1, hour, 1}, {hour, hour + 1, 1}, {hour + 1, hour + 2, 0}, {hour - 2, hour - 1, 0}, {hour, hour - 1, 0}};
        for (int[] r : ranges) { // both ends inclusive; a reversed range (from > to) never matches
            c.aWeakUpHourFrom = r[0];
            c.aWeakUpHourTo = r[1];
            assertEquals(r[2] == 1, c.inWeakUpTimeRange());
        }
        // A fresh Configs is not in audit mode, and -1 is not either, while 2 is.
        assertFalse(c.isAudit());
        c.aIsAudit = -1;
        assertFalse(c.isAudit());
        c.aIsAudit = 2;
        assertTrue(c.isAudit());
    }

    @Test
    public void dataHelperStores() {
        // The token is cleared first, then written under the raw preference key l_token, so
        // getToken is shown to read that key.
        DataHelper.saveToken("");
        DataHelper.spUtils.put("l_token", "t1");
        assertEquals("t1", DataHelper.getToken());

        DataHelper.setLat("30.5");
        // An empty latitude and a null config are expected to be ignored, so the earlier values
        // survive.
        DataHelper.setLat("");
        assertEquals("30.5", DataHelper.getLat());

        Configs c = new Configs();
        c.aShareMode = 3;
        DataHelper.setConfig(c);
        DataHelper.setConfig(null);
        assertEquals(3, DataHelper.getConfigs().aShareMode);

        // With preferences wiped, init must treat the launch as the first and store the install
        // time it chose. A stored time of 1234 then makes the next init a returning launch that
        // takes 1234.
        DataHelper.spUtils.clear();
        DataHelper.init(app, DataHelper.app_id, DataHelper.app_name);
        assertTrue(DataHelper.isFirstOpen);
        assertEquals(DataHelper.installTimeMs, DataHelper.spUtils.getLong("l_first_install_time"));
        DataHelper.spUtils.put("l_first_install_time", 1234L);
        DataHelper.init(app, DataHelper.app_id, DataHelper.app_name);
        assertFalse(DataHelper.isFirstOpen);
        assertEquals(1234L, DataHelper.installTimeMs);
    }

    /**
     * Clears the factory's cached instance and UUID by reflection, so each call works the UUID out
     * again from the stored preference and the ANDROID_ID just written. Without the reset, the
     * first UUID computed would come back every time.
     */
    UUID deviceUuid(String androidId, String stored) throws Exception {
        for (String name : new String[]{"instance", "uuid"}) {
            Field f = FixedDeviceUuidFactory.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        app.getSharedPreferences("device_id", Context.MODE_PRIVATE).edit().clear().putString("device_id", stored).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return FixedDeviceUuidFactory.getIns(app).getDeviceUuid();
    }

    @Test
    public void deviceUuidRules() throws Exception {
        UUID before = FixedDeviceUuidFactory.getIns(app).getDeviceUuid();
        try {
            UUID stored = UUID.randomUUID();
            assertEquals(stored, deviceUuid("a1b2c3", stored.toString()));
            assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes()), deviceUuid("a1b2c3", null));
            // For these two ids the factory is expected not to derive the UUID from the id's
            // bytes.
            for (String bad : new String[]{"0000-0000", "9774d56d682e549c"}) {
                assertNotEquals(UUID.nameUUIDFromBytes(bad.getBytes()), deviceUuid(bad, null));
            }
        } finally {
            // Puts back the UUID seen before the test, together with an empty ANDROID_ID, so later
            // tests keep the same device id.
            deviceUuid("", before.toString());
        }
    }
}
