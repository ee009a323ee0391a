package net.fenrelix.abwcgw3;

import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;

import net.fenrelix.answer.ui.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): Robolectric creates AnswerApplication from the manifest and launches SplashActivity
 * as the launcher does, with the backend stand-in running; it plays Android's part for a bounded time,
 * prints the app's log and what is on screen, and ends. Not picked up by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void backend() {
        AppRunner.startBackend();
        ShadowLog.stream = System.out;
    }

    @Test
    public void start() {
        LogUtils.getConfig().setBorderSwitch(false);
        AppRunner runner = new AppRunner();
        runner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        runner.run(() -> false, Long.getLong("start.seconds", 15) * 1000);
        System.out.println("==== on screen ====");
        for (String text : AppRunner.screenTexts()) System.out.println(text);
    }
}
