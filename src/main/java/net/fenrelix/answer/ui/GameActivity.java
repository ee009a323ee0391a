/*
 * Hosts the Cocos game screen and layers native overlays on top of it: an invite/share panel, a
 * splash ad, captcha and warning dialogs, and a download prompt for a recommended app. onCreate
 * adds a full-screen FrameLayout for CocosBridge, registers a connectivity receiver, schedules
 * permission requests, binds an install-time invite code once, subscribes to EventBus and starts
 * the device check through initTongdun. From there a chain runs in order: initTongdun collects a
 * blackbox string and the status of listed packages, syncs them, then userChk reads risk fields
 * from the server, and finally cacheAds preloads ad units according to the user's risk level.
 * State is shared through DataHelper (user, configs, rskInfo, SharedPreferences) and through
 * activity flags such as adsCached, isInited and isCaptchaShowing, which stop these steps from
 * repeating or overlapping.
 */
package net.fenrelix.answer.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.inter.FMCallback;
import cn.tongdun.captchalib.CaptchaConfig;
import cn.tongdun.captchalib.FMCaptchaCallBack;
import cn.tongdun.captchalib.TDBindCaptcha;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.toutiao.TTATRequestInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;
import java.util.Map;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;
import net.fenrelix.answer.TgApplication;
import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.answer.model.RecommendApp;
import net.fenrelix.answer.model.RecommendReward;
import net.fenrelix.bridge.CocosBridge;
import net.fenrelix.core.R;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.app.ShareHelper;
import net.fenrelix.luckycalendar.model.CheckAppList;
import net.fenrelix.luckycalendar.model.RskInfo;
import net.fenrelix.luckycalendar.model.CheckVersionResp;
import net.fenrelix.luckycalendar.model.User;
import net.fenrelix.luckycalendar.topon.ToponManager;
import net.fenrelix.luckycalendar.utils.AnalyticsUtils;
import net.fenrelix.luckycalendar.utils.GlideConfig;

import org.cocos2dx.javascript.AppActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements ATSplashAdListener itself, so the ATSplashAd built in loadSplash passes this activity
 * as its listener and every splash callback below arrives here on the same instance.
 */
public class GameActivity extends AppActivity implements ATSplashAdListener {

    private String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * requestPermissions asks for PERMISSIONS_1 first and only moves on to these location
     * permissions once both storage and phone-state are granted.
     */
    private String[] PERMISSIONS_2 = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private String[] PERMISSIONS_1 = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Both permission groups share this request code; this class does not override a result
     * handler, so the answers are not acted on here.
     */
    private int PERMISSION_REQUEST_CODE = 1234;
    private static final int AD_TIME_OUT = 5000;

    /**
     * Replaced on every showCaptcha(boolean, FMCaptchaCallBack) call, so it only ever refers to
     * the most recent captcha session.
     */
    private TDBindCaptcha captcha;

    /**
     * Full-screen container handed to CocosBridge.init; it is added over the content the
     * superclass has already set.
     */
    FrameLayout mFrameLayout;

    View mUpgradeView;

    /**
     * Inflated lazily by showShare and then kept; hideShare only hides it, so the layout and its
     * click listeners are built once per activity.
     */
    View mShareView;
    /**
     * Inflated by showSplash and removed and nulled in onAdDismiss, so each splash after a
     * dismissal gets a fresh view.
     */
    View mSplashView;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity; onDestroy clears all of its pending callbacks.
     */
    Handler mHandler = new Handler();

    NetworkReceiver mNetworkReceiver;

    /**
     * Holds the current WarningDialog so showWarningDialog can dismiss it before opening another,
     * keeping at most one on screen.
     */
    WarningDialog dialog;

    /**
     * Set when a splash ad is clicked.
     */
    boolean adClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The superclass must create the game view first; the FrameLayout below is added over it
        // with addContentView rather than replacing it.
        super.onCreate(savedInstanceState);

        mFrameLayout = new FrameLayout(this);
        addContentView(mFrameLayout, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        // CocosBridge receives both the activity and the overlay container, so native views it
        // adds go into mFrameLayout.
        CocosBridge.init(this, mFrameLayout);

        mNetworkReceiver = new NetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; the receiver only reacts to
        // CONNECTIVITY_ACTION.
        registerReceiver(mNetworkReceiver, intentFilter);

        // Delays the permission request by 300 ms instead of asking while the activity is still
        // being created.
        mHandler.postDelayed(() -> GameActivity.this.requestPermissions(), 300);
        checkAppUpgrade();

        // Invite binding runs on every launch until the flag is stored, and the flag is only
        // stored after the server accepts the code, so a failed bind is retried next launch.
        if (!DataHelper.spUtils.getBoolean("has_bind_invite", false)) {
            OpenInstall.getInstall(new AppInstallAdapter() {
                @Override
                public void onInstall(AppData data) {
                    LogUtils.d("OpenInstall", "getInstall : installData = " + data.toString());
                    data.getChannel();
                    String bindData = data.getData();
                    // No install data means no invite; nothing is stored, so the check repeats on
                    // the next launch.
                    if (TextUtils.isEmpty(bindData)) {
                        return;
                    }
                    try {
                        // 将json转成JSONObject，方便取值使用
                        JSONObject jsonData = new JSONObject(bindData);
                        //执行邀请唤起APP内绑定事件
                        String invite_code = "";
                        // A missing invite_code key leaves the empty string, which the check below
                        // treats as nothing to bind.
                        if (jsonData.has("invite_code")) {
                            invite_code = jsonData.getString("invite_code");
                        }
                        if (!TextUtils.isEmpty(invite_code)) {
                            TGClient.v3InviteBind(invite_code, new IDataBack<Object>() {
                                @Override
                                public void onSuccess(Object data) {
                                    DataHelper.spUtils.put("has_bind_invite", true);
                                }

                                @Override
                                public void onFailure(Throwable throwable, int errorCode, String errorMsg) {

                                }
                            });
                        }
                    } catch (Exception e) {
                        // Malformed JSON is only printed; has_bind_invite stays false.
                        e.printStackTrace();
                    }
                }
            });
        }

        // Needed before any MessageEvent can reach onMessageEvent; paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        // An empty type matters: if the 30-second throttle skips the sync, initTongdun still calls
        // cacheAds for an empty type.
        initTongdun("");

        // A non-empty refreshAliyun marks a pending device-token sync; initAliyun clears it once a
        // session is obtained.
        if (!TextUtils.isEmpty(DataHelper.refreshAliyun)) {
            initAliyun(DataHelper.refreshAliyun);
        }
    }


    /**
     * One-shot guard for cacheAds, kept per activity instance.
     */
    boolean adsCached = false;

    /**
     * Reached from several paths (end of userChk, a failed blackbox sync, a throttled initTongdun
     * with empty type), so the guard makes the first arrival win. The splash load runs whatever
     * the risk branch, because loadSplash applies its own checks. Risk level below 3 caches five
     * units; exactly 3 caches fullscreen and interstitial plus native only where the config
     * counters allow; a higher level or a null user caches nothing further.
     */
    void cacheAds() {
        LogUtils.d("Game", "cacheGromore.......");
        // The flag is set before any loading starts, so a second caller returns at once even while
        // the first caching is still in progress.
        if (adsCached) return;
        adsCached = true;

        loadSplash();

        if (DataHelper.getUser() != null) {
            //低风险
            if (DataHelper.getUser().getRisk_level() < 3) {
                // This caching reads the risk level that userChk may just have written through
                // setRisk_level, so a server update only counts if it arrives before this first
                // run.
                ToponManager.cacheFull(this, ToponManager.UNIT_INT_FULLSCREEN_DEFAULT);
                ToponManager.cacheRv(this, ToponManager.UNIT_RV_DEFAULT);
                ToponManager.cacheInt(this, ToponManager.UNIT_INT_DEFAULT);
                ToponManager.cacheNative(this, ToponManager.UNIT_NATIVE_BIG_DEFAULT);
                ToponManager.cacheNative(this, ToponManager.UNIT_NATIVE_SMALL_DEFAULT);
            } else if (DataHelper.getUser().getRisk_level() == 3)//中风险
            {
                ToponManager.cacheFull(this, ToponManager.UNIT_INT_FULLSCREEN_DEFAULT);
                ToponManager.cacheInt(this, ToponManager.UNIT_INT_DEFAULT);
                // With aNativeShowBig = 0 and aNativeShowSmall = 2, only the small native unit is
                // cached for a level-3 user.
                if (DataHelper.getConfigs().aNativeShowBig > 0)
                    ToponManager.cacheNative(this, ToponManager.UNIT_NATIVE_BIG_DEFAULT);
                if (DataHelper.getConfigs().aNativeShowSmall > 0)
                    ToponManager.cacheNative(this, ToponManager.UNIT_NATIVE_SMALL_DEFAULT);
            }
        }
    }

    /**
     * Does nothing for the first ten minutes after install: 10 * 60 * 1000 = 600000 ms, so with
     * installTimeMs = now - 300000 the install time is still later than now - 600000 and the
     * method returns.
     */
    void requestPermissions() {
        if (DataHelper.installTimeMs > (System.currentTimeMillis() - 10 * 60 * 1000)) return;
        if (!PermissionUtils.isGranted(PERMISSIONS_1)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_1, PERMISSION_REQUEST_CODE);
        } else {
            // The default of 0 is never today, so the first check asks; the timestamp is then
            // stored whatever the user answers, which limits location prompts to one per calendar
            // day.
            if (!TimeUtils.isToday(DataHelper.spUtils.getLong("last_request_location", 0))) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_2, PERMISSION_REQUEST_CODE);
                DataHelper.spUtils.put("last_request_location", System.currentTimeMillis());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering and clearing the handler drops the pending permission request, scheduled
        // blackbox refreshes, delayed network checks and the delayed splash hide.
        super.onDestroy();
        unregisterReceiver(mNetworkReceiver);
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    // 捕获返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of Back is consumed and forwarded to the game script; the key-down still
        // goes through super, so the game decides what Back does.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            CocosBridge.jsCallOnBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sends a version check request, but both callbacks are empty, so the response has no effect
     * here.
     */
    private void checkAppUpgrade() {
        TGClient.pkgVersionCheck(new IDataBack<CheckVersionResp>() {
            @Override
            public void onSuccess(CheckVersionResp upgrade) {

            }

            @Override
            public void onFailure(Throwable throwable, int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Builds the panel on the first call only, so the mode chosen from aShareMode and any QR fetch
     * happen once; later calls just show the existing view again. Mode 1 shows a QR card with a
     * save button, any other value shows an avatar card with a share button, and both modes read
     * and fill the shared mQrCodeUrl.
     */
    public void showShare() {

        if (mShareView == null) {
            mShareView = getLayoutInflater().inflate(R.layout.layout_share, null);
            addContentView(mShareView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

            View shareLayout = mShareView.findViewById(R.id.share_1);
            View shareLayout2 = mShareView.findViewById(R.id.share_2);

            //共同的元素
            View shareClose = mShareView.findViewById(R.id.share_close);

            //分享
            TextView shareTitle = mShareView.findViewById(R.id.share_name);
            TextView shareMsg = mShareView.findViewById(R.id.share_msg);
            ImageView shareAvatar = mShareView.findViewById(R.id.share_avatar);
            ImageView shareCode = mShareView.findViewById(R.id.share_code);
            View shareBtn = mShareView.findViewById(R.id.share_btn);
            View shareImageCotainer = mShareView.findViewById(R.id.share_container);

            //二维码
            ImageView shareCode2 = mShareView.findViewById(R.id.share_2_code);
            ImageView shareLogo2 = mShareView.findViewById(R.id.share_2_logo);
            View shareCode2Container = mShareView.findViewById(R.id.share_2_code_container);
            ImageView shareSave2 = mShareView.findViewById(R.id.share_2_save);
            ImageView ivClose2 = mShareView.findViewById(R.id.share_2_cancel);


            if (DataHelper.getConfigs().aShareMode == 1) {
                shareLayout.setVisibility(View.GONE);
                shareLayout2.setVisibility(View.VISIBLE);
                // The QR URL is fetched only while building the view; if that fetch fails or
                // returns null, the image stays empty until the activity is recreated, because the
                // building branch does not run again.
                if (TextUtils.isEmpty(mQrCodeUrl)) {
                    TGClient.v3InviteMyinfo(new IDataBack<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (user != null) {
                                GameActivity.this.mQrCodeUrl = user.getInvite_qrcode();
                                GlideConfig.INSTANCE.display(mQrCodeUrl, shareCode2);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, int errorCode, String errorMsg) {

                        }
                    });
                } else {
                    GlideConfig.INSTANCE.display(mQrCodeUrl, shareCode2);
                }

                // Rounds the logo corners by 10 px and loads it at 100x100.
                RequestOptions options =
                        RequestOptions.bitmapTransform(new RoundedCorners(10)).override(100, 100);
                Glide.with(this).load(R.mipmap.logo).apply(options).into(shareLogo2);

                ivClose2.setOnClickListener(v -> {
                    hideShare();
                });

                //保存二维码图片
                shareSave2.setOnClickListener(v -> {
                    // Without read-storage permission it asks (request code 20000, not handled
                    // here) and returns, so the user has to tap save again after granting.
                    if (!PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ToastUtils.showShort("授权相册权限才可以保存二维码哦~");
                        ActivityCompat.requestPermissions(GameActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},20000);
                        return;
                    }
                    // Measuring with UNSPECIFIED specs gives the container its natural size before
                    // the drawing cache is read as a bitmap.
                    shareCode2Container.setDrawingCacheEnabled(true);
                    shareCode2Container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    Bitmap shareBmp = shareCode2Container.getDrawingCache();
                    ImageUtils.save2Album(shareBmp, Bitmap.CompressFormat.JPEG);
                    ToastUtils.showShort("二维码保存成功");
                    hideShare();
                });
            } else {
                shareLayout.setVisibility(View.VISIBLE);
                shareLayout2.setVisibility(View.GONE);
                // This branch requires DataHelper.getUser() to be non-null, since it reads avatar
                // and nickname directly.
                GlideConfig.INSTANCE.display(DataHelper.getUser().getAvatar(), shareAvatar);
                shareTitle.setText("Hi, 我是" + DataHelper.getUser().getNickname());
                SpannableString span = new SpannableString("邀请好友，成功提现后绑定成为徒弟，并获取贡献金");
                // Colours characters 5 to 8, the four right after the first comma, and then the
                // last three characters of the message.
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#FBD654")), 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#FBD654")), span.length() - 3, span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                shareMsg.setText(span);

                //更新二维码
                if (TextUtils.isEmpty(mQrCodeUrl)) {
                    TGClient.v3InviteMyinfo(new IDataBack<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (user != null) {
                                GameActivity.this.mQrCodeUrl = user.getInvite_qrcode();
                                GlideConfig.INSTANCE.display(mQrCodeUrl, shareCode);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, int errorCode, String errorMsg) {

                        }
                    });
                } else {
                    GlideConfig.INSTANCE.display(mQrCodeUrl, shareCode);
                }

                shareClose.setOnClickListener(v -> {
                    hideShare();
                });

                shareBtn.setOnClickListener(v -> {
                    // The whole card container, not only the QR image, is captured and shared as
                    // one picture.
                    shareImage(shareImageCotainer);
                });
            }
        }


        // Visibility and fade-in run on every call, including the first, so reopening the panel
        // replays the animation.
        mShareView.setVisibility(View.VISIBLE);
        mShareView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_fade_in));

    }

    /**
     * The view is set GONE only when the fade-out ends, so it stays visible while animating out;
     * nothing happens if the panel was never built.
     */
    void hideShare() {
        if (mShareView == null) return;
        Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.activity_fade_out);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShareView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mShareView.startAnimation(outAnim);
    }

    /**
     * Cached invite QR URL, written by the first successful v3InviteMyinfo call and reused by both
     * share layouts.
     */
    String mQrCodeUrl = null;

    /**
     * Captures the container through its drawing cache, like the QR save path, and passes the
     * bitmap to ShareHelper.shareWx with share type 2.
     */
    void shareImage(View shareImageCotainer) {
        shareImageCotainer.setDrawingCacheEnabled(true);
        shareImageCotainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Bitmap shareBmp = shareImageCotainer.getDrawingCache();

        ShareParams params = new ShareParams();
        params.setImageData(shareBmp);
        params.setShareType(2);
        ShareHelper.shareWx(params, new PlatActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            }

            @Override
            public void onError(Platform platform, int action, int errorCode, Throwable throwable) {
                // Share errors are only printed; completion and cancel do nothing.
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
    }


    //==========================================================================================
    // 开屏广告
    ATSplashAd splashAd;
    FrameLayout mSplashContainer;

    /**
     * Skips the splash in audit mode, with no user, at risk level 4 or higher, or when a login
     * mode is set and WeChat is not bound. Each call that passes builds a new ATSplashAd with a
     * 10000 ms fetch timeout; it is called from cacheAds and for MessageEvent code 400.
     */
    public void loadSplash() {
        if (DataHelper.getConfigs().isAudit()) return;

        if (DataHelper.getUser() == null) return;
        if (DataHelper.getUser().getRisk_level() >= 4) return;

        if (DataHelper.getConfigs().getLoginMode() > 0) {
            if (!DataHelper.getUser().hasBindWx()) return;
        }

        // Supplies a fallback request to the splash placement, with its own app, unit and source
        // IDs from ToponManager.
        ATMediationRequestInfo info = new TTATRequestInfo(ToponManager.TT_APP_ID, ToponManager.UNIT_SPLASH_TT_ID_DEFAULT, true);
        info.setAdSourceId(ToponManager.UNIT_SPLASH_SOURCE_ID_DEFAULT);
        splashAd = new ATSplashAd(this, ToponManager.UNIT_SPLASH, info, this, 10000);

        // Falls back to 1080x1920 when ScreenUtils reports zero or less for either dimension.
        int width = ScreenUtils.getScreenWidth() > 0 ? ScreenUtils.getScreenWidth() : 1080;
        int height = ScreenUtils.getScreenHeight() > 0 ? ScreenUtils.getScreenHeight() : 1920;
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", width);
        localExtra.put("key_height", height);
        splashAd.setLocalExtra(localExtra);

        // A ready ad is shown immediately; otherwise loadAd starts the request and onAdLoaded
        // calls showSplash when it arrives.
        if (splashAd.isAdReady()) {
            LogUtils.d("Splash", "SplashAd is ready to show.");
            showSplash();
        } else {
            LogUtils.d("Splash", "SplashAd isn't ready to show, start to request.");
            splashAd.loadAd();
        }
    }

    /**
     * Logs each splash stage and sends it as the action parameter of the lc_splash analytics
     * event.
     */
    private void logSplashEvent(String action) {
        LogUtils.e("Splash：" + action);
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        AnalyticsUtils.onEvent(this, "lc_splash", params);
    }

    /**
     * Inflates the splash overlay only when none exists (first show, or after onAdDismiss nulled
     * it), then makes it visible and lets the SDK render into mSplashContainer.
     */
    public void showSplash() {
        if (splashAd == null) return;
        if (mSplashView == null) {
            mSplashView = getLayoutInflater().inflate(R.layout.layout_splash, null);
            mSplashContainer = mSplashView.findViewById(R.id.splash_container);
            addContentView(mSplashView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        }
        mSplashView.setVisibility(View.VISIBLE);
        splashAd.show(this, mSplashContainer);
    }

    @Override
    public void onAdLoaded(boolean isTimeout) {
        // Guards against a callback arriving when no splash was created.
        if (splashAd == null) return;

        logSplashEvent("onAdLoaded");
        LogUtils.e("Splash.onAdLoaded");
        // The isTimeout argument is ignored; a loaded ad is shown either way.
        showSplash();
    }

    @Override
    public void onAdLoadTimeout() {
        // Timeout and no-fill both report an ad_get_error and then run the reward check, as a
        // dismissal does, so the reward prompt follows the splash whatever its outcome.
        logSplashEvent("onAdLoadTimeout");
        TGClient.trackAd(ToponManager.UNIT_SPLASH, "splash", "splash", "ad_get_error", "", "timeout", null);
        getRecommendRewardInfo();
    }

    @Override
    public void onNoAdError(AdError adError) {
        logSplashEvent("onSplashAdLoadFail");
        TGClient.trackAd(ToponManager.UNIT_SPLASH, "splash", "splash", "ad_get_error", "", adError.getFullErrorInfo(), null);
        getRecommendRewardInfo();
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        logSplashEvent("onAdShow");
        TGClient.trackAd(ToponManager.UNIT_SPLASH, "splash", "splash", "ad_expose", ToponManager.getNetworkFirm(atAdInfo), ToponManager.getAdsParams(atAdInfo), null);
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        adClicked = true;

        // With a getEcpmFen value of 50 and aSplashClickCloseEcpm at 80, the overlay is hidden
        // 2000 ms after the click; with a value of 100 it stays until onAdDismiss.
        if (ToponManager.getEcpmFen(atAdInfo) <= DataHelper.getConfigs().aSplashClickCloseEcpm) {
            mHandler.postDelayed(() -> {
                if (mSplashView != null) mSplashView.setVisibility(View.GONE);
            }, 2000);
        }
        logSplashEvent("onAdClick");
        TGClient.trackAd(ToponManager.UNIT_SPLASH, "splash", "splash", "ad_click", ToponManager.getNetworkFirm(atAdInfo), ToponManager.getAdsParams(atAdInfo), null);
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
        LogUtils.d("Splash", "onAdDismiss");
        // Removing and nulling the view makes the next showSplash inflate a new one; the reward
        // check below runs even if there was no view.
        if (mSplashView != null) {
            mSplashView.setVisibility(View.GONE);
            logSplashEvent("onAdDismiss");

            if (mSplashView.getParent() != null) {
                ((ViewGroup) mSplashView.getParent()).removeView(mSplashView);
            }
            mSplashView = null;
        }
        getRecommendRewardInfo();
    }

    @Override
    public boolean isTaskRoot() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported on every start, including each return from the background, not only on first
        // launch.
        TGClient.trackReport("page_home", null, null);
    }

    /**
     * Baseline connection state taken when the activity is constructed; NetworkReceiver compares
     * against it and updates it.
     */
    boolean isNetworkConnected = NetworkUtils.isConnected();

    /**
     * Waits 1000 ms after each broadcast before reading the state, then notifies the game only
     * when the connected state differs from the last known one. A switch between Wi-Fi and mobile
     * that stays connected does not trigger a call, even though the wifi flag is passed along.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isConnected = NetworkUtils.isConnected();
                        if (isConnected != isNetworkConnected) {
                            isNetworkConnected = isConnected;
                            boolean wifi = NetworkUtils.isWifiConnected();
                            CocosBridge.jsCallNetworkChanged(isConnected, wifi);
                        }
                    }
                }, 1000);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) return;
        if (event.getCode() == 400) {
            loadSplash();
        } else if (event.getCode() == 1000001) {
            String type = "";
            if (event.getData() != null) {
                type = event.getData().toString();
            }
            LogUtils.d("Tongdun", "refresh from server..." + type);
            // A non-empty type here means a throttled refresh will not call cacheAds.
            initTongdun(type);
        } else if (event.getCode() == 1000002) {
            String type = "";
            if (event.getData() != null) {
                type = event.getData().toString();
            }
            LogUtils.d("Aliyun", "refresh from server..." + type);
            initAliyun(type);
        } else if (event.getCode() == 1000003) {
            LogUtils.d("get_own_app...");
            getRecommendAppInfo();
        } else if (event.getCode() == 1000004) {
            userChk();
        }
    }

    /**
     * Re-posted after each blackbox callback with the configured aTongdunRefreshInterval, which
     * keeps the sync repeating with type mkt_auto.
     */
    Runnable tongdunRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d("Tongdun", "refresh from runnable...");
            initTongdun("mkt_auto");
        }
    };
    /**
     * False for a fresh activity, so the first initTongdun always syncs even if the stored refresh
     * time from an earlier launch is recent.
     */
    boolean isInited = false;

    static String keyTondunRefreshTime = "tongdun_refresh_time";

    /**
     * Skips a sync if one succeeded within the last 30000 ms; for example, a successful sync 10 s
     * ago returns early. The refresh time is written only after the server accepts the blackbox,
     * so a failed sync does not start the 30-second window.
     */
    public void initTongdun(String type) {
        long refreshTime = DataHelper.spUtils.getLong(keyTondunRefreshTime, 0);
        if (isInited && refreshTime > System.currentTimeMillis() - 30 * 1000) {
            LogUtils.d("Tongdun", "last refresh time in 30s... skip");

            if (TextUtils.isEmpty(type)) cacheAds();
            return;
        }

        // Refreshes the package list before the blackbox callback reads DataHelper.checkAppList.
        TgApplication.instance.refreshAppCheckList();
        isInited = true;

        Map<String, Object> mapOptions = new HashMap<>();
        mapOptions.put(FMAgent.OPTION_PARTNER_CODE, "aizhao");
        // Initialisation timespan option given to FMAgent as 120000 ms.
        mapOptions.put(FMAgent.OPTION_INIT_TIMESPAN, 120000);

        FMAgent.initWithCallback(this, FMAgent.ENV_PRODUCTION, mapOptions, new FMCallback() {
            @Override
            public void onEvent(String result) {
                LogUtils.d("Tongdun", "callback_blackbox: " + result);
                // Each blackbox callback schedules the next automatic refresh, so the refresh
                // cycle starts with the first callback.
                mHandler.postDelayed(tongdunRunnable, DataHelper.getConfigs().aTongdunRefreshInterval);

                //app_check_list
                CheckAppList checkAppList = DataHelper.checkAppList;
                Map<String, Object> appStatusMap = new HashMap<>();

                // Encodes each listed package as 2 when running, 1 when only installed, 0
                // otherwise; running is tested first, so a running app always reports 2. An empty
                // or missing list sends an empty map.
                if (checkAppList != null && checkAppList.list != null && checkAppList.list.size() > 0) {
                    for (int i = 0; i < checkAppList.list.size(); i++) {
                        String pkg = checkAppList.list.get(i);
                        int status = 0;
                        if (AppUtils.isAppRunning(pkg)) {
                            status = 2;
                        } else if (AppUtils.isAppInstalled(pkg)) {
                            status = 1;
                        }
                        LogUtils.d("app_check_list", pkg + ": " + status);
                        appStatusMap.put(pkg, status);
                    }
                }

                // Success records the time and moves on to userChk, which ends in cacheAds;
                // failure goes straight to cacheAds, so ads are still prepared without a completed
                // check.
                TGClient.v3DeviceSyncBlackbox(result, type, appStatusMap, new IDataBack<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        DataHelper.spUtils.put(keyTondunRefreshTime, System.currentTimeMillis());

                        userChk();
                    }

                    @Override
                    public void onFailure(Throwable throwable, int errorCode, String errorMsg) {
                        cacheAds();
                    }
                });
            }
        });
    }

    /**
     * Reads the server's risk response. A non-empty r_a builds a new RskInfo, r_l also updates the
     * user's risk level for cacheAds, and the action chooses a captcha or a notice dialog. wf is
     * saved as the user source. Any parse exception is swallowed, and cacheAds runs after success
     * or failure.
     */
    void userChk() {
        TGClient.userChk(new IDataBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                LogUtils.d("Tongdun userChk", GsonUtils.toJson(data));
                if (data != null) {
                    try {
                        // Cleared first so an action from an earlier check does not survive when
                        // this response has no r_a.
                        DataHelper.rskInfo = null;

                        if (data.has("r_a")) {
                            String r_a = data.get("r_a").getAsString();
                            if (!TextUtils.isEmpty(r_a)) {
                                RskInfo info = new RskInfo();
                                info.ra = r_a;

                                if (data.has("r_l")) {
                                    info.rl = data.get("r_l").getAsInt();
                                    if (DataHelper.getUser() != null) {
                                        DataHelper.getUser().setRisk_level(info.rl);
                                    }
                                }

                                if (data.has("r_a_d")) {
                                    JsonObject r_a_d = data.get("r_a_d").getAsJsonObject();
                                    if (r_a_d != null) {
                                        if (r_a_d.has("content")) {
                                            info.raContent = r_a_d.get("content").getAsString();
                                        }
                                        if (r_a_d.has("title")) {
                                            info.raTitle = r_a_d.get("title").getAsString();
                                        }
                                    }
                                }

                                DataHelper.rskInfo = info;

                                // Shows the captcha with its close button hidden. On success the
                                // action is cleared and the token is sent with scene u_chk.
                                if ("captcha".equalsIgnoreCase(DataHelper.rskInfo.ra)) {
                                    FMCaptchaCallBack fmCaptchaCallBack = new FMCaptchaCallBack() {
                                        @Override
                                        public void onReady() {

                                        }

                                        @Override
                                        public void onSuccess(String token) {
                                            LogUtils.d("Tongdun", "showCaptcha onSuccess: " + token);
                                            DataHelper.rskInfo.ra = "";
                                            TGClient.v3TdCaptchaVerify("u_chk", token, new IDataBack<Object>() {
                                                @Override
                                                public void onSuccess(Object data) {
                                                }

                                                @Override
                                                public void onFailure(Throwable throwable, int errorCode, String errorMsg) {
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailed(int errorCode, String message) {
                                            LogUtils.d("Tongdun", "showCaptcha onFailed: " + message);
                                            if (errorCode == 1001) {
                                                // Here this is the anonymous callback itself, so a
                                                // retry after error 1001 keeps the same handling;
                                                // the wrapper clears isCaptchaShowing before
                                                // forwarding, so the retry is not blocked.
                                                showCaptcha(true, this);
                                            }
                                        }
                                    };
                                    showCaptcha(true, fmCaptchaCallBack);
                                } else if ("notice".equalsIgnoreCase(DataHelper.rskInfo.ra)) {
                                    // The confirm listener returns true.
                                    showWarningDialog(DataHelper.rskInfo.raTitle, DataHelper.rskInfo.raContent, () -> {
                                        return true;
                                    });
                                }
                            }
                        }

                        if (data.has("wf")) {
                            String wf = data.get("wf").getAsString();
                            TgApplication.instance.saveUserSource(wf);
                        }
                    } catch (Exception e) {

                    }
                }
                // Runs for any successful response, including a null body, so ad caching never
                // waits on the risk action.
                cacheAds();
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode, String errorMsg) {
                LogUtils.d("userChk", errorMsg);
                cacheAds();
            }
        });
    }

    /**
     * Shows a CaptchaDialog for the ad_rv scene; unlike the other overload it does not use or
     * change isCaptchaShowing.
     */
    public void showCaptcha(CaptchaDialog.OnCaptchaListener listener) {
        CaptchaDialog dialog = new CaptchaDialog(this, "ad_rv");
        dialog.setCaptchaListener(listener);
        dialog.show();
    }

    /**
     * Dismissing the old dialog first keeps a single warning on screen even when checks arrive
     * back to back.
     */
    public void showWarningDialog(String title, String msg, WarningDialog.OnConfirmListener listener) {
        if (dialog != null) dialog.dismiss();
        dialog = new WarningDialog(this, title, msg);
        dialog.setOnConfirmListener(listener);
        dialog.show();
    }


    /**
     * Set only in onReady and cleared on success or failure, so a second call made before onReady
     * is not blocked.
     */
    boolean isCaptchaShowing = false;

    /**
     * Builds the captcha config, starts a new session with a wrapper callback that updates
     * isCaptchaShowing before forwarding, and then calls verify. Both captchaCallBack calls are
     * null-checked, so null is allowed.
     */
    public void showCaptcha(boolean hideCloseButton, FMCaptchaCallBack captchaCallBack) {
        if (isCaptchaShowing) return;

        // Taps outside do not close it, the challenge is never skipped, and a 6000 ms timeout is
        // set.
        CaptchaConfig captchaConfig = new CaptchaConfig.Builder().appName("aizhao_and").partnerCode("aizhao").tapToClose(false).openLog(true).timeOut(6000).setLanguage(1).hideCompInfo(true).hideWebCloseButton(hideCloseButton).skipChallenge(false).build();

        captcha = TDBindCaptcha.init(this, captchaConfig, new FMCaptchaCallBack() {
            @Override
            public void onReady() {
                LogUtils.d("Tongdun", "captcha onReady.");
                isCaptchaShowing = true;
                if (captchaCallBack != null) captchaCallBack.onReady();
            }

            @Override
            public void onSuccess(String blackBox) {
                LogUtils.d("Tongdun", "captcha onSuccess: " + blackBox);
                isCaptchaShowing = false;
                if (captchaCallBack != null) captchaCallBack.onSuccess(blackBox);
            }

            @Override
            public void onFailed(int errorCode, String blackBox) {

                LogUtils.d("Tongdun", "captcha onFailed: " + errorCode + ", " + blackBox);
                isCaptchaShowing = false;
                if (captchaCallBack != null) captchaCallBack.onFailed(errorCode, blackBox);

            }
        });

        captcha.verify();
    }

    /**
     * Lets only one speed warning be open at a time.
     */
    boolean isSpeedWarningShowing = false;

    /**
     * Nothing is shown while a captcha or another speed warning is open. The flag is set after
     * show and cleared by the dismiss listener, so any way of closing the dialog allows the next
     * one.
     */
    public void showSpeedWarningDialog(int speed, Runnable listener) {
        if (isCaptchaShowing || isSpeedWarningShowing) return;

        SpeedWarningDialog dialog = new SpeedWarningDialog(this, speed, listener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isSpeedWarningShowing = false;
            }
        });
        dialog.show();
        isSpeedWarningShowing = true;
    }

    /**
     * Fetches the device session on a new thread instead of the calling thread; only session code
     * 10000 is used. In that case the pending refreshAliyun marker is cleared before the token
     * sync, and a successful sync runs userChk again.
     */
    void initAliyun(String type) {
        new Thread() {
            @Override
            public void run() {
                SecuritySession session = SecurityDevice.getInstance().getSession();
                if (null != session) {
                    if (10000 == session.code) {
                        LogUtils.d("AliyunDevice", "session: " + session.session);
                        DataHelper.refreshAliyun = "";
                        TGClient.v5DeviceSyncToken(session.session, type, new IDataBack<Object>() {
                            @Override
                            public void onSuccess(Object data) {
                                userChk();
                            }

                            @Override
                            public void onFailure(Throwable throwable, int errorCode, String errorMsg) {
                            }
                        });
                    } else {
                        // Failed or null sessions are only logged; refreshAliyun stays set in
                        // those cases.
                        LogUtils.e("AliyunDevice", "getSession error, code: " + session.code);
                    }
                } else {
                    LogUtils.e("AliyunDevice", "getSession is null.");
                }
            }
        }.start();
    }

    /**
     * Runs for MessageEvent code 1000003, and only starts a download when the response names a
     * package.
     */
    void getRecommendAppInfo() {
        TGClient.recommendOwnappApp(new IDataBack<RecommendApp>() {
            @Override
            public void onSuccess(RecommendApp data) {
                LogUtils.d("recommend :" + GsonUtils.toJson(data));

                if (data != null && !TextUtils.isEmpty(data.packageX)) {
                    downloadApp(data);
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Needs a non-blank download_url. With setPath(filePath, true) the path is treated as a
     * directory, so the file name comes from the download. On completion the saved path is stored
     * in appInfo.localPath before RecommendDialog opens.
     */
    void downloadApp(RecommendApp appInfo) {
        if (appInfo == null || StringUtils.isTrimEmpty(appInfo.download_url)) return;

        String filePath = PathUtils.getExternalDownloadsPath();

        // Requests up to 300 progress callbacks and speed updates at least 400 ms apart; the
        // sample listener leaves the progress hooks empty.
        FileDownloader.getImpl().create(appInfo.download_url).setPath(filePath, true).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setTag("apk_download_1").setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                ToastUtils.showShort("下载成功");
                appInfo.localPath = task.getTargetFilePath();
                new RecommendDialog(GameActivity.this, appInfo).show();
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                super.warn(task);
            }
        }).start();

    }

    /**
     * Runs after every splash outcome and shows the reward dialog only for a positive amount; the
     * float is shown through String.valueOf, so 0.5f shows as "0.5".
     */
    void getRecommendRewardInfo() {
        TGClient.recommendOwnappReward(new IDataBack<RecommendReward>() {
            @Override
            public void onSuccess(RecommendReward data) {
                LogUtils.d("recommend: " + GsonUtils.toJson(data));
                if (data != null) {
                    float rval = data.getRewardYuan();
                    if (rval > 0) {
                        new RecommendRewardDialog(GameActivity.this, String.valueOf(rval)).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode, String errorMsg) {

            }
        });
    }
}
