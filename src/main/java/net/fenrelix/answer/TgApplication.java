/*
 * Sets up the process-wide services at start-up and watches activity starts and stops to spot a
 * return to the foreground. onCreate stores the singleton, starts the utilities, and builds one
 * ServerConfig that feeds both the network layer and DataHelper; analytics and the downloader
 * follow. The refresh methods send asynchronous requests whose successes write into DataHelper.
 * The hook methods (main intent, splash callback, engine switches) return empty defaults here,
 * which a subclass can override.
 */
package net.fenrelix.answer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.FileDownloader;
import com.tg.net.TGData;
import com.umeng.commonsdk.UMConfigure;

import net.fenrelix.answer.model.Configs;
import net.fenrelix.answer.ui.SplashActivity;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.interceptor.HeaderInterceptor;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.model.CheckAppList;
import net.fenrelix.luckycalendar.model.User;

/**
 * Base application: wires the utilities, the signed API client and the device data, and opens the
 * splash again when the app comes back to the foreground after Configs.aSplashMinMs.
 */
public class TgApplication extends Application {

    /**
     * Set in onCreate, so it is null until the Application has been created.
     */
    public static TgApplication instance;

    /**
     * Count of activities between onStart and onStop; 0 means nothing of the app is visible.
     */
    int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        ServerConfig serverConfig = new ServerConfig(this);
        // The same ServerConfig also supplies the app id and name that DataHelper gets next.
        TGData.init(serverConfig, new HeaderInterceptor());
        // DataHelper has to be set up before UMConfigure.init, which reads the umeng key from it.
        DataHelper.init(this, serverConfig.getAppId(), serverConfig.getAppName());
        UMConfigure.init(this, DataHelper.getUmengAppKey(), DataHelper.sc, UMConfigure.DEVICE_TYPE_PHONE, "");
        FileDownloader.setup(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // The increment is evaluated first, so the count rises on every start even when a
            // later condition fails. Example: aSplashMinMs of 30000 and a last splash 40 s ago
            // opens the splash on the first start; 20 s ago does not. The splash starting itself
            // is excluded.
            @Override
            public void onActivityStarted(Activity activity) {
                // Back in the foreground: the splash opens again once enough time has passed since the last one.
                if (startedActivities++ == 0 && !(activity instanceof SplashActivity)
                        && System.currentTimeMillis() - DataHelper.spUtils.getLong("last_splash_time", 0) >= DataHelper.getConfigs().aSplashMinMs) {
                    Intent intent = new Intent(activity, SplashActivity.class);
                    // The extra lets the splash tell this foreground return apart from a normal
                    // launch.
                    intent.putExtra("from_application", true);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pairs with the increment in onActivityStarted; when the count drops back to 0,
                // the next start counts as a return to the foreground.
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The page the splash leads to; none in the base application.
     */
    public Intent getMainIntent() {
        // Callers get null here unless a subclass overrides it.
        return null;
    }

    public void onShowSplash(Activity activity, boolean isFirst) {
    }

    /**
     * Both switches are off in the base application; a subclass can return true.
     */
    public boolean enableMobEngine() {
        return false;
    }

    public boolean enableTgScene() {
        return false;
    }

    /**
     * Fetches the user's profile and the remote configs, and saves both.
     */
    public void refreshUser() {
        // The profile and status requests run independently, and either can succeed without the
        // other. Failures are dropped silently, so whatever DataHelper held before stays.
        TGClient.getLuckApi().userProfile().enqueue(new IDataBack<User>() {
            @Override
            public void onSuccess(User user) {
                DataHelper.saveUser(user);
            }

            @Override
            public void onFailure(Throwable throwable, int code, String message) {
            }
        });
        TGClient.userStatus(new IDataBack<Configs>() {
            @Override
            public void onSuccess(Configs configs) {
                // Replaces the stored Configs; on failure the previous ones are kept.
                DataHelper.setConfig(configs);
            }

            @Override
            public void onFailure(Throwable throwable, int code, String message) {
            }
        });
    }

    /**
     * Fetches the list of apps whose state goes with the device black box.
     */
    public void refreshAppCheckList() {
        TGClient.configGet("app_check_list", new IDataBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // The payload is mapped onto CheckAppList with the shared Gson; a payload without
                // a "list" field gives a CheckAppList whose list is null.
                DataHelper.setCheckAppList(GsonUtils.getGson().fromJson(data, CheckAppList.class));
            }

            @Override
            public void onFailure(Throwable throwable, int code, String message) {
            }
        });
    }

    public void saveUserSource(String wf) {
        // Stored under "user_source" in DataHelper's preferences, replacing any earlier value.
        DataHelper.spUtils.put("user_source", wf);
    }

    /**
     * Takes the last known location, when location is granted, into DataHelper and hands it to the listener.
     */
    @SuppressLint("MissingPermission")
    public void startLocation(LocationListener listener) {
        // Without coarse location permission it returns without calling the listener, so callers
        // cannot rely on a callback.
        if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) return;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked, in the order the manager returns them. The first
        // cached fix wins and ends the loop. No new fix is requested, so when no provider has a
        // cached location nothing is stored and the listener is not called.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                LogUtils.d("Location", provider, location);
                // Stored as decimal text, e.g. latitude 31.23 becomes "31.23".
                DataHelper.setLat(String.valueOf(location.getLatitude()));
                DataHelper.setLon(String.valueOf(location.getLongitude()));
                if (listener != null) listener.onLocationChanged(location);
                return;
            }
        }
    }
}
