/*
 * Declares the server endpoints as a Retrofit interface. Every method is a POST whose relative
 * path sits in its annotation. Each returns an unstarted Call typed as a JsonObjectHolder around
 * the payload class. Methods that take a RequestBody send it as the whole request body, so the
 * caller picks its format: TGClient builds JSON for most of them and a multipart form for the
 * upload. Methods with no parameter send no body. The implementation comes from TGData.create in
 * TGClient, which keeps one shared instance.
 */
package net.fenrelix.luckycalendar.api;

import com.google.gson.JsonObject;
import com.tg.net.HOST;

import net.fenrelix.answer.model.Configs;
import net.fenrelix.answer.model.RecommendApp;
import net.fenrelix.answer.model.RecommendReward;
import net.fenrelix.luckycalendar.api.model.BaseJsonHolder;
import net.fenrelix.luckycalendar.api.model.Captcha;
import net.fenrelix.luckycalendar.api.model.JsonObjectHolder;
import net.fenrelix.luckycalendar.model.CheckVersionResp;
import net.fenrelix.luckycalendar.model.Photo;
import net.fenrelix.luckycalendar.model.User;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Gives one base URL for each of the pre, release and test environments; the paths below resolve
 * against whichever base URL is in use, and this interface does not choose it.
 */
@HOST(preUrl = "http://dev.service.example",
        releaseUrl = "https://release.service.example",
        testUrl = "https://test.service.example")
public interface ILuckApi {

    /**
     * Takes the JSON body built by TGClient.userLogin, which holds only mode set to 0.
     */
    @POST("/api/v1/user/login")
    Call<JsonObjectHolder<User>> userLogin( @Body RequestBody requestBody);

    @POST("/api/v1/user/status")
    Call<JsonObjectHolder<Configs>> userStatus();

    @POST("/api/v1/user/edit")
    Call<JsonObjectHolder<Object>> userEdit( @Body RequestBody requestBody);

    @POST("/api/v1/user/profile")
    Call<JsonObjectHolder<User>> userProfile();

    @POST("/api/wechat/appauth")
    Call<JsonObjectHolder<User>> wechatAppauth( @Body RequestBody requestBody);

    @POST("/api/pkg/version/check")
    Call<JsonObjectHolder<CheckVersionResp>> pkgVersionCheck();

    @POST("/api/config/get")
    Call<JsonObjectHolder<JsonObject>> configGet( @Body RequestBody requestBody);

    @POST("/api/v1/ad/done")
    Call<JsonObjectHolder<JsonObject>> adDone( @Body RequestBody requestBody);

    /**
     * Sends no body. TGClient reads the JsonObject reply loosely, looking only for a timestamp
     * field.
     */
    @POST("/api/v3/user/chk")
    Call<JsonObjectHolder<JsonObject>> userChk();

    @POST("/api/v1/track/ad")
    Call<JsonObjectHolder<Object>> trackAd( @Body RequestBody requestBody);

    /**
     * The payload type here is BaseJsonHolder itself, so the reply holds one holder nested inside
     * the outer JsonObjectHolder.
     */
    @POST("/api/v1/track/report")
    Call<JsonObjectHolder<BaseJsonHolder>> trackReport( @Body RequestBody requestBody);

    @POST("/api/v1/user/scene/config")
    Call<JsonObjectHolder<JsonObject>> userSceneConfig();

    @POST("/api/v3/invite/myinfo")
    Call<JsonObjectHolder<User>> v3InviteMyinfo();

    @POST("/api/v3/invite/bind")
    Call<JsonObjectHolder<Object>> v3InviteBind( @Body RequestBody requestBody);

    @POST("/api/v3/device/sync/blackbox")
    Call<JsonObjectHolder<Object>> v3DeviceSyncBlackbox( @Body RequestBody body);

    @POST("/api/v5/device/sync/token")
    Call<JsonObjectHolder<Object>> v5DeviceSyncToken(@Body RequestBody requestBody);

    @POST("/api/captcha/get")
    Call<JsonObjectHolder<Captcha>> captchaGet( @Body RequestBody requestBody);

    @POST("/api/captcha/verify")
    Call<JsonObjectHolder<Object>> captchaVerify( @Body RequestBody requestBody);

    @POST("/api/v3/td/captcha/verify")
    Call<JsonObjectHolder<Object>> v3TdCaptchaVerify( @Body RequestBody requestBody);

    @POST("/api/v3/recommend/ownapp/app")
    Call<JsonObjectHolder<RecommendApp>> recommendOwnappApp( @Body RequestBody requestBody);

    @POST("/api/v3/recommend/ownapp/track")
    Call<JsonObjectHolder<Object>> recommendOwnappTrack( @Body RequestBody requestBody);

    @POST("/api/v3/recommend/ownapp/reward")
    Call<JsonObjectHolder<RecommendReward>> recommendOwnappReward( @Body RequestBody requestBody);

    /**
     * Expects a multipart form body; TGClient.uploadPhoto puts the image in a part named file.
     */
    @POST("/api/file/upload")
    Call<JsonObjectHolder<Photo>> fileUpload( @Body RequestBody requestBody);
}
