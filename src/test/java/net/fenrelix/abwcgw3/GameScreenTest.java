/*
 * Runs the game screen as a returning user. A login against the backend supplies the token and
 * user, consent is marked, storage and phone permissions are granted, and then SplashActivity
 * leads into GameActivity. Assertions read the Robolectric log, both API paths and calls logged
 * under the CocosJS tag, as well as the backend's tracked reports. One test checks that the back
 * key and connectivity changes reach JS, and that permissions are asked for only once the install
 * is over ten minutes old. The other checks that a deep-link invite code is bound exactly once
 * across two launches.
 */
package net.fenrelix.abwcgw3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import net.fenrelix.answer.ui.GameActivity;
import net.fenrelix.answer.ui.SplashActivity;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.model.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

public class GameScreenTest extends AppTest {
    /**
     * The order matters: the ten-minute check compares the requested array to this one exactly.
     */
    static final String[] STORAGE_PHONE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Before
    public void noRecommendedApp() {
        // Cleared for every test here; AppTest's tearDown sets it back afterwards.
        backend.setRecommendApp(null);
    }

    /** Log messages holding all the parts. */
    static long logs(String... parts) {
        // Counts whole log entries, not occurrences, so an entry holding a part twice counts once.
        return ShadowLog.getLogs().stream().filter(l -> Arrays.stream(parts).allMatch(l.msg::contains)).count();
    }

    /** A returning user on a new device: consent given, user saved by an earlier run. */
    static User returningUser(AppRunner runner) {
        DataHelper.open_udid = UUID.randomUUID().toString();
        DataHelper.sKey = "";
        User[] user = new User[1];
        // The login is asynchronous; the one-element array lets the callback hand back the user
        // while run pumps the looper for up to 5 s. A failure leaves it null and fails the
        // assertion.
        TGClient.userLogin(new IDataBack<User>() {
            public void onSuccess(User u) { user[0] = u; }
            public void onFailure(Throwable t, int code, String msg) { }
        });
        assertTrue(runner.run(() -> user[0] != null, 5000));
        // Saved as an earlier run would have left them, so the splash starts from a logged-in
        // state.
        DataHelper.saveToken(user[0].getToken());
        DataHelper.saveUser(user[0]);
        DataHelper.spUtils.put("privacy_showed", true);
        return user[0];
    }

    static GameActivity openGame(AppRunner runner, Intent intent) {
        returningUser(runner);
        // Granted before launch, so the game finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE_PHONE);
        return launch(runner, intent);
    }

    /** Splash to game; the splash's login lands first (a re-login under signed calls in flight tears token/skey). */
    static GameActivity launch(AppRunner runner, Intent intent) {
        // The splash's login replaces this token, and that change is what the loop below waits
        // for.
        String token = DataHelper.getToken();
        runner.launch(SplashActivity.class, intent);
        // Waits up to 500 × 10 ms = 5 s, idling the main looper each time, for the token to
        // change; if it never changes, the loop just ends and run still waits for the game.
        for (int i = 0; i < 500 && token.equals(DataHelper.getToken()); i++) {
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(runner.run(() -> runner.find(GameActivity.class) != null, 10000));
        return runner.find(GameActivity.class);
    }

    static long js(String call) {
        // Counts entries on the CocosJS tag whose message equals the whole call string.
        return ShadowLog.getLogsForTag("CocosJS").stream().filter(l -> l.msg.equals(call)).count();
    }

    static int homes() {
        // Splitting on page_home gives one more piece than there are occurrences (trailing empty
        // pieces are dropped), so only changes in this value are compared.
        return backend.tracks("/api/v1/track/report").toString().split("page_home").length;
    }

    @Test
    public void gameScreenSendsBackKeyAndNetworkToJsAndAsksPermissionsAfterTenMinutes() {
        // A baseline is taken before launch, because the backend keeps its reports across tests.
        int homes = homes();
        GameActivity game = openGame(runner, new Intent(Intent.ACTION_MAIN));
        assertTrue(AppRunner.screenTexts().contains("Cocos game view"));
        // Denied now, so a later check in the game sees them as missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE_PHONE);
        // The version check and a new home report show that the game's start-up calls ran.
        assertTrue(runner.run(() -> logs("/api/pkg/version/check") > 0 && homes() > homes, 5000));
        // Not asked within 10 minutes of install.
        assertNull(shadowOf(game).getLastRequestedPermission());

        // A single back-key ACTION_UP should give exactly one emit.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, js("cc.game.emit('onBackPressed')"));

        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
        // null means no active network. Expected calls: null gives (false, false), wifi gives
        // (true, true) and mobile gives (true, false).
        for (NetworkInfo info : new NetworkInfo[]{null, wifi, null, mobile}) {
            shadowOf(cm).setActiveNetworkInfo(info);
            game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            String call = "cc.game.emit('onNetworkChanged', " + (info != null) + ", " + (info == wifi) + ")";
            // The count is taken first, so the second null's identical call is told apart from the
            // first one.
            long before = js(call);
            assertTrue(runner.run(() -> js(call) > before, 3000));
        }

        // Moves the install time 11 minutes back, past the ten-minute mark.
        DataHelper.installTimeMs = System.currentTimeMillis() - 11 * 60 * 1000;
        // A fresh GameActivity starts with the older install time in place.
        GameActivity later = runner.launch(GameActivity.class, new Intent());
        // step grants a request as soon as it sees it, but getLastRequestedPermission still
        // returns that request.
        assertTrue(runner.run(() -> shadowOf(later).getLastRequestedPermission() != null, 3000));
        assertArrayEquals(STORAGE_PHONE, shadowOf(later).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void inviteLinkIsBoundOnceAndNotOnTheNextLaunch() {
        String qr = returningUser(runner).getInvite_qrcode();
        // Takes the text between the last slash and the last four characters of the QR URL, so
        // ".../AB12.png" gives "AB12".
        String code = qr.substring(qr.lastIndexOf('/') + 1, qr.length() - 4);
        GameActivity game = openGame(runner, new Intent(Intent.ACTION_VIEW, Uri.parse("abwcgw3://open?invite_code=" + code)));
        assertTrue(runner.run(() -> DataHelper.spUtils.getBoolean("has_bind_invite"), 5000));
        // The backend's user check now gives the invited source.
        assertTrue(runner.run(() -> "invite".equals(DataHelper.spUtils.getString("user_source")), 5000));
        // Exactly one bind call after the first launch.
        assertEquals(1, logs("/api/v3/invite/bind"));

        game.finish();
        // A second launch with a plain main intent; the count staying at 1 shows that no second
        // bind was made.
        launch(runner, new Intent(Intent.ACTION_MAIN));
        // An extra second, so that a late bind call would be logged before the count is checked.
        runner.run(() -> false, 1000);
        assertEquals(1, logs("/api/v3/invite/bind"));
    }
}
