/*
 * Shows a full-screen dialog promoting one app described by a RecommendApp: its logo, name and
 * maximum reward. The get button reports a "download" action, closes the dialog and then opens the
 * system package installer on the APK at appInfo.localPath. The give-up button reports "reject"
 * and closes. The close button dismisses without reporting anything. Report results are ignored
 * either way.
 */
package net.fenrelix.answer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;

import net.fenrelix.answer.TgApplication;
import net.fenrelix.answer.model.RecommendApp;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.utils.FileProvider7;
import net.fenrelix.luckycalendar.utils.GlideConfig;

public class RecommendDialog extends Dialog {

    /**
     * Supplied by the constructor and read in initView, so it has to be non-null by the time the
     * dialog is first shown.
     */
    RecommendApp appInfo;
    ImageView appIcon;
    TextView appName;
    TextView appReward;
    View giveupView;
    View getView;

    public RecommendDialog(Context context, RecommendApp appInfo) {
        super(context, R.style.CustomDialog);
        this.appInfo = appInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recomend);
        setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Resizes after super.show, which runs onCreate on the first call, so the content is in place
     * before the window attributes are replaced to fill the screen.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wl);
    }

    private void initView() {
        findViewById(R.id.rec_close).setOnClickListener(view -> {
            dismiss();
        });
        appIcon = findViewById(R.id.rec_app_ic);
        appName = findViewById(R.id.rec_app_name);
        appReward = findViewById(R.id.rec_max);
        giveupView = findViewById(R.id.rec_giveup);
        getView = findViewById(R.id.rec_get);
        GlideConfig.INSTANCE.display(appInfo.logo, appIcon);
        appName.setText(appInfo.app_name);
        // For example, a max_reward_yuan of 5 is shown as "¥5元".
        appReward.setText("¥" + appInfo.max_reward_yuan + "元");
        getView.setOnClickListener(view -> {
            track(appInfo.aid, "download");
            dismiss();
            try {
                // The intent is started from the application instance, which is why
                // getInstallIntent sets FLAG_ACTIVITY_NEW_TASK. An empty localPath yields null and
                // no installer opens. Any exception while building or starting the intent is only
                // printed, and the dialog is already dismissed by then.
                Intent intent = getInstallIntent(appInfo.localPath);
                if (intent != null) TgApplication.instance.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        giveupView.setOnClickListener(view -> {
            track(appInfo.aid, "reject");
            dismiss();
        });
    }

    /**
     * Returns null for a null or empty path. Otherwise it builds an ACTION_VIEW intent and lets
     * FileProvider7 attach the file with the Android package-archive MIME type.
     */
    Intent getInstallIntent(String localPath) {
        if (TextUtils.isEmpty(localPath)) return null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileProvider7.setIntentDataAndType(TgApplication.instance, intent,
                "application/vnd.android.package-archive", new File(localPath), true);
        return intent;
    }

    /**
     * Logs the pair, then sends it with empty callbacks, so a failed report is neither retried nor
     * surfaced.
     */
    private void track(String aid, String action) {
        LogUtils.d("recommend: " + aid + ", " + action);
        TGClient.recommendOwnappTrack(aid, action, new IDataBack<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode, String errorMsg) {
            }
        });
    }
}
