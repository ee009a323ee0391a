/*
 * Retrofit callback that unwraps a JsonObjectHolder and reduces every outcome to two abstract
 * hooks: onSuccess with the data when the body's code is 200, or the three-argument onFailure with
 * a code and a message. Transport errors and bodyless responses go through the Call-based
 * onFailure, which turns the throwable into a fixed message via exceptionHandler. After a parsed
 * body is dispatched, its ext block becomes EventBus messages.
 */
package net.fenrelix.luckycalendar.api.model;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.luckycalendar.app.DataHelper;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class IDataBack<T> implements Callback<JsonObjectHolder<T>> {

    @Override
    public void onResponse(@NotNull Call<JsonObjectHolder<T>> call, @NotNull Response<JsonObjectHolder<T>> response) {
        // A non-2xx status comes with no body: it fails as a transport error, mapped by its status.
        if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
        }
        // Success depends on the code inside the body, not the HTTP status; any other code goes to
        // onFailure unchanged, together with the body's msg.
        if (response.body().getCode() == 200) {
            onSuccess(response.body().getData());
        } else {
            LogUtils.e("Api Err", "Http Code: " + response.code() + ", Api Code: " + response.body().getCode() + ", " + call.request().url());
            onFailure(new Exception(response.body().getMsg()), response.body().getCode(), response.body().getMsg());
        }
        // Ext handling runs after the success or failure hook and for both outcomes, so subclasses
        // see the result before these events are posted.
        if (response.body().getExt() != null) {
            ExtInfo ext = response.body().getExt();
            LogUtils.d("Api Ext", call.request().url(), GsonUtils.toJson(ext));
            if (!TextUtils.isEmpty(ext.refresh_td)) {
                EventBus.getDefault().post(new MessageEvent<>(1000001, ext.refresh_td));
            }
            if (!TextUtils.isEmpty(ext.refresh_aliyun)) {
                EventBus.getDefault().post(new MessageEvent<>(1000002, ext.refresh_aliyun));
                // Besides being posted, the value is kept in DataHelper.refreshAliyun.
                DataHelper.refreshAliyun = ext.refresh_aliyun;
            }
            if (!TextUtils.isEmpty(ext.get_own_app)) {
                EventBus.getDefault().post(new MessageEvent<>(1000003, ext.get_own_app));
            }
            // The value must equal "1", ignoring case; any other value, including null, posts
            // nothing.
            if ("1".equalsIgnoreCase(ext.user_chk)) {
                EventBus.getDefault().post(new MessageEvent<>(1000004, 1));
            }
        }
    }

    @Override
    public void onFailure(@NotNull Call<JsonObjectHolder<T>> call, @NotNull Throwable t) {
        LogUtils.e("Api Err", t.getMessage() + ", " + call.request().url());
        // Every transport failure reaches subclasses with the fixed code 103, not the HTTP status.
        onFailure(t, 103, exceptionHandler(t));
    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(Throwable throwable, int code, String message);

    /**
     * The order of the checks picks the message; an unlisted type falls through to the generic
     * unknown-error text.
     */
    public static String exceptionHandler(Throwable throwable) {
        if (throwable instanceof HttpException) {
            return convertStatusCode((HttpException) throwable);
        } else if (throwable instanceof UnknownHostException) {
            return "网络不可用";
        } else if (throwable instanceof SocketTimeoutException) {
            return "请求网络超时";
        } else if (throwable instanceof ParseException) {
            return "数据解析错误";
        } else if (throwable instanceof JSONException) {
            return "数据解析错误";
        } else if (throwable instanceof NullPointerException) {
            return "请求失败";
        } else {
            return "未知错误";
        }
    }

    private static String convertStatusCode(HttpException httpException) {
        String msg;
        // 500–599 and 400–499 each get their own fixed message and 201–399 a third; anything else,
        // such as 200 or 600, falls back to the exception's own message.
        if (httpException.code() >= 500 && httpException.code() < 600) {
            msg = "服务器处理请求出错";
        } else if (httpException.code() >= 400 && httpException.code() < 500) {
            msg = "服务器无法处理请求";
        } else if (httpException.code() >= 201 && httpException.code() < 400) {
            msg = "请求被重定向到其他页面：<399";
        } else {
            msg = httpException.message();
        }
        return msg;
    }
}
