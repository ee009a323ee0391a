/*
 * Exercises the share card in both modes and the recommended-app offer in GameActivity, which is
 * reached through AdsTest.startGame. The share tests check what the card shows and the permission
 * and toast path before the QR code is saved into the media store provider from AppRunner. They
 * also check the share log line. The recommend test follows the downloaded APK through the offer
 * dialog, its install intent, and the download and reject tracks sent to the backend. It ends with
 * the reward dialog that leads to the withdraw page.
 */
package net.fenrelix.answer.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.blankj.utilcode.util.PathUtils;
import com.google.gson.JsonObject;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.fenrelix.core.R;
import net.fenrelix.abwcgw3.AppRunner;
import net.fenrelix.abwcgw3.AppTest;
import net.fenrelix.luckycalendar.app.DataHelper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class ShareRecommendTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shareMode1ShowsQrCodeAndLogoAndAsksForStorageBeforeSaving() {
        GameActivity game = AdsTest.startGame(runner);
        // Storage is denied first, so the first save click asks for it with request code 20000 and
        // shows a toast instead of writing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        game.showShare();
        View share = game.mShareView;
        ImageView code = share.findViewById(R.id.share_2_code), logo = share.findViewById(R.id.share_2_logo);
        // With the default config, the QR code and logo images load and the other layout, share_1,
        // stays hidden.
        assertTrue(runner.run(() -> code.getDrawable() != null && logo.getDrawable() != null, 10000));
        assertEquals(DataHelper.getUser().getInvite_qrcode(), game.mQrCodeUrl);
        assertEquals(View.GONE, share.findViewById(R.id.share_1).getVisibility());

        share.findViewById(R.id.share_2_save).performClick();
        assertEquals(20000, shadowOf(game).getLastRequestedPermission().requestCode);
        assertTrue(runner.run(() -> shadowOf(app).getShownToasts().stream().anyMatch(t -> t.getView() != null
                && "授权相册权限才可以保存二维码哦~".equals(((TextView) t.getView().findViewById(android.R.id.message)).getText().toString())), 2000));
        // The media store provider that AppRunner registers; its rows show whether an image was
        // saved.
        AppRunner.MediaStoreProvider album = (AppRunner.MediaStoreProvider) app.getContentResolver()
                .acquireContentProviderClient(MediaStore.AUTHORITY).getLocalContentProvider();
        assertTrue(album.rows.isEmpty());
        assertEquals(View.VISIBLE, share.getVisibility());

        // Once the permission is granted, the same click writes one row whose file, at content id
        // 1, is not empty. The card is then expected to hide.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        share.findViewById(R.id.share_2_save).performClick();
        assertEquals(1, album.rows.size());
        assertTrue(album.file(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build()).length() > 0);
        assertTrue(runner.run(() -> share.getVisibility() == View.GONE, 2000));
    }

    @Test
    public void shareMode0ShowsAvatarNameAndColouredTextAndSharesTheCard() {
        // Setting mode 0 on the backend before start switches the card to the avatar layout.
        backend.setConfig("aShareMode", 0);
        GameActivity game = AdsTest.startGame(runner);
        game.showShare();
        View share = game.mShareView;
        ImageView avatar = share.findViewById(R.id.share_avatar);
        assertTrue(runner.run(() -> avatar.getDrawable() != null, 10000));
        assertEquals(View.GONE, share.findViewById(R.id.share_2).getVisibility());
        assertEquals("Hi, 我是" + DataHelper.getUser().getNickname(), ((TextView) share.findViewById(R.id.share_name)).getText().toString());
        Spanned msg = (Spanned) ((TextView) share.findViewById(R.id.share_msg)).getText();
        List<String> coloured = new ArrayList<>();
        // Every coloured span must use the same colour, and their texts, in order, must be the two
        // highlighted phrases.
        for (ForegroundColorSpan s : msg.getSpans(0, msg.length(), ForegroundColorSpan.class)) {
            assertEquals(Color.parseColor("#FBD654"), s.getForegroundColor());
            coloured.add(msg.subSequence(msg.getSpanStart(s), msg.getSpanEnd(s)).toString());
        }
        assertEquals(List.of("成功提现", "贡献金"), coloured);
        share.findViewById(R.id.share_btn).performClick();
        // The share button is expected to log a share of type 2 with an image whose width and
        // height are both positive.
        assertTrue(runner.run(() -> AdsTest.logs("JShare").stream().anyMatch(m -> m.matches("share to Wechat, type=2, image=[1-9]\\d*x[1-9]\\d*")), 3000));
    }

    @Test
    public void recommendedAppIsDownloadedOfferedTrackedAndItsRewardLeadsToWithdraw() {
        // A recommended package on the backend is expected to make the game show RecommendDialog.
        // The wait also covers the reward log, so the splash flow has finished. The count of
        // earlier tracks lets the test pick out the new ones.
        backend.setRecommendApp("net.fenrelix.partnerapp");
        String path = "/api/v3/recommend/ownapp/track";
        int sent = backend.tracks(path).size();
        GameActivity game = AdsTest.startGame(runner);
        assertTrue(runner.run(() -> ShadowDialog.getLatestDialog() instanceof RecommendDialog
                && AdsTest.logs("GameActivity").stream().anyMatch(m -> m.contains("reward_yuan")), 20000));
        RecommendDialog offer = (RecommendDialog) ShadowDialog.getLatestDialog();
        // The APK is expected in the external downloads folder, with its icon, name and reward
        // text filled in.
        File apk = new File(offer.appInfo.localPath);
        assertEquals(new File(PathUtils.getExternalDownloadsPath()), apk.getParentFile());
        assertTrue(runner.run(() -> offer.appIcon.getDrawable() != null, 5000));
        assertTrue(offer.appName.getText().toString().startsWith("推荐应用"));
        assertEquals("¥0.3元", offer.appReward.getText().toString());

        // Tapping get closes the dialog and starts an install intent for the APK. The intent goes
        // through the app's file provider and grants read permission.
        offer.getView.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertFalse(offer.isShowing());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://net.fenrelix.abwcgw3.fileprovider/external/Download/app.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(apk.length() > 0);
        // Two more dialogs are opened for the same app and dismissed, one by give-up and one by
        // the close button. Of the new track bodies, the first two must be one download and one
        // reject, both carrying the offer's aid.
        RecommendDialog again = new RecommendDialog(game, offer.appInfo), closed = new RecommendDialog(game, offer.appInfo);
        again.show();
        again.giveupView.performClick();
        closed.show();
        closed.findViewById(R.id.rec_close).performClick();
        assertFalse(again.isShowing() || closed.isShowing());
        assertTrue(runner.run(() -> backend.tracks(path).size() >= sent + 2, 5000));
        Set<String> actions = new HashSet<>();
        for (JsonObject t : backend.tracks(path).subList(sent, sent + 2)) {
            assertEquals(offer.appInfo.aid, t.get("aid").getAsString());
            actions.add(t.get("action").getAsString());
        }
        assertEquals(Set.of("download", "reject"), actions);

        // Loading the splash again is expected to bring up the reward dialog showing 0.3. Its
        // cash-out button closes the dialog, hides the game frame and asks the game script to jump
        // to withdraw.
        game.loadSplash();
        assertTrue(runner.run(() -> ShadowDialog.getLatestDialog() instanceof RecommendRewardDialog, 10000));
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("0.3", ((TextView) reward.findViewById(R.id.re_amount)).getText().toString());
        reward.findViewById(R.id.re_cashout).performClick();
        assertFalse(reward.isShowing());
        assertEquals(View.GONE, game.mFrameLayout.getVisibility());
        assertTrue(AdsTest.logs("CocosJS").contains("cc.game.emit('jumpToPage', 'withdraw')"));
    }
}
