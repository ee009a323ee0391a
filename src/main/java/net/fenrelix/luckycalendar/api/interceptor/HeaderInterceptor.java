/*
 * Adds common headers to each outgoing OkHttp request and, when the body is neither form nor
 * multipart, adds a signature and its timestamp. intercept copies the request and sets a JSON
 * content type. It then fills device, app and session headers from the static values in DataHelper
 * through initHeaders, and reads the body's text to build the sign string. Every header from
 * initHeaders and the signing step goes through addHeader, which drops empty values. Errors during
 * this work are only logged, and the call still proceeds.
 */
package net.fenrelix.luckycalendar.api.interceptor;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.utils.MD5Utils;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.jetbrains.annotations.NotNull;

public class HeaderInterceptor implements Interceptor {

    public static final String X_APP_ID = "x-app-id";
    public static final String X_APP = "x-app";
    public static final String X_APP_VERSION = "x-app-version";
    public static final String X_PKG = "x-pkg";
    public static final String X_SIGN = "x-sign";
    public static final String X_TIMESTAMP = "x-timestamp";
    public static final String X_SC = "x-sc";
    public static final String X_SC2 = "x-sc2";
    public static final String X_TOKEN = "x-token";
    public static final String X_UA = "x-ua";
    public static final String X_UID = "x-uid";
    public static final String X_ANDROID_ID = "x-android-id";
    public static final String X_DEVICE_ID = "x-device-id";
    public static final String X_OPEN_UDID = "x-open-udid";
    public static final String X_OAID = "x-oaid";
    public static final String X_IMEI = "x-imei";
    public static final String X_IMEI_SUB = "x-imei-sub";
    public static final String X_DEVICE_MODE = "x-device-model";
    public static final String X_DEVICE_NAME = "x-device-name";
    public static final String X_OS_VERSION = "x-os-version";
    public static final String X_ROM_VERSION = "x-rom-version";
    public static final String X_ROM_NAME = "x-rom-name";
    public static final String X_NETWORK = "x-network";
    public static final String X_CITY_CODE = "x-city-code";
    public static final String X_LNG = "x-lng";
    public static final String X_LAT = "x-lat";
    public static final String X_SCREEN_SIZE = "x-screen-size";

    @NotNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder requestBuilder = original.newBuilder();
        // header replaces any Content-Type already on the request, and it is set for every body
        // type, form and multipart included.
        requestBuilder.header("Content-Type", "application/json");
        try {
            // x-ua is added only when the encoded path contains "login"; the other device and app
            // headers go on every request.
            initHeaders(requestBuilder, original.url().encodedPath().contains("login"));
            RequestBody originalRequestBody = original.body();
            boolean isFormBody = originalRequestBody instanceof FormBody;
            boolean isMultipartBody = originalRequestBody instanceof MultipartBody;
            // Form and multipart requests get the common headers but no x-sign or x-timestamp.
            if (!isFormBody && !isMultipartBody) {
                StringBuilder bodyParams = new StringBuilder();
                Buffer requestBuffer = new Buffer();
                // The body is written into a scratch buffer only to read its text; the request
                // built later still carries the original body object.
                originalRequestBody.writeTo(requestBuffer);
                String bodyString = requestBuffer.readUtf8();
                if (!TextUtils.isEmpty(bodyString)) {
                    JsonObject jsonObject = GsonUtils.fromJson(bodyString, JsonObject.class);
                    if (jsonObject != null) {
                        // The TreeMap orders keys alphabetically, so the sign string does not
                        // depend on field order in the JSON text. Only top-level primitives are
                        // kept, so nested objects, arrays and JSON nulls never enter the
                        // signature.
                        SortedMap<String, String> sortMap = new TreeMap<>();
                        Set<String> sets = jsonObject.keySet();
                        for (String key : sets) {
                            JsonElement element = jsonObject.get(key);
                            if (element.isJsonPrimitive()) {
                                JsonPrimitive primitive = element.getAsJsonPrimitive();
                                sortMap.put(key, primitive.getAsString());
                            }
                        }
                        for (String key : sortMap.keySet()) {
                            String value = sortMap.get(key);
                            // Empty values are left out, so "name":"" signs the same as an absent
                            // field; for example {"b":2,"a":"x","c":{}} yields a=x&b=2&.
                            if (!TextUtils.isEmpty(value)) {
                                bodyParams.append(key).append("=").append(value).append("&");
                            }
                        }
                    }
                }
                // Epoch seconds plus the offset in DataHelper.xTime; this one value is both signed
                // and sent as x-timestamp, so both headers agree.
                long signTimestamp = System.currentTimeMillis() / 1000 + DataHelper.xTime;
                bodyParams.append(signTimestamp).append("&");
                // The full sign string is the sorted pairs, then the timestamp, then
                // DataHelper.sKey, e.g. a=x&b=2&T&K, which is hashed by MD5Utils.getMD5.
                bodyParams.append(DataHelper.sKey);
                String sign = MD5Utils.getMD5(bodyParams.toString());
                addHeader(requestBuilder, X_SIGN, sign);
                addHeader(requestBuilder, X_TIMESTAMP, String.valueOf(signTimestamp));
            }
        } catch (Exception e) {
            // Headers added before the failure stay on the builder, and the request is still sent,
            // possibly without a signature.
            LogUtils.d("HeaderInterceptor.RequestBody error", e.getMessage());
        }
        return chain.proceed(requestBuilder.build());
    }

    /**
     * The flag decides only whether x-ua is included; every other value is read from DataHelper at
     * call time.
     */
    void initHeaders(Request.Builder builder, boolean initUserAgent) {
        if (initUserAgent) {
            addHeader(builder, X_UA, DataHelper.user_agent);
        }
        addHeader(builder, X_UID, DataHelper.getUid());
        // The Bearer prefix makes this value non-empty even with no token, so x-token is always
        // added.
        addHeader(builder, X_TOKEN, String.format("Bearer %s", DataHelper.getToken()));
        addHeader(builder, X_ANDROID_ID, DataHelper.android_id);
        addHeader(builder, X_OPEN_UDID, DataHelper.open_udid);
        addHeader(builder, X_OAID, DataHelper.oaid);
        addHeader(builder, X_IMEI, DataHelper.imei);
        addHeader(builder, X_IMEI_SUB, DataHelper.imei_sub);
        addHeader(builder, X_DEVICE_ID, DataHelper.device_id);
        addHeader(builder, X_DEVICE_NAME, DataHelper.device_name);
        addHeader(builder, X_DEVICE_MODE, DataHelper.device_model);
        addHeader(builder, X_OS_VERSION, DataHelper.os_version);
        addHeader(builder, X_ROM_VERSION, DataHelper.rom_version);
        addHeader(builder, X_ROM_NAME, DataHelper.rom_name);
        addHeader(builder, X_SCREEN_SIZE, DataHelper.screen_size);
        addHeader(builder, X_NETWORK, DataHelper.network_state);
        addHeader(builder, X_CITY_CODE, DataHelper.city_code);
        addHeader(builder, X_LNG, DataHelper.longitude);
        addHeader(builder, X_LAT, DataHelper.latitude);
        addHeader(builder, X_APP_ID, DataHelper.app_id);
        addHeader(builder, X_APP, DataHelper.app_name);
        addHeader(builder, X_APP_VERSION, DataHelper.app_version);
        addHeader(builder, X_PKG, DataHelper.pkg);
        addHeader(builder, X_SC, DataHelper.sc);
        addHeader(builder, X_SC2, DataHelper.sc2);
    }

    /**
     * Null or empty values are skipped; addHeader appends, so a name already on the original
     * request can end up with two values.
     */
    void addHeader(Request.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.addHeader(key, value);
        }
    }
}
