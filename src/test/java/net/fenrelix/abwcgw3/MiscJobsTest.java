/*
 * Checks two app jobs through the Robolectric log. Opening CustomActivity logs the wake-up event
 * and then its push-specific variant. The scene config job applies the cached config first and
 * then the server's, and saves the server's config as the new cache.
 */
package net.fenrelix.abwcgw3;

import static org.junit.Assert.*;

import android.content.Intent;

import com.google.gson.JsonArray;

import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.app.jiguang.CustomActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class MiscJobsTest extends AppTest {

    static String logs(String tag) {
        StringBuilder out = new StringBuilder();
        // Each message is followed by '#', so a regex can match entries in sequence, as in "a#b#".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.append(item.msg).append('#');
        return out.toString();
    }

    @Test
    public void pushWakeUpLogsBothEvents() {
        runner.launch(CustomActivity.class, new Intent());
        String events = logs("AnalyticsUtils");
        // (?s) lets .* cross the newlines inside each logged event.
        assertTrue(events, events.matches("(?s).*= lc_wakeup\n.*\\{from=jiguang}.*#.*= lc_wakeup_jiguang\n.*"));
    }

    @Test
    public void sceneConfigAppliesCacheThenServerAndCachesIt() {
        DataHelper.spUtils.put("last_scene_config", "{\"version\":0,\"scenes\":[\"cached\"]}");
        JsonArray scenes = new JsonArray();
        scenes.add("fresh");
        backend.setScenes(scenes);
        ((AnswerApplication) RuntimeEnvironment.getApplication()).initTgSceneConfig();
        assertTrue(runner.run(() -> DataHelper.spUtils.getString("last_scene_config").contains("fresh"), 5000));
        // Exactly two entries in this order: the cached scenes first, then the fresh ones.
        assertTrue(logs("TgScene"), logs("TgScene").matches("updateConfigs: .*\"cached\".*#updateConfigs: .*\"fresh\".*#"));
    }
}
