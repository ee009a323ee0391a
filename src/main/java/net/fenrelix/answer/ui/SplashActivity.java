/*
 * Chooses between two startup paths from the saved "privacy_showed" flag. A returning user logs
 * in, has storage and phone-state permissions checked, and leaves after a 500 ms delay. A
 * first-run user must accept the privacy dialog; login is then followed by a WeChat auth request,
 * and the activity waits on EventBus. The Handler, the delayed nextRuannable and the EventBus
 * registration serve every path and are torn down in onDestroy.
 */
package net.fenrelix.answer.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import net.fenrelix.answer.TgApplication;
import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.app.WechatHelper;
import net.fenrelix.luckycalendar.dialog.BottomDialog;
import net.fenrelix.luckycalendar.dialog.MsgDialog;
import net.fenrelix.luckycalendar.model.User;
import net.fenrelix.luckycalendar.ui.WebActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Entry gate. On first run it shows the privacy dialog and waits for consent. Afterwards it logs
 * in, requests permissions and then leaves for the main screen. It leaves via the delayed
 * nextRuannable, a MessageEvent with code 201 or a failed first-run login.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = "Splash";

    private String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    private String[] PERMISSIONS_2 = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * The only permission set checked and requested here; location permissions are not requested
     * by this flow.
     */
    private String[] PERMISSIONS_1 = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * SharedPreferences key written as true when the user agrees and read in onCreate to pick the
     * path.
     */
    String sp_privacy = "privacy_showed";
    KProgressHUD loadingProgress;
    Handler mHandler = new Handler();
    /**
     * The same code is matched in onRequestPermissionsResult; results carrying other codes are
     * ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

    BottomDialog privacyDiloag;
    /**
     * Filled from the "from_application" extra. When true, nextPage finishes without opening the
     * main screen.
     */
    boolean isFromApplication = false;//是否由Application启动

    /**
     * True from the permission request until its result arrives.
     */
    boolean isRequestingPremission = false;


    /**
     * Posted with a 500 ms delay once permissions are granted or answered. nextPage and onDestroy
     * remove it, so it cannot fire after another exit or after destruction.
     */
    Runnable nextRuannable = new Runnable() {
        @Override
        public void run() {
            nextPage();
        }
    };
    boolean adClicked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mHandler = new Handler();
        isFromApplication = getIntent().getBooleanExtra("from_application", false);
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
        // A missing key reads as false, so a fresh install always sees the privacy dialog.
        boolean hasCheckPrivacy = DataHelper.spUtils.getBoolean(sp_privacy, false);
        checkPrivacy(hasCheckPrivacy);

        TgApplication.instance.onShowSplash(this, false);

        // Stores the launch time in milliseconds since the epoch under "last_splash_time".
        DataHelper.spUtils.put("last_splash_time", System.currentTimeMillis());
        // Hands the launching intent to OpenInstall; onNewIntent repeats this for intents
        // delivered later.
        OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
        // Must be registered before event 201 can arrive after WeChat auth; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wakeUpAdapter = null;
        mHandler.removeCallbacks(nextRuannable);
        EventBus.getDefault().unregister(this);
    }

    /**
     * When both permissions are already granted, it schedules the exit directly. Otherwise it asks
     * for them and leaves scheduling to onRequestPermissionsResult.
     */
    private void checkPermissions(boolean finish) {
        if (!PermissionUtils.isGranted(PERMISSIONS_1)) {
            requestPermissions(PERMISSIONS_1);
        } else {
            mHandler.postDelayed(nextRuannable, 500);
        }
    }

    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        isRequestingPremission = true;
    }

    private void tryToLocation() {
        TgApplication.instance.startLocation(null);
    }


    private void checkPrivacy(boolean hasCheckPrivacy) {
        if (!hasCheckPrivacy) {
            privacyDiloag = BottomDialog.create(getSupportFragmentManager())
                    .setViewListener(new BottomDialog.ViewListener() {
                        @Override
                        public void bindView(View v) {
                            TextView tips = v.findViewById(R.id.tv_privacy_tips);
                            TextView skip = v.findViewById(R.id.btn_skip);
                            TextView agree = v.findViewById(R.id.btn_enter);
                            String s = getResources().getString(R.string.privacy_tips);
                            String s1 = getResources().getString(R.string.privacy_tips_key1);
                            String s2 = getResources().getString(R.string.privacy_tips_key2);
                            // Each key phrase is expected inside privacy_tips; start and start2
                            // are their first positions. For example, a key of length 4 found at
                            // index 10 is coloured and made clickable over characters 10 to 13.
                            int start = s.indexOf(s1);
                            int start2 = s.indexOf(s2);
                            SpannableString spannableString = new SpannableString(s);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)), start, start + s1.length(),
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)), start2, start2 + s2.length(),
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                            // The first key opens the agreement URL and the second opens the
                            // privacy URL. Underlines are switched off so the links look like the
                            // coloured text.
                            spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    WebActivity.start(SplashActivity.this, getResources().getString(R.string.URL_AGREEMENT));
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    ds.setUnderlineText(false);
                                }
                            }, start, start + s1.length(),
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    WebActivity.start(SplashActivity.this, getResources().getString(R.string.URL_PRIVACY));
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    ds.setUnderlineText(false);
                                }
                            }, start2, start2 + s2.length(),
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                            // LinkMovementMethod routes taps to the ClickableSpan handlers, and
                            // the transparent highlight hides the tap highlight.
                            tips.setHighlightColor(Color.TRANSPARENT);
                            tips.setMovementMethod(LinkMovementMethod.getInstance());
                            tips.setText(spannableString);

                            // Declining closes the dialog and shows a one-button notice. Its
                            // confirm calls checkPrivacy again with the same false value, so the
                            // privacy dialog reopens until the user agrees.
                            skip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    privacyDiloag.dismiss();
                                    MsgDialog msgDialog = MsgDialog.create(getSupportFragmentManager())
                                            .setCancelOutside(false)
                                            .setMsg("你需要同意本隐私权政策才能继续使用" + getResources().getString(R.string.app_name))
                                            .setConfirmText("查看协议")
                                            .showCancel(false);
                                    msgDialog.setOnConfirmListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            msgDialog.dismiss();
                                            checkPrivacy(hasCheckPrivacy);
                                        }
                                    }).show();
                                }
                            });
                            agree.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Saved before login, so the next launch takes the returning
                                    // path even if this run ends early.
                                    DataHelper.spUtils.put(sp_privacy, true);
                                    privacyDiloag.dismiss();
                                    // This path never calls checkPermissions. The splash leaves
                                    // when event 201 arrives after WeChat auth, or when the login
                                    // fails.
                                    login(true);
                                    // On this path OpenInstall starts only after consent; the
                                    // returning path starts it right away.
                                    OpenInstall.init(SplashActivity.this);
                                }
                            });
                        }
                    })
                    .setLayoutRes(R.layout.dialog_privacy)
                    .setDimAmount(0.6f)
                    .setCancelOutside(false)
                    .setShowOnBottom(false)
                    .setTag("privacy-dialog");
            privacyDiloag.show();
        } else {
            // Login and the permission check start together; the login result does not decide
            // navigation on this path.
            login(false);
            checkPermissions(false);
            OpenInstall.init(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Whatever the user answered, this starts location, schedules the exit and calls
        // login(false) again. Grant results are not inspected.
        LogUtils.d(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            isRequestingPremission = false;
            tryToLocation();
            mHandler.postDelayed(nextRuannable, 500);
            login(false);
        }
    }

    /**
     * Returns false at the first denied entry. An empty array, which Android delivers when the
     * request is interrupted, gives true.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    /**
     * On success it saves the token and refreshes the user. With WeChat auth it also shows the
     * spinner and sends the auth request, and the activity then waits for event 201. Failure only
     * moves on for the first-run path.
     */
    private void login(boolean withWechatAuth) {
        TGClient.userLogin(new IDataBack<User>() {
            @Override
            public void onSuccess(User data) {
                DataHelper.saveToken(data.getToken());
                TgApplication.instance.refreshUser();
                if (withWechatAuth) {
                    showLoading(true);
                    WechatHelper.senAuth();
                }
            }

            @Override
            public void onFailure(Throwable error, int code, String message) {
                // With no login there is no WeChat auth to wait for, so the first-run path moves on.
                if (withWechatAuth) nextPage();
            }
        });
    }

    /**
     * Delivered on the main thread. Only code 201 counts: it hides the spinner and then leaves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getCode() == 201) {
            showLoading(false);
            nextPage();
        }
    }

    /**
     * Logs the wake-up data. The channel and data values are read into locals, but only
     * appData.toString is logged.
     */
    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUp(AppData appData) {
            String channelCode = appData.getChannel();
            String bindData = appData.getData();
            LogUtils.d("OpenInstall", "getWakeUp : wakeupData = " + appData.toString());
        }
    };

    /**
     * Cancels the pending delayed exit, so a second nextPage from that task cannot follow. It
     * opens the main intent unless the activity was started by the Application or the intent is
     * null, and finishes in every case.
     */
    void nextPage() {
        LogUtils.e(TAG, "Splash.nextPage...." + isFromApplication);
        mHandler.removeCallbacks(nextRuannable);
        if (!isFromApplication) {
            Intent intent = TgApplication.instance.getMainIntent();
            if (intent != null) startActivity(intent);
        }
        finish();
    }

    /**
     * The spinner is built once and reused. A zero dim amount leaves the background undarkened,
     * and the dismiss call runs only when the spinner is showing.
     */
    void showLoading(boolean show) {
        if (loadingProgress == null) {
            loadingProgress = KProgressHUD.create(SplashActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("加载中...")
                    .setCancellable(true)
                    .setAnimationSpeed(1)
                    .setDimAmount(0.0f);
        }
        if (show) {
            loadingProgress.show();
        } else {
            if (loadingProgress.isShowing()) loadingProgress.dismiss();
        }
    }

}
