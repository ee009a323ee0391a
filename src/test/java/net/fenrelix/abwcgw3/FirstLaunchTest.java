/*
 * Covers a first start of SplashActivity with no saved state. The privacy dialog has two red links
 * that open WebActivity with the privacy and agreement URLs. Skipping shows a message, and
 * confirming it brings the dialog back. Agreeing leads to GameActivity, stores privacy_showed,
 * leaves a saved user whose hasBindWx holds, and finishes the splash. A second test agrees while
 * the API points at a closed port and still reaches the game.
 */
package net.fenrelix.abwcgw3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import net.fenrelix.answer.ui.GameActivity;
import net.fenrelix.answer.ui.SplashActivity;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.ui.WebActivity;

import org.junit.Test;

public class FirstLaunchTest extends AppTest {

    @Test
    public void privacyLinksSkipAndAgreeLeadToTheGame() {
        SplashActivity splash = runner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Lets the splash post and show its dialog before the dialog is looked up by tag.
        runner.run(() -> false, 200);
        DialogFragment privacy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("privacy-dialog");
        TextView tips = privacy.getDialog().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        int red = splash.getResources().getColor(R.color.color_red);
        ForegroundColorSpan[] colours = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, colours.length);
        for (ForegroundColorSpan span : colours) assertEquals(red, span.getForegroundColor());

        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The links are clicked in span order, and the started intents are read back in the same
        // order: privacy first, then agreement.
        links[0].onClick(tips);
        links[1].onClick(tips);
        Intent privacyPage = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacyPage.getComponent().getClassName());
        assertEquals(splash.getString(R.string.URL_PRIVACY), privacyPage.getStringExtra("url"));
        assertEquals(splash.getString(R.string.URL_AGREEMENT), shadowOf(splash).getNextStartedActivity().getStringExtra("url"));

        privacy.getDialog().findViewById(R.id.btn_skip).performClick();
        runner.run(() -> false, 200);
        DialogFragment msg = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("MsgDialog");
        // The message is read by walking the window views, because it sits in its own dialog
        // window.
        assertTrue(AppRunner.screenTexts().toString().contains("你需要同意本隐私权政策才能继续使用"));
        msg.getDialog().findViewById(R.id.btn_confirm).performClick();
        runner.run(() -> false, 200);
        privacy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("privacy-dialog");
        // Confirming the message reopens the privacy dialog under the same tag.
        assertTrue(privacy.getDialog().isShowing());

        privacy.getDialog().findViewById(R.id.btn_enter).performClick();
        // Allows up to 10 s for the calls that follow agreeing and for the switch to the game.
        assertTrue(runner.run(() -> runner.find(GameActivity.class) != null, 10000));
        assertTrue(DataHelper.spUtils.getBoolean("privacy_showed"));
        assertTrue(DataHelper.getUser().hasBindWx());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeingWithTheNetworkDownStillLeadsToTheGame() throws Exception {
        SplashActivity splash = runner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        runner.run(() -> false, 200);
        DialogFragment privacy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("privacy-dialog");
        // Only the click runs with the API aimed at a port where nothing listens, so the calls
        // built during it fail to connect; the real URL and service are restored before the wait.
        callsTo(deadUrl(), () -> privacy.getDialog().findViewById(R.id.btn_enter).performClick());
        assertTrue(runner.run(() -> runner.find(GameActivity.class) != null, 10000));
        assertTrue(splash.isFinishing());
    }
}
