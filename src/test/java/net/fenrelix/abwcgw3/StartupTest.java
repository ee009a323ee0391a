/*
 * Checks what application start-up leaves behind, how SplashActivity handles a returning launch,
 * and what happens when the app comes back to the foreground. State is read from DataHelper and
 * its stored preferences, while Robolectric shadows show requested permissions and started
 * activities.
 */
package net.fenrelix.abwcgw3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.fenrelix.answer.ui.GameActivity;
import net.fenrelix.answer.ui.SplashActivity;
import net.fenrelix.luckycalendar.app.DataHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartupTest extends AppTest {

    @Test
    public void startUpWiresIdsChannelAndInstallTime() {
        assertEquals("abwcgw300008380", DataHelper.app_id);
        assertEquals("answerking", DataHelper.app_name);
        assertEquals("official", DataHelper.sc);
        // Start-up is expected to store the first-open flag as false and to save an install time
        // equal to the one held in memory.
        assertFalse(DataHelper.spUtils.getBoolean("l_first_open", true));
        assertTrue(DataHelper.installTimeMs > 0);
        assertEquals(DataHelper.installTimeMs, DataHelper.spUtils.getLong("l_first_install_time"));
    }

    @Test
    public void returningLaunchLogsInSilentlyAndOpensGame() {
        // Marking the privacy dialog as already shown makes this a returning launch. The backend
        // value 11 is how the test knows that a fresh config arrived and was saved.
        DataHelper.spUtils.put("privacy_showed", true);
        backend.setConfig("aQtMax", 11);
        SplashActivity splash = runner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(runner.run(() -> runner.find(GameActivity.class) != null && DataHelper.getUser() != null
                && DataHelper.getConfigs().aQtMax == 11, 10000));
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("privacy-dialog"));
        // A permission request is still expected, even though no privacy dialog appears.
        assertNotNull(shadowOf(splash).getLastRequestedPermission());
        assertTrue(DataHelper.spUtils.contains("l_x_time") && !DataHelper.sKey.isEmpty() && !DataHelper.getToken().isEmpty());
        assertEquals(DataHelper.sKey, DataHelper.spUtils.getString("l_s_key"));
        assertTrue(DataHelper.spUtils.getString("l_user").contains(DataHelper.getUid()));
        assertTrue(DataHelper.spUtils.getString("l_last_config").contains("\"aQtMax\":11"));
    }

    @Test
    public void backInForegroundAfterMinIntervalShowsSplashThatOnlyFinishes() {
        DataHelper.spUtils.put("privacy_showed", true);
        long min = DataHelper.getConfigs().aSplashMinMs;
        // Sets the last splash time 5 seconds short of the minimum interval, so opening an
        // activity must not start the splash.
        DataHelper.spUtils.put("last_splash_time", System.currentTimeMillis() - min + 5000);
        runner.launch(Activity.class, new Intent());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        ActivityController<?> app = runner.controllers.get(0);
        app.pause().stop();
        // Now exactly the minimum interval has passed. Restarting the stopped activity is expected
        // to start a splash marked from_application, which finishes itself without opening
        // anything more, so only two controllers exist.
        DataHelper.spUtils.put("last_splash_time", System.currentTimeMillis() - min);
        app.restart();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getBooleanExtra("from_application", false));
        assertTrue(runner.run(() -> runner.controllers.size() > 1 && runner.controllers.get(1).get().isDestroyed(), 5000));
        assertTrue(runner.controllers.get(1).get() instanceof SplashActivity);
        assertEquals(2, runner.controllers.size());
    }
}
