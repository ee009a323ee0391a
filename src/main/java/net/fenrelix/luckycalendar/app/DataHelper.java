/*
 * Holds process-wide app state in static fields: device identifiers, channel IDs, location, login
 * token and user, holiday data and remote configs, most of them mirrored into the one preferences
 * file behind spUtils. Most getters load lazily: when the in-memory field is empty or null they
 * read it from preferences, and setters update the field and write the preference together. init
 * must run once with a Context before the device, app and channel fields hold anything but "".
 * Saving a user also posts a MessageEvent with code 200 on the default EventBus, so listeners hear
 * of login and logout.
 */
package net.fenrelix.luckycalendar.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.hume.readapk.HumeSDK;
import com.chelun.support.clutils.utils.AndroidUtils;
import com.google.gson.JsonObject;
import com.mcxiaoke.packer.helper.PackerNg;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import net.fenrelix.answer.model.Configs;
import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.model.CheckAppList;
import net.fenrelix.luckycalendar.model.RskInfo;
import net.fenrelix.luckycalendar.model.User;
import net.fenrelix.luckycalendar.utils.Prometheus;
import net.fenrelix.tgwebview.utils.FixedDeviceUuidFactory;

import org.greenrobot.eventbus.EventBus;

public class DataHelper {

    /**
     * Keys in the lucky_pref preferences file; renaming any of them makes values already saved
     * under the old key unreachable.
     */
    static final String L_USER = "l_user";
    public static final String HOLIDAYS_CACHE = "holidays_cache";
    public static final String L_LAST_WEATHER = "l_last_weather";
    static final String L_TOKEN = "l_token";
    static final String L_LAST_CONFIG = "l_last_config";
    static final String L_LAST_GM_CONFIG = "l_last_gm_config";
    static final String L_LAST_CHECK_APP_LIST = "l_last_check_app_list";
    static final String L_FIRST_OPEN = "l_first_open";
    static final String L_FIRST_INSTALL_TIME = "l_first_install_time";
    static final String L_X_TIME = "l_x_time";
    static final String L_S_KEY = "l_s_key";

    private static final String CITY_CODE = "city_code";

    /**
     * Filled by init from the last cached list and replaced by setCheckAppList; null until one of
     * those runs.
     */
    public static CheckAppList checkAppList;
    public static RskInfo rskInfo;
    /**
     * Set by init; null before init has run.
     */
    public static Context sContext;


    private static final String LAT = "lat"; // 纬度
    private static final String LON = "LON"; // 经度
    private static final String CITY = "city"; // 城市

    /**
     * In-memory copies of the last known location. A field is "" until its getter loads it from
     * preferences or its setter stores it. A setter given null or "" clears the field but leaves
     * the stored value, so the next getter call reloads the earlier saved one.
     */
    public static class CurLocation {
        public static String city_code = "";
        public static String address = "";

        public static String street = "";

        public static String poiName = "";

        public static String district = "";

        public static String province = "";

        public static String locationType = "";

        public static String ad_code = "";

        public static String city = "";
    }

    private static final String ADDRESS = "address";
    private static final String STREET = "street";
    private static final String POINAME = "poiName";
    private static final String DISTRICT = "district";
    private static final String PROVINCE = "province";
    private static final String AD_CODE = "ad_code";
    private static final String LOCATION_TYPE = "locationType";

    private static final String CURRENT_ENV = "cur_env";

    private static final String IS_OPEN_LOG_PRINT = "is_open_log";

    /**
     * Device and app fields are filled by init and stay "" until then, or for good if an earlier
     * step in init throws.
     */
    public static String oaid = "";
    public static String imei = "";
    public static String imei_sub = "";
    public static String open_udid = "";
    public static String device_id = "";
    public static String android_id = "";

    public static String device_name = "";
    public static String device_model = "";
    /**
     * init sets this to "default" when the APK channel lookup returns empty, so after a successful
     * init it is never "".
     */
    public static String sc = "";//渠道ID
    public static String sc2 = "";

    public static String network_state = "";
    public static String os_version = "";
    public static String rom_name = "";
    public static String rom_version = "";
    public static String screen_size = "";

    /**
     * Mirrors CurLocation.city_code; written by init and by setCityCode when given a non-empty
     * code.
     */
    public static String city_code = "";

    public static String latitude = "";//纬度
    public static String longitude = "";//经度

    public static String app_id = "";

    public static String app_name = "";
    public static String app_version = "";

    public static String pkg = "";
    public static String user_agent = "";// http UA信息
    public static String refreshAliyun = "";

    /**
     * An empty token triggers a preferences read on every call, so a token that was never saved
     * costs one lookup per call and comes back empty.
     */
    public static String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = spUtils.getString(L_TOKEN);
        }
        return token;
    }

    public static void saveToken(String token1) {
        token = token1;
        spUtils.put(L_TOKEN, token);
    }

    /**
     * A null user is stored as "", which getUser treats as "no user" and returns null. The event
     * is posted for null as well, so listeners also see logouts.
     */
    public static void saveUser(User user) {
        DataHelper.user = user;
        String json = user == null ? "" : GsonUtils.toJson(user);
        spUtils.put(L_USER, json);
        EventBus.getDefault().post(new MessageEvent<>(200, user));
    }

    /**
     * Once parsed, the user stays cached for the process. If nothing is stored it stays null and
     * the read is retried on the next call.
     */
    public static User getUser() {
        if (user == null) {
            String json = spUtils.getString(L_USER);
            if (!TextUtils.isEmpty(json)) {
                user = GsonUtils.fromJson(json, User.class);
            }
        }
        return user;
    }

    /**
     * Returns "" rather than null when no user is stored, so callers can concatenate it directly.
     */
    public static String getUid() {
        User user = getUser();
        return user != null ? user.getUid() : "";
    }

    /**
     * Static initializers run in text order, so this must stay above appConfig just below.
     * getDefaultConfig() reads spUtils, and if spUtils were still null the resulting exception
     * would be swallowed there, silently dropping the cached config for the whole process.
     */
    public static SPUtils spUtils = SPUtils.getInstance("lucky_pref");

    /**
     * In-memory caches behind the getters above; null until first loaded or saved.
     */
    static String token;
    static User user;
    static JsonObject holidays;
    /**
     * Loaded during class initialization from the last saved config, so it needs spUtils already
     * assigned above.
     */
    static Configs appConfig = getDefaultConfig();

    public static int chk = 0;

    /**
     * For example, after setLat("31.2") in an earlier run, a fresh process returns "31.2" here
     * without init having run.
     */
    public static String getLat() {
        if (TextUtils.isEmpty(latitude)) {
            latitude = spUtils.getString(LAT, "");
        }
        return latitude;
    }

    /**
     * Only a non-empty value is persisted. setLat("") clears the field, but getLat then reloads
     * the previously stored latitude.
     */
    public static void setLat(String latitude1) {
        latitude = TextUtils.isEmpty(latitude1) ? "" : latitude1;
        if (!TextUtils.isEmpty(latitude)) {
            spUtils.put(LAT, latitude);
        }
    }

    public static String getLon() {
        if (TextUtils.isEmpty(longitude)) {
            longitude = spUtils.getString(LON, "");
        }
        return longitude;
    }

    public static void setLon(String longitude1) {
        longitude = TextUtils.isEmpty(longitude1) ? "" : longitude1;
        if (!TextUtils.isEmpty(longitude)) {
            spUtils.put(LON, longitude);
        }
    }

    public static String getCity() {
        if (TextUtils.isEmpty(CurLocation.city)) {
            CurLocation.city = spUtils.getString(CITY, "");
        }
        return CurLocation.city;
    }

    public static void setCity(String city) {
        CurLocation.city = TextUtils.isEmpty(city) ? "" : city;
        if (!TextUtils.isEmpty(CurLocation.city)) {
            spUtils.put(CITY, CurLocation.city);
        }
    }

    public static String getLocationType() {
        if (TextUtils.isEmpty(CurLocation.locationType)) {
            CurLocation.locationType = spUtils.getString(LOCATION_TYPE, "");
        }
        return CurLocation.locationType;
    }

    public static void setLocationType(String locationType) {
        CurLocation.locationType = TextUtils.isEmpty(locationType) ? "" : locationType;
        if (!TextUtils.isEmpty(CurLocation.locationType)) {
            spUtils.put(LOCATION_TYPE, CurLocation.locationType);
        }
    }

    public static String getProvince() {
        if (TextUtils.isEmpty(CurLocation.province)) {
            CurLocation.province = spUtils.getString(PROVINCE, "");
        }
        return CurLocation.province;
    }

    public static void setProvince(String province) {
        CurLocation.province = TextUtils.isEmpty(province) ? "" : province;
        if (!TextUtils.isEmpty(CurLocation.province)) {
            spUtils.put(PROVINCE, CurLocation.province);
        }
    }

    public static String getDistrict() {
        if (TextUtils.isEmpty(CurLocation.district)) {
            CurLocation.district = spUtils.getString(DISTRICT, "");
        }
        return CurLocation.district;
    }

    public static void setDistrict(String district) {
        CurLocation.district = TextUtils.isEmpty(district) ? "" : district;
        if (!TextUtils.isEmpty(CurLocation.district)) {
            spUtils.put(DISTRICT, CurLocation.district);
        }
    }

    public static String getAdCode() {
        if (TextUtils.isEmpty(CurLocation.ad_code)) {
            CurLocation.ad_code = spUtils.getString(AD_CODE, "");
        }
        return CurLocation.ad_code;
    }

    public static void setAdCode(String ad_code) {
        CurLocation.ad_code = TextUtils.isEmpty(ad_code) ? "" : ad_code;
        if (!TextUtils.isEmpty(CurLocation.ad_code)) {
            spUtils.put(AD_CODE, CurLocation.ad_code);
        }
    }

    public static String getCityCode() {
        if (TextUtils.isEmpty(CurLocation.city_code)) {
            CurLocation.city_code = spUtils.getString(CITY_CODE, "");
        }
        return CurLocation.city_code;
    }

    /**
     * Unlike the other setters, this one also updates the top-level city_code, but only for a
     * non-empty code. An empty code clears CurLocation.city_code while DataHelper.city_code keeps
     * its old value.
     */
    public static void setCityCode(String city_code) {
        CurLocation.city_code = TextUtils.isEmpty(city_code) ? "" : city_code;
        if (!TextUtils.isEmpty(CurLocation.city_code)) {
            spUtils.put(CITY_CODE, CurLocation.city_code);
            DataHelper.city_code = CurLocation.city_code;
        }
    }

    public static String getStreet() {
        if (TextUtils.isEmpty(CurLocation.street)) {
            CurLocation.street = spUtils.getString(STREET, "");
        }
        return CurLocation.street;
    }

    public static void setStreet(String street) {
        CurLocation.street = TextUtils.isEmpty(street) ? "" : street;
        if (!TextUtils.isEmpty(CurLocation.street)) {
            spUtils.put(STREET, CurLocation.street);
        }
    }

    public static String getPoiName() {
        if (TextUtils.isEmpty(CurLocation.poiName)) {
            CurLocation.poiName = spUtils.getString(POINAME, "");
        }
        return CurLocation.poiName;
    }

    public static void setPoiName(String poiName) {
        CurLocation.poiName = TextUtils.isEmpty(poiName) ? "" : poiName;
        if (!TextUtils.isEmpty(CurLocation.poiName)) {
            spUtils.put(POINAME, CurLocation.poiName);
        }
    }

    public static String getAddress() {
        if (TextUtils.isEmpty(CurLocation.address)) {
            CurLocation.address = spUtils.getString(ADDRESS, "");
        }
        return CurLocation.address;
    }

    public static void setAddress(String address) {
        CurLocation.address = TextUtils.isEmpty(address) ? "" : address;
        if (!TextUtils.isEmpty(CurLocation.address)) {
            spUtils.put(ADDRESS, CurLocation.address);
        }
    }

    /**
     * 获取节假日缓存
     */
    public static JsonObject getHolidays() {
        // When nothing is cached the stored string is empty; parsing it yields null or throws, and
        // either way holidays stays null and the read is retried on the next call.
        if (holidays == null) {
            String json = spUtils.getString(HOLIDAYS_CACHE);
            try {
                holidays = GsonUtils.fromJson(json, JsonObject.class);
            } catch (Exception ignored) {
            }
        }
        return holidays;
    }

    /**
     * 保存节假日缓存
     */
    public static void saveHolidays(JsonObject holidays) {
        // Passing null clears only the in-memory copy. The stored JSON stays, so the next
        // getHolidays call reloads it.
        DataHelper.holidays = holidays;
        if (holidays != null) {
            String json = GsonUtils.toJson(holidays);
            spUtils.put(HOLIDAYS_CACHE, json);
        }
    }

    /**
     * Everything runs in one try block. If any step throws, the error is logged and all later
     * steps are skipped. Those steps include the channel lookup, first-open tracking,
     * xTime/sKey loading and the OAID callback, and their fields keep their "" / 0 / true
     * defaults.
     */
    public static void init(Context context, String app_id, String app_name) {
        try {

            DataHelper.sContext = context;

            DataHelper.app_id = app_id;
            DataHelper.app_name = app_name;

            // IMEI, MEID and device ID are read only with READ_PHONE_STATE granted. Otherwise
            // device_id falls through to the Android ID and then to the library's unique device
            // ID.
            if (ActivityCompat.checkSelfPermission(sContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imei = PhoneUtils.getIMEI();
                imei_sub = PhoneUtils.getMEID();
                device_id = PhoneUtils.getDeviceId();
            }

            if (TextUtils.isEmpty(DataHelper.device_id)) {
                DataHelper.device_id = DeviceUtils.getAndroidID();
            }

            if (TextUtils.isEmpty(DataHelper.device_id)) {
                DataHelper.device_id = DeviceUtils.getUniqueDeviceId();
            }

            DataHelper.android_id = DeviceUtils.getAndroidID();

            // open_udid stays "" when the factory or its UUID is null.
            FixedDeviceUuidFactory factory = FixedDeviceUuidFactory.getIns(context);
            if (factory != null && factory.getDeviceUuid()!=null){
                DataHelper.open_udid = factory.getDeviceUuid().toString();
            }

            DataHelper.user_agent = AndroidUtils.getSystemUserAgent(context);
            DataHelper.oaid = AndroidUtils.getOAID(sContext);

            DataHelper.device_name = DeviceUtils.getModel();
            DataHelper.device_model = DeviceUtils.getManufacturer();
            DataHelper.os_version = DeviceUtils.getSDKVersionName();
            DataHelper.rom_version = RomUtils.getRomInfo().getVersion();
            DataHelper.rom_name = RomUtils.getRomInfo().getName();
            // Width and height joined by "*", for example "1080*2340".
            DataHelper.screen_size = ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight();
            // "1" only on Wi-Fi; any other state, including no connection at all, gives "2".
            DataHelper.network_state = NetworkUtils.isWifiConnected() ? "1" : "2";

            DataHelper.app_version = AppUtils.getAppVersionName();
            DataHelper.pkg = AppUtils.getAppPackageName();

            // Copies the cached location into the top-level fields that request code reads; the
            // getters fall back to preferences when the in-memory values are empty.
            city_code = getCityCode();
            longitude = getLon();
            latitude = getLat();

            String sc_temp = net.fenrelix.luckycalendar.utils.AndroidUtils.getApkChannel(context);
            sc = TextUtils.isEmpty(sc_temp) ? "default" : sc_temp;
            // The channel from HumeSDK wins when non-empty; otherwise the PackerNg channel is
            // used, which can itself be empty.
            String sc2_temp = HumeSDK.getChannel(context);
            sc2 = TextUtils.isEmpty(sc2_temp) ? PackerNg.getChannel(context) : sc2_temp;

            // Restores the last list saved by setCheckAppList, or an empty CheckAppList if none
            // was saved or it fails to parse.
            checkAppList = getDefaultCheckAppList();

            // On the first launch the flag is stored as false and the current time is saved as the
            // install time. Later launches read that saved time back. If app data is cleared, the
            // next launch counts as a first open again with a new install time.
            isFirstOpen = spUtils.getBoolean(L_FIRST_OPEN, true);
            installTimeMs = spUtils.getLong(L_FIRST_INSTALL_TIME, 0);
            if (isFirstOpen) {
                spUtils.put(L_FIRST_OPEN, false);
                installTimeMs = System.currentTimeMillis();
                spUtils.put(L_FIRST_INSTALL_TIME, installTimeMs);
            }

            // Restores the values last saved by saveXTime and saveSKey.
            xTime = spUtils.getLong(L_X_TIME, 0);
            sKey = spUtils.getString(L_S_KEY, "");

            // The OAID arrives asynchronously and may replace the value read above. Only a
            // non-empty result is kept, and each one triggers a userChk upload posted through
            // Prometheus.sHandler.
            UMConfigure.getOaid(sContext, new OnGetOaidListener() {
                @Override
                public void onGetOaid(String newOaid) {
                    if (!TextUtils.isEmpty(newOaid)) {
                        LogUtils.d("DataHelper", "oaid:" + newOaid, oaid);
                        oaid = newOaid;
                        Prometheus.sHandler.post(() -> TGClient.userChk(new IDataBack<JsonObject>() {
                            @Override
                            public void onSuccess(JsonObject data) {
                                LogUtils.d("DataHelper", "upload success oaid:" + oaid);
                            }

                            @Override
                            public void onFailure(Throwable e, int code, String msg) {

                            }
                        }));
                    }
                }
            });

        } catch (Exception e) {
            LogUtils.e("DataHelper", "init failed", e);
        }
    }

    /**
     * Set by init; before init, or when an earlier step of init throws, they keep true and 0.
     */
    public static boolean isFirstOpen = true;
    public static long installTimeMs = 0;

    /**
     * For example, icon "100" gives CDN_BASE_URL + "/weather/iconnew/day/100.png". The icon is
     * inserted as given, without checks.
     */
    public static String getWeatherIcon(String icon) {
        return AppDefine.CDN_BASE_URL + "/weather/iconnew/day/" + icon + ".png";
    }


    /**
     * The value is only persisted. getCurrentEnv returns the caller's default until an env has
     * been stored.
     */
    public static void setCurrentEnv(int env) {
        spUtils.put(CURRENT_ENV, env);
    }

    public static int getCurrentEnv(int def) {
        return spUtils.getInt(CURRENT_ENV, def);
    }

    /**
     * Applies the switch to LogUtils immediately and persists it. getOpenLogPrint returns the
     * stored value without applying it, and falls back to the current LogUtils switch when nothing
     * has been stored.
     */
    public static void setOpenLogPrint(boolean isOpen) {
        LogUtils.getConfig().setLogSwitch(isOpen);
        spUtils.put(IS_OPEN_LOG_PRINT, isOpen);
    }

    public static boolean getOpenLogPrint() {
        return spUtils.getBoolean(IS_OPEN_LOG_PRINT, LogUtils.getConfig().isLogSwitch());
    }

    /**
     * Rebuilds from the cached config when appConfig is null; that path only runs if class
     * initialization left it null.
     */
    public static Configs getConfigs() {
        if (appConfig == null) {
            appConfig = getDefaultConfig();
        }
        return appConfig;
    }

    /**
     * A null config does not clear the cache; it reverts to the last saved config, or a new
     * Configs if none is stored. A non-null config is used in memory even when serializing it
     * fails.
     */
    public static void setConfig(Configs config) {
        if (config == null) {
            config = getDefaultConfig();
        } else {
            try {
                String json = GsonUtils.getGson().toJson(config);
                spUtils.put(L_LAST_CONFIG, json);
                LogUtils.d("DataHelper", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        appConfig = config;
    }

    /**
     * Returns a fresh Configs when nothing is stored or the stored JSON fails to parse, so callers
     * normally receive an object.
     */
    static Configs getDefaultConfig() {
        Configs config = new Configs();
        try {
            String json = spUtils.getString(L_LAST_CONFIG, "");
            if (!TextUtils.isEmpty(json)) {
                config = GsonUtils.getGson().fromJson(json, Configs.class);
            }
        } catch (Exception ignored) {
        }
        return config;
    }

    /**
     * A null list clears only the in-memory copy; the stored list stays, and init reloads it in
     * the next process.
     */
    public static void setCheckAppList(CheckAppList list) {
        checkAppList = list;
        if (list == null) {
            return;
        }

        try {
            String json = GsonUtils.getGson().toJson(list);
            spUtils.put(L_LAST_CHECK_APP_LIST, json);
            LogUtils.d("DataHelper", json);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same fallback as getDefaultConfig: a new empty CheckAppList when nothing is stored or
     * parsing fails.
     */
    static CheckAppList getDefaultCheckAppList() {
        CheckAppList list = new CheckAppList();
        try {
            String json = spUtils.getString(L_LAST_CHECK_APP_LIST, "");
            if (!TextUtils.isEmpty(json)) {
                list = GsonUtils.getGson().fromJson(json, CheckAppList.class);
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Reads the manifest meta-data value and returns a fixed fallback string when the entry is
     * missing or empty. The two WeChat getters below work the same way.
     */
    public static String getUmengAppKey() {
        String umengAppKey = MetaDataUtils.getMetaDataInApp("UMENG_APPKEY");
        return TextUtils.isEmpty(umengAppKey) ? "YOUR_UMENG_APPKEY" : umengAppKey;
    }

    public static String getWxAppId() {
        String wxAppId = MetaDataUtils.getMetaDataInApp("WX_APP_ID");
        return TextUtils.isEmpty(wxAppId) ? "YOUR_WX_APP_ID" : wxAppId;
    }

    public static String getWxAppSecret() {
        String wxAppSecret = MetaDataUtils.getMetaDataInApp("WX_APP_SECRET");
        return TextUtils.isEmpty(wxAppSecret) ? "YOUR_WX_APP_SECRET" : wxAppSecret;
    }

    public static long xTime = 0;
    public static String sKey = "";

    /**
     * Persisted so that init can restore it in later processes.
     */
    public static void saveXTime(long xTime) {
        DataHelper.xTime = xTime;
        spUtils.put(L_X_TIME, xTime);
    }

    /**
     * An empty or null key is ignored, so the previously saved key stays in effect.
     */
    public static void saveSKey(String sKey) {
        if (!TextUtils.isEmpty(sKey)) {
            DataHelper.sKey = sKey;
            spUtils.put(L_S_KEY, sKey);
        }
    }
}
