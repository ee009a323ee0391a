/*
 * Wraps each ILuckApi endpoint in a static helper. Each helper turns plain arguments into a
 * request body, starts the call asynchronously with enqueue and hands the result to an IDataBack.
 * Most helpers build a parameter map and turn it into JSON through createBody; configGet and
 * adDone serialize their maps inline, and uploadPhoto sends a multipart form. All helpers share
 * one lazily created ILuckApi from getLuckApi. userLogin and userChk wrap the caller's callback so
 * they can store the server-minus-device clock offset through DataHelper, and userLogin also
 * stores the skey. The device-sync helpers read the uid from DataHelper to sign their payload.
 */
package net.fenrelix.luckycalendar.api;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.JsonObject;
import com.tg.net.TGData;
import com.tg.net.cmutil.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.fenrelix.answer.model.Configs;
import net.fenrelix.answer.model.RecommendApp;
import net.fenrelix.answer.model.RecommendReward;
import net.fenrelix.luckycalendar.api.model.BaseJsonHolder;
import net.fenrelix.luckycalendar.api.model.Captcha;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.model.CheckVersionResp;
import net.fenrelix.luckycalendar.model.Photo;
import net.fenrelix.luckycalendar.model.User;
import net.fenrelix.luckycalendar.utils.MD5Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class TGClient {
    /**
     * Content type of every JSON body built here; the upload uses its own multipart and image
     * types instead.
     */
    private static final String MEDIA_TYPE = "application/json; charset=utf-8";
    /**
     * Created on first use by getLuckApi and then reused by every helper, so helpers go through
     * getLuckApi rather than this field.
     */
    private static ILuckApi luckApi;

    public static ILuckApi getLuckApi() {
        if (luckApi == null) {
            luckApi = TGData.create(ILuckApi.class);
        }
        return luckApi;
    }


    /**
     * 用户登录，保存服务器时间差和 skey
     * @param callback 回调
     */
    public static void userLogin(final IDataBack<User> callback) {
        Map<String, Object> params = new HashMap<>();
        // The login body carries only mode set to 0, serialized by createBody as a one-field JSON
        // object.
        params.put("mode", 0);

        getLuckApi().userLogin(createBody(params))
                .enqueue(new IDataBack<User>() {
                    @Override
                    public void onSuccess(User user) {
                        // Stores the offset in seconds as server time minus device time, e.g.
                        // server 1000 and device 990 give 10. A zero or negative timestamp keeps
                        // the old offset, but the skey below is saved in either case.
                        if (user.getTimestamp() > 0)
                            DataHelper.saveXTime(user.getTimestamp() - System.currentTimeMillis() / 1000);
                        DataHelper.saveSKey(user.getSkey());
                        // The caller is told only after the offset and skey are stored, so its
                        // onSuccess can rely on them.
                        if (callback != null) callback.onSuccess(user);
                    }

                    @Override
                    public void onFailure(Throwable t, int code, String msg) {
                        if (callback != null) callback.onFailure(t, code, msg);
                    }
                });
    }

    /**
     * 用户实时信息
     * @param callback 回调
     */
    public static void userStatus(final IDataBack<Configs> callback) {
        getLuckApi().userStatus().enqueue(callback);
    }

    /**
     * 检查新版本
     */
    public static void pkgVersionCheck(final IDataBack<CheckVersionResp> callback) {
        getLuckApi().pkgVersionCheck().enqueue(callback);
    }


    /**
     * 微信登录
     * @param code    授权码
     * @param callback 回调
     */
    public static void wechatAppauth(String code, final IDataBack<User> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        // The WeChat app id is read from DataHelper, not passed in; the caller supplies only the
        // authorization code.
        params.put("wx_app_id", DataHelper.getWxAppId());
        getLuckApi().wechatAppauth(createBody(params)).enqueue(callback);
    }

    /**
     * 按 code 获取配置
     */
    public static void configGet(String code, final IDataBack<JsonObject> callback) {

        // A String-valued map cannot be passed to createBody, which takes Map<String, Object>, so
        // the JSON body is built here by the same steps.
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        String strJson = GsonUtils.getGson().toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIA_TYPE), strJson);

        getLuckApi().configGet(body).enqueue(callback);
    }

    /**
     * 完成广告任务
     *
     * @param adType 广告类型，为空时为 video
     * @param callback  回调
     */
    public static void adDone(String scene, String adType, String platform, Object info, final IDataBack<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>();
        // Null or empty arguments fall back to defaults: type video, scene default, and platform
        // also video.
        params.put("ad_type", StringUtils.isEmpty(adType) ? "video" : adType);
        params.put("ad_scene", StringUtils.isEmpty(scene) ? "default" : scene);
        params.put("ad_platform", StringUtils.isEmpty(platform) ? "video" : platform);
        String ad_info;
        // A Map is turned into JSON text and anything else into its toString, so ad_info is always
        // a string. For example, a map holding a=1 is sent as the string {"a":1} nested inside the
        // outer JSON, not as an object. Null info gives an empty string.
        if (info != null) {
            if (info instanceof Map) {
                ad_info = GsonUtils.toJson(info);
            } else {
                ad_info = info.toString();
            }
        } else {
            ad_info ="";
        }
        params.put("ad_info", ad_info);

        String strJson = GsonUtils.getGson().toJson(params);
        LogUtils.d("TGClient.adDone", strJson);
        RequestBody body = RequestBody.create(MediaType.parse(MEDIA_TYPE), strJson);

        getLuckApi().adDone(body).enqueue(callback);
    }

    /**
     * 检查用户状态，并保存服务器时间差
     *
     * @param callback 回调
     */
    public static void userChk(final IDataBack<JsonObject> callback) {
        getLuckApi().userChk().enqueue(new IDataBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject object) {
                // The caller is notified before the offset is saved, so code in its onSuccess that
                // reads the offset still sees the previous value.
                if (callback != null) callback.onSuccess(object);
                // A missing or non-positive timestamp leaves the stored offset unchanged. An
                // exception from reading a non-numeric timestamp is swallowed here, so it cannot
                // reach the caller, which has already been notified.
                try {
                    if (object != null && object.has("timestamp")) {
                        long timestamp = object.get("timestamp").getAsLong();
                        if (timestamp > 0) DataHelper.saveXTime(timestamp - System.currentTimeMillis() / 1000);
                    }
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onFailure(Throwable t, int code, String msg) {
                if (callback != null) callback.onFailure(t, code, msg);
            }
        });
    }

    /**
     * 追踪 广告相关数据
     * @param placementId 广告位id
     * @param adType 广告类型
     * @param slot 广告位置，为空时为 default
     * @param adAction 广告行为
     * @param callback 回调
     */
    public static void trackAd(String placementId, String adType, String slot, String adAction, String platform, Object info, final IDataBack<Object> callback) {
        // All building and sending sits inside the try, so an exception from serializing info or
        // the map is printed instead of being thrown to the caller.
        try {
            Map<String, Object> params = new HashMap<>();
            // Placement id and type are sent as given. An empty slot becomes default, and an empty
            // action or platform becomes an empty string.
            params.put("ad_placement_id", placementId);
            params.put("ad_type", adType);
            params.put("ad_slot", StringUtils.isEmpty(slot) ? "default" : slot);
            params.put("ad_action", StringUtils.isEmpty(adAction) ? "" : adAction);
            params.put("ad_platform", StringUtils.isEmpty(platform) ? "" : platform);
            String ad_info;
            if (info != null) {
                if (info instanceof Map) {
                    ad_info = GsonUtils.toJson(info);
                } else {
                    ad_info = info.toString();
                }
            } else {
                ad_info ="";
            }
            params.put("ad_info", ad_info);

            // A null callback is replaced by a no-op, so tracking can be fired without handling
            // the reply. The raw IDataBack type lets one variable hold either the caller's
            // callback or the no-op.
            IDataBack call = callback;
            if (call == null) {
                call = new IDataBack<Object>() {
                    @Override
                    public void onSuccess(Object object) {

                    }

                    @Override
                    public void onFailure(Throwable t, int code, String msg) {

                    }
                };
            }
            LogUtils.d("TGClient.trackAd", GsonUtils.toJson(params));
            RequestBody body = RequestBody.create(MediaType.parse(MEDIA_TYPE), GsonUtils.toJson(params));

            getLuckApi().trackAd(body).enqueue(call);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports a named event. When data is present, it is sent as a JSON string under the data key
     * rather than as a nested object; when data is null, the key is left out. A null callback
     * becomes a no-op as in trackAd, but nothing here is wrapped in try.
     */
    public static void trackReport(String event, Map<String, Object> data, final IDataBack<BaseJsonHolder> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        if (data != null) {
            params.put("data", GsonUtils.toJson(data));
        }

        IDataBack call = callback;
        if (call == null) {
            call = new IDataBack<BaseJsonHolder>() {
                @Override
                public void onSuccess(BaseJsonHolder object) {

                }

                @Override
                public void onFailure(Throwable t, int code, String msg) {

                }
            };
        }

        getLuckApi().trackReport(createBody(params)).enqueue(call);
    }

    /**
     * 拉取用户场景配置
     * @param callback 回调
     */
    public static void userSceneConfig(final IDataBack<JsonObject> callback) {
        getLuckApi().userSceneConfig().enqueue(callback);
    }


    /**
     * 获取绑定邀请码用户信息
     * @param callback 回调
     */
    public static void v3InviteMyinfo(final IDataBack<User> callback) {
        getLuckApi().v3InviteMyinfo().enqueue(callback);
    }
    /**
     * 绑定邀请码
     * @param inviteCode 邀请码
     * @param callback 回调
     */
    public static void v3InviteBind(String inviteCode, final IDataBack<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("invite_code", inviteCode);

        getLuckApi().v3InviteBind(createBody(params)).enqueue(callback);
    }

    /**
     * 同步设备黑盒数据
     */
    public static void v3DeviceSyncBlackbox(String blackBox, String eventType, Map<String, Object> appStatusMap, final IDataBack<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        long timestamp = System.currentTimeMillis() / 1000;
        // The sign is the MD5 of the black box, the seconds timestamp, the uid and the literal v2,
        // joined as text. For example, box abc, timestamp 1700000000 and uid 42 hash the string
        // abc170000000042v2. The timestamp and version put in the map below are the same values
        // that went into the hash.
        String sign = MD5Utils.getMD5(blackBox + timestamp + DataHelper.getUid() + "v2");
        params.put("black_box", blackBox);
        // The app status map is nested as a JSON object, unlike trackReport's data, which is sent
        // as a string.
        params.put("apps", appStatusMap);
        params.put("event_type", TextUtils.isEmpty(eventType) ? "" : eventType);
        // This helper sends token_type 1; v5DeviceSyncToken sends 2 and puts its token under the
        // same black_box key.
        params.put("token_type", "1");
        params.put("timestamp", timestamp);
        params.put("version", "v2");
        params.put("sign", sign);

        getLuckApi().v3DeviceSyncBlackbox(createBody(params)).enqueue(callback);
    }

    public static void v5DeviceSyncToken(String token, String eventType, final IDataBack<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        long timestamp = System.currentTimeMillis() / 1000;
        // Same signing scheme as v3DeviceSyncBlackbox, with the token in place of the black box
        // and no apps entry.
        String sign = MD5Utils.getMD5(token + timestamp + DataHelper.getUid() + "v2");
        params.put("black_box", token);
        params.put("event_type", TextUtils.isEmpty(eventType) ? "" : eventType);
        params.put("token_type", "2");
        params.put("timestamp", timestamp);
        params.put("version", "v2");
        params.put("sign", sign);
        LogUtils.d("TGClient.Aliyun v5DeviceSyncToken", GsonUtils.toJson(params));
        getLuckApi().v5DeviceSyncToken(createBody(params)).enqueue(callback);
    }

    /**
     * 获取验证码信息
     * @param callback 回调
     */
    public static void captchaGet(String scene, final IDataBack<Captcha> callback) {

        Map<String, Object> params = new HashMap<>();

        // scene is sent exactly as given, unlike captchaVerify and v3TdCaptchaVerify, which turn a
        // null or empty scene into an empty string.
        params.put("scene", scene);
        getLuckApi().captchaGet(createBody(params)).enqueue(callback);
    }

    /**
     * 校验验证码
     */
    public static void captchaVerify(String scene, String code, final IDataBack<Object> callback) {

        Map<String, Object> params = new HashMap<>();

        params.put("scene", TextUtils.isEmpty(scene) ? "" : scene);
        // The user's entered code goes under the value key.
        params.put("value", code);

        getLuckApi().captchaVerify(createBody(params)).enqueue(callback);
    }

    /**
     * 校验验证令牌
     */
    public static void v3TdCaptchaVerify(String scene, String ticket, final IDataBack<Object> callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("scene", TextUtils.isEmpty(scene) ? "" : scene);
        // The ticket goes under the validate_token key, and an empty scene is sent as an empty
        // string.
        params.put("validate_token", ticket);
        getLuckApi().v3TdCaptchaVerify(createBody(params)).enqueue(callback);
    }
    /**
     * 获取推荐的APP
     */
    public static void recommendOwnappApp(final IDataBack<RecommendApp> callback) {

        Map<String, Object> params = new HashMap<>();
        // An empty map still yields the body {} through createBody, so this request carries a JSON
        // body and not none.
        getLuckApi().recommendOwnappApp(createBody(params)).enqueue(callback);
    }
    /**
     * 上报APP数据
     */
    public static void recommendOwnappTrack(String id, String action, final IDataBack<Object> callback) {

        Map<String, Object> params = new HashMap<>();
        // Null or empty id and action are sent as empty strings.
        params.put("aid", TextUtils.isEmpty(id) ? "" : id);
        params.put("action", TextUtils.isEmpty(action) ? "" : action);
        getLuckApi().recommendOwnappTrack(createBody(params)).enqueue(callback);
    }
    /**
     * 获取APP奖励信息
     */
    public static void recommendOwnappReward(final IDataBack<RecommendReward> callback) {

        Map<String, Object> params = new HashMap<>();
        // As in recommendOwnappApp, the empty map is sent as the JSON body {}.
        getLuckApi().recommendOwnappReward(createBody(params)).enqueue(callback);
    }
    /**
     * 上传照片
     */
    public static void uploadPhoto(File file, final IDataBack<Photo> callback) {

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));

        getLuckApi().fileUpload(builder.build()).enqueue(callback);
    }

    /**
     * Shared JSON body builder. A null map is treated as empty and sent as {}; otherwise each
     * entry becomes a top-level JSON field through GsonUtils' Gson, under the content type in
     * MEDIA_TYPE.
     */
    public static RequestBody createBody(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        return RequestBody.create(MediaType.parse(MEDIA_TYPE), GsonUtils.getGson().toJson(params));
    }


}
