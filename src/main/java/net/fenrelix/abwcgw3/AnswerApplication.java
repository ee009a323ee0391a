/*
 * Sets up crash reporting and, when enabled, the TgScene module in the main process, then supplies
 * the launch intent and splash hook to TgApplication. Scene configs are applied in two steps: the
 * last cached copy from SharedPreferences is applied first, then a copy fetched from the server is
 * applied and replaces the cache.
 */
package net.fenrelix.abwcgw3;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.google.gson.JsonObject;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.MobEngine;
import com.umeng.ana.SceneConfigs;
import com.umeng.ana.SceneForegroundHandler;
import com.umeng.ana.TgScene;

import net.fenrelix.answer.TgApplication;
import net.fenrelix.answer.ui.GameActivity;
import net.fenrelix.answer.ui.SplashActivity;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.app.AppDefine;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.utils.NotificationAgent;

public class AnswerApplication extends TgApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", AppDefine.isLogDebugMode);
        if (enableTgScene() && ProcessUtils.isMainProcess()) {
            // 只有主进程需要初始化TgScene
            TgScene.init(this, new SceneForegroundHandler() {
                @Override
                public Notification getForeground() {
                    return NotificationAgent.getImageNotification();
                }

                @Override
                public int getForegroundId() {
                    return NotificationAgent.getImageNotificationId();
                }

                @Override
                public Intent getMainIntent() {
                    // The scene module's main intent opens SplashActivity, while getMainIntent
                    // below opens GameActivity. FLAG_ACTIVITY_NEW_TASK is needed when an intent is
                    // started from a non-activity context such as this application.
                    Intent intent = new Intent(AnswerApplication.this, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            });

            // 加载上次的配置
            initTgSceneConfig();
        }
    }


    /**
     * Applies the cached config at once, then asks the server. If the request fails or returns
     * null, the cached config stays in force. Parse errors are only printed, so a corrupt cache
     * leaves TgScene with whatever config it already had.
     */
    void initTgSceneConfig() {

        String str = DataHelper.spUtils.getString("last_scene_config", null);

        if (!TextUtils.isEmpty(str)) {
            try {
                final SceneConfigs sceneConfigs = GsonUtils.getGson().fromJson(str, SceneConfigs.class);
                SceneConfigs all = new SceneConfigs();
                all.copy(sceneConfigs);
                TgScene.updateConfigs(all);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        TGClient.userSceneConfig(new IDataBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject ret) {
                if (ret != null) {
                    try {
                        // The JsonObject is serialised once, and that same string is both parsed
                        // and cached, so the cache holds exactly what the server sent.
                        String json = GsonUtils.getGson().toJson(ret);
                        final SceneConfigs sceneConfigs = GsonUtils.getGson().fromJson(json, SceneConfigs.class);
                        SceneConfigs all = new SceneConfigs();
                        all.copy(sceneConfigs);
                        // The config is applied before it is cached. If parsing or applying
                        // throws, the put below is skipped and the last good config stays stored.
                        TgScene.updateConfigs(all);
                        // 更新配置
                        DataHelper.spUtils.put("last_scene_config", json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            // Failures are ignored, and the cached config applied earlier remains active.
            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {

            }
        });
    }


    @Override
    public Intent getMainIntent() {
        Intent intent = new Intent(this, GameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onShowSplash(Activity activity, boolean isFirst) {
        // MobEngine starts only when it is enabled, the splash is not the first one shown, and the
        // configs are not in audit mode.
        if (enableMobEngine() && !isFirst && !DataHelper.getConfigs().isAudit()) {
            MobEngine.start(activity);
        }
    }

    @Override
    public boolean enableMobEngine() {
        return false;
    }

    @Override
    public boolean enableTgScene() {
        return false;
    }
}
