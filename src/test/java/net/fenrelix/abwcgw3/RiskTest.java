/*
 * Exercises the game screen's device-risk flow against the backend. After a returning user opens
 * the game, the black box and app statuses sync, and the user check stores the source and leads to
 * a token sync. With listed apps installed or running, the user check asks for a captcha, and a
 * later event shows a notice naming those apps. The file also drives GameActivity's own dialogs:
 * the image captcha, the speed warning, and a notice whose confirm listener decides dismissal.
 */
package net.fenrelix.abwcgw3;

import static net.fenrelix.abwcgw3.GameScreenTest.logs;
import static net.fenrelix.abwcgw3.GameScreenTest.openGame;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.fenrelix.answer.TgApplication;
import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.answer.ui.GameActivity;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.app.DataHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

public class RiskTest extends AppTest {
    final Intent main = new Intent(Intent.ACTION_MAIN);

    @Before
    public void noRecommendedApp() {
        backend.setRecommendApp(null);
    }

    @Test
    public void blackBoxAndAppStatusesSyncedThenUserCheckAndAliyunToken() {
        openGame(runner, main);
        assertTrue(runner.run(() -> "organic".equals(DataHelper.spUtils.getString("user_source"))
                && logs("Api Ext", "/api/v5/device/sync/token") > 0, 8000));
        // Black box accepted (valid sign), then userChk (wf saved); its ext.refresh_aliyun led to the v5 sync.
        assertTrue(DataHelper.spUtils.getLong("tongdun_refresh_time") > 0);
        // Exactly one black-box sync log that carries the refresh value asking for the sync.
        assertEquals(1, logs("/device/sync/blackbox", "\"refresh_aliyun\":\"sync\""));
        // The session is whatever follows "session=" in the first SecurityDevice log, and the
        // token sync must log that same session exactly once.
        String session = ShadowLog.getLogsForTag("SecurityDevice").get(0).msg.replaceAll(".*session=", "");
        assertEquals(1, logs("v5DeviceSyncToken", session));
        // No error log for any device sync path.
        assertEquals(0, logs("Api Err", "/device/sync/"));
        // The check list as the backend sent it, in the same order.
        assertEquals(Arrays.asList("com.example.autoclicker", "com.example.gamespeeder"), DataHelper.checkAppList.list);
        // Low risk: no action.
        assertNull(DataHelper.rskInfo);
        assertFalse(AppRunner.screenTexts().contains("风险提示"));
    }

    @Test
    public void runningCheckListAppBringsTongdunCaptchaThenTheNoticeNamesInstalledOnes() {
        // The check list kept from an earlier run.
        TgApplication.instance.refreshAppCheckList();
        // Waits up to 3 s for the list to arrive before the device state is set up.
        assertTrue(runner.run(() -> DataHelper.checkAppList.list != null, 3000));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.autoclicker";
        // One listed package is installed, and the other appears only as a running service's
        // package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName("com.example.gamespeeder", "S");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        openGame(runner, main);
        // userChk says captcha: the Tongdun captcha's token is accepted by v3TdCaptchaVerify.
        assertTrue(runner.run(() -> logs("/api/v3/td/captcha/verify", "\"refresh_td\":\"captcha\"") > 0, 8000));
        // The next check (as on the server's ext.user_chk) gives the notice with the server's title and content.
        EventBus.getDefault().post(new MessageEvent<>(1000004, 1));
        assertTrue(runner.run(() -> AppRunner.screenTexts().contains("风险提示"), 5000));
        // The running package is named before the installed one.
        assertTrue(AppRunner.screenTexts().contains("检测到设备上存在以下应用：com.example.gamespeeder、com.example.autoclicker，继续使用可能影响奖励发放。"));
        // The saved user now carries risk level 3.
        assertEquals(3, DataHelper.getUser().getRisk_level());
    }

    @Test
    public void gameDialogsCaptchaSpeedWarningAndNotice() {
        GameActivity game = openGame(runner, main);
        boolean[] passed = {false};
        // The listener sets passed only when the captcha is solved.
        game.showCaptcha(() -> passed[0] = true);
        // Opening the dialog fetches exactly one image.
        assertTrue(runner.run(() -> logs("/api/captcha/get") == 1, 3000));
        Dialog captcha = ShadowDialog.getLatestDialog();
        EditText input = captcha.findViewById(R.id.captcha_input);
        input.setText("wrong");
        captcha.findViewById(R.id.captcha_confirm).performClick();
        // Refused: error shown, a new image fetched, listener not called.
        assertTrue(runner.run(() -> logs("/api/captcha/get") == 2, 3000));
        assertEquals("验证码错误", ((TextView) captcha.findViewById(R.id.captcha_error)).getText().toString());
        assertFalse(passed[0]);
        // The right answer comes from the backend for the key passed.
        input.setText(backend.captchaCode("ad_rv"));
        captcha.findViewById(R.id.captcha_confirm).performClick();
        // Passing both calls the listener and closes the dialog.
        assertTrue(runner.run(() -> passed[0] && !captcha.isShowing(), 3000));

        int[] runs = {0};
        game.showSpeedWarningDialog(3, () -> runs[0]++);
        assertTrue(AppRunner.screenTexts().contains("检测到游戏加速 3 倍，请关闭加速软件后继续"));
        Dialog speed = ShadowDialog.getLatestDialog();
        speed.findViewById(R.id.speed_confirm).performClick();
        // Confirm runs the listener once, synchronously, before dismissing.
        assertEquals(1, runs[0]);
        assertFalse(speed.isShowing());

        // The confirm listener's answer decides dismissal.
        game.showWarningDialog("标题", "内容", () -> ++runs[0] > 2);
        assertTrue(AppRunner.screenTexts().containsAll(Arrays.asList("标题", "内容")));
        Dialog notice = ShadowDialog.getLatestDialog();
        // runs is 1 after the speed dialog, so this click makes it 2, which gives false and keeps
        // the dialog open; the next click makes it 3, which gives true and closes it.
        notice.findViewById(R.id.warning_confirm).performClick();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.warning_confirm).performClick();
        assertFalse(notice.isShowing());
    }
}
