/*
 * Checks which ad units GameActivity caches for each user risk level and config, and how the
 * splash ad is shown, clicked, dismissed and tracked. Ad loading is observed only through
 * Robolectric log lines, which logs and cached read back by tag. Tracked actions come from the
 * bodies the backend recorded for /api/v1/track/ad, and idle advances the main looper's clock to
 * time the splash.
 */
package net.fenrelix.answer.ui;

import static net.fenrelix.luckycalendar.topon.ToponManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;
import net.fenrelix.abwcgw3.AppRunner;
import net.fenrelix.abwcgw3.AppTest;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.model.User;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTest {
    /**
     * Messages logged under the tag during this test.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    static final String[] ALL = {UNIT_INT_FULLSCREEN_DEFAULT, UNIT_RV_DEFAULT, UNIT_INT_DEFAULT, UNIT_NATIVE_BIG_DEFAULT, UNIT_NATIVE_SMALL_DEFAULT};

    /** Units cached (as the TopOn stand-ins log them). */
    static Set<String> cached() {
        Set<String> units = new HashSet<>();
        // Lines mentioning loaded are skipped. Every other line is taken to end in placement=
        // followed by the unit id, and the unit id is kept.
        for (String tag : new String[]{"ATInterstitial", "ATRewardVideoAd", "ATNative"})
            for (String m : logs(tag)) if (!m.contains("loaded")) units.add(m.replaceAll(".*placement=", ""));
        return units;
    }

    static GameActivity startGame(AppRunner runner) {
        DataHelper.spUtils.put("privacy_showed", true);
        runner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // With the privacy dialog marked as shown, launch goes from the splash straight to the
        // game. The helper waits up to 15 seconds and returns the game activity.
        assertTrue(runner.run(() -> runner.find(GameActivity.class) != null, 15000));
        return runner.find(GameActivity.class);
    }

    static void idle(long ms) {
        // Runs the main-looper tasks due within the given time and advances the simulated clock,
        // so delayed hides can be timed exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void lowRiskUserCachesAllUnitsAndSplashIsShownClickedDismissedAndTracked() {
        // With no recommended app, no recommend dialog covers the game. The count of earlier track
        // bodies lets the test look only at new ones.
        backend.setRecommendApp(null);
        int tracked = backend.tracks("/api/v1/track/ad").size();
        GameActivity game = startGame(runner);
        assertTrue(runner.run(() -> AppRunner.screenTexts().contains("广告 AD"), 15000));
        assertEquals(1, DataHelper.getUser().getRisk_level());
        // Risk level 1 is expected to cache all five units.
        assertEquals(Set.of(ALL), cached());

        View splash = game.mSplashView;
        // After a click, the splash is expected to stay visible for at least 1.9 s and to be gone
        // by 2.1 s. Once the reward is logged, it is removed from its parent and the field is
        // cleared.
        game.mSplashContainer.getChildAt(0).performClick();
        idle(1900);
        assertEquals(View.VISIBLE, splash.getVisibility());
        idle(200);
        assertEquals(View.GONE, splash.getVisibility());
        assertTrue(runner.run(() -> logs("GameActivity").stream().anyMatch(m -> m.contains("reward_yuan")), 10000));
        assertNull(splash.getParent());
        assertNull(game.mSplashView);

        assertTrue(runner.run(() -> backend.tracks("/api/v1/track/ad").size() >= tracked + 2, 5000));
        List<JsonObject> tracks = backend.tracks("/api/v1/track/ad").subList(tracked, tracked + 2);
        // Both new tracks must carry this ad_info, compared as parsed JSON, and the same other
        // fields. Only ad_action differs: one expose and one click.
        JsonObject info = JsonParser.parseString("{network_firm_id:15,adsource_id:'1197215',network_placement_id:'',ecpm:12.5}").getAsJsonObject();
        Set<String> steps = new HashSet<>();
        for (JsonObject t : tracks) {
            assertEquals(info, JsonParser.parseString(t.remove("ad_info").getAsString()));
            steps.add(t.remove("ad_action").getAsString());
            assertEquals(JsonParser.parseString("{ad_placement_id:'" + UNIT_SPLASH + "',ad_type:splash,ad_slot:splash,ad_platform:csj}"), t);
        }
        assertEquals(Set.of("ad_expose", "ad_click"), steps);
        List<String> actions = new ArrayList<>();
        // Extracts the action name from each analytics line for the splash. The order must be
        // loaded, show, click, dismiss.
        for (String m : logs("AnalyticsUtils")) if (m.contains("lc_splash")) actions.add(m.replaceAll("(?s).*action=(\\w+).*", "$1"));
        assertEquals(Arrays.asList("onAdLoaded", "onAdShow", "onAdClick", "onAdDismiss"), actions);
    }

    @Test
    public void riskLevelAndConfigPickTheUnitsAndAHighEcpmClickKeepsTheSplash() {
        // Saving a user and opening GameActivity directly skips the splash screen. The close
        // threshold of 1249 is why the click at the end must leave the splash visible after 2.5 s,
        // unlike the hide at 2 s in the first test.
        DataHelper.saveUser(GsonUtils.fromJson("{uid:'1'}", User.class));
        GameActivity game = runner.launch(GameActivity.class, new Intent());
        DataHelper.getConfigs().aNativeShowSmall = 0;
        DataHelper.getConfigs().aSplashClickCloseEcpm = 1249;
        // The rows pair with the risk levels below. Level 4 caches nothing and loads no splash,
        // level 3 caches the full-screen interstitial, interstitial and big native units, and
        // level 1 caches every unit.
        String[][] units = {{}, {UNIT_INT_FULLSCREEN_DEFAULT, UNIT_INT_DEFAULT, UNIT_NATIVE_BIG_DEFAULT}, ALL};
        int[] risks = {4, 3, 1};
        for (int i = 0; i < 3; i++) {
            ShadowLog.clear();
            DataHelper.getUser().setRisk_level(risks[i]);
            // Clearing adsCached lets cacheAds run again for the new risk level. ShadowLog is
            // cleared first, so cached only sees this round.
            game.adsCached = false;
            game.cacheAds();
            assertEquals(Set.of(units[i]), cached());
            assertEquals(i > 0, !logs("ATSplashAd").isEmpty());
        }
        assertTrue(runner.run(() -> game.mSplashContainer != null && game.mSplashContainer.getChildCount() > 0, 5000));
        game.mSplashContainer.getChildAt(0).performClick();
        idle(2500);
        assertEquals(View.VISIBLE, game.mSplashView.getVisibility());
    }
}
