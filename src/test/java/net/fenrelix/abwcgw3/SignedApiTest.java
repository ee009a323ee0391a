/*
 * Drives TGClient and HeaderInterceptor against the shared test backend. It checks request
 * signing, the clock offset and session key from login, error mapping, and the JSON bodies that
 * the tracking and upload calls send. Results reach the tests through callbacks from cb, which
 * store a value or a failure string under a key in got; await then polls until every named key is
 * present. MessageEvent posts from the default EventBus are kept as code=data strings in events,
 * with registration before each test and removal after it. Tests that need a token call login
 * first.
 */
package net.fenrelix.abwcgw3;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fenrelix.answer.model.Configs;
import net.fenrelix.answer.model.MessageEvent;
import net.fenrelix.luckycalendar.api.ILuckApi;
import net.fenrelix.luckycalendar.api.TGClient;
import net.fenrelix.luckycalendar.api.interceptor.HeaderInterceptor;
import net.fenrelix.luckycalendar.api.model.IDataBack;
import net.fenrelix.luckycalendar.api.model.JsonObjectHolder;
import net.fenrelix.luckycalendar.app.DataHelper;
import net.fenrelix.luckycalendar.model.Photo;
import net.fenrelix.luckycalendar.model.User;

import okhttp3.*;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SignedApiTest extends AppTest {
    /**
     * Concurrent collections are used because callbacks and event posts can run off the test
     * thread.
     */
    final Map<String, Object> got = new ConcurrentHashMap<>();
    final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unlisten() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent<?> e) {
        events.add(e.getCode() + "=" + e.getData());
    }

    <T> IDataBack<T> cb(String key) {
        return new IDataBack<T>() {
            // ConcurrentHashMap rejects null values, so a null result is recorded as the text
            // null. Failures are recorded as fail, code and message joined by spaces, which is the
            // form every assertion below compares against.
            public void onSuccess(T data) { got.put(key, data == null ? "null" : data); }
            public void onFailure(Throwable t, int code, String msg) { got.put(key, "fail " + code + " " + msg); }
        };
    }

    void await(String... keys) {
        // Polls for up to 10 seconds until every key has a result, and fails if any key is still
        // missing.
        assertTrue(runner.run(() -> got.keySet().containsAll(Arrays.asList(keys)), 10000));
    }

    User login() {
        TGClient.userLogin(cb("login"));
        await("login");
        User user = (User) got.get("login");
        DataHelper.saveToken(user.getToken()); // as SplashActivity does
        return user;
    }

    static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
    }

    /**
     * Returns the most recent JSON body the backend recorded for the path, or null if none was
     * recorded.
     */
    static JsonObject last(String path) {
        List<JsonObject> list = backend.tracks(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Test
    public void loginKeepsOffsetAndSkeyThenTheBackendChecksTheSign() {
        // Seeds a large offset, so the check after login proves that xTime was overwritten, not
        // merely left at zero.
        DataHelper.xTime = 5000;
        User user = login();
        assertFalse(DataHelper.sKey.isEmpty());
        assertEquals(user.getSkey(), DataHelper.sKey);
        assertTrue(Math.abs(DataHelper.xTime) <= 2); // server clock is ours: offset ~0 replaces 5000

        // A call signed with the stored key. Besides its result, it is expected to post exactly
        // one event, code 1000001 with data captcha.
        TGClient.v3TdCaptchaVerify("login", "tk", cb("td"));
        await("td");
        assertEquals("{scene=login}", String.valueOf(got.get("td")));
        assertEquals(Collections.singletonList("1000001=captcha"), events);

        // Same call, body changed after HeaderInterceptor signed it (same length): refused.
        OkHttpClient tamper = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor())
                .addNetworkInterceptor(c -> c.proceed(c.request().newBuilder()
                        .post(json("{\"scene\":\"login\",\"validate_token\":\"tx\"}")).build())).build();
        // Retrofit over the tampering client, bypassing TGClient. The replacement body goes out
        // with headers computed for the original body, and the backend must answer 401 with its
        // signature message.
        ILuckApi api = new Retrofit.Builder().baseUrl(backend.getUrl()).client(tamper)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ILuckApi.class);
        api.v3TdCaptchaVerify(json("{\"scene\":\"login\",\"validate_token\":\"tk\"}")).enqueue(cb("forged"));
        await("forged");
        assertEquals("fail 401 签名错误", got.get("forged"));

        // An unknown config name is expected to fail with code 404 and a message that includes the
        // name.
        TGClient.configGet("no_such_config", cb("config"));
        await("config");
        assertEquals("fail 404 配置不存在: no_such_config", got.get("config"));
    }

    @Test
    public void extFieldsPostEventsAlsoOnFailure() {
        // The response has code 500 but still carries ext fields. Each field is expected to post
        // its own event in order, refresh_td as 1000001 through user_chk as 1000004, and
        // refresh_aliyun is also stored in DataHelper. The callback itself reports fail 500 busy.
        JsonObjectHolder<Configs> holder = new Gson().fromJson("{\"code\":500,\"msg\":\"busy\",\"ext\":{\"refresh_td\":\"t\","
                + "\"refresh_aliyun\":\"a\",\"get_own_app\":\"own9\",\"user_chk\":\"1\"}}",
                new TypeToken<JsonObjectHolder<Configs>>() {}.getType());
        IDataBack<Configs> back = cb("ext");
        // Calls the callback's onResponse directly with a built response, so no request is sent.
        // userStatus() only supplies the Call argument.
        back.onResponse(TGClient.getLuckApi().userStatus(), retrofit2.Response.success(holder));
        assertEquals("fail 500 busy", got.get("ext"));
        assertEquals(Arrays.asList("1000001=t", "1000002=a", "1000003=own9", "1000004=1"), events);
        assertEquals("a", DataHelper.refreshAliyun);
    }

    @Test
    public void deadOrFailingServerGivesCode103() throws Exception {
        // An unreachable URL and a server that answers 503 both end as code 103, but with
        // different messages. The unreachable case gets the same unknown-error text that a plain
        // IOException maps to below.
        callsTo(deadUrl(), () -> TGClient.userStatus(cb("dead")));
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A length of -1 sends the headers with no body, and close ends the exchange, so the
        // client sees the 503 at once.
        busy.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
        busy.start();
        try {
            callsTo("http://127.0.0.1:" + busy.getAddress().getPort(), () -> TGClient.userStatus(cb("busy")));
            await("dead", "busy");
        } finally {
            // Stops the server at once, even when the await failed, so the port is freed.
            busy.stop(0);
        }
        assertEquals("fail 103 未知错误", got.get("dead"));
        assertEquals("fail 103 服务器处理请求出错", got.get("busy"));
    }

    @Test
    public void signCoversSortedNonEmptyPrimitivesAndSkipsFormAndMultipart() throws Exception {
        List<Request> seen = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor())
                .addNetworkInterceptor(c -> { seen.add(c.request()); return c.proceed(c.request()); }).build();
        // A fixed key, k9, and offset, 1000, make the expected sign computable in the test.
        DataHelper.sKey = "k9";
        DataHelper.xTime = 1000;
        // Only the JSON body should be signed. Its string and primitive fields with non-empty
        // values are sorted by key, so b, a and e give a=1&b=2&e=true. Empty c, object n, array l
        // and null z are left out. The form and multipart bodies get no sign or timestamp, but
        // they still get the app id.
        RequestBody[] bodies = {json("{\"b\":\"2\",\"a\":1,\"c\":\"\",\"n\":{\"x\":\"1\"},\"l\":[1],\"z\":null,\"e\":true}"),
                new FormBody.Builder().add("a", "1").build(),
                new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("a", "1").build()};
        for (RequestBody body : bodies) {
            // Each call goes to an unhandled path. Only the headers seen by the network
            // interceptor matter, so each response is closed unread.
            client.newCall(new Request.Builder().url(backend.getUrl() + "/nowhere").post(body).build()).execute().close();
        }
        String ts = seen.get(0).header("x-timestamp");
        // The timestamp is in seconds, shifted by the 1000-second offset. Two seconds of slack
        // cover the time between sending and this check.
        assertTrue(Math.abs(Long.parseLong(ts) - System.currentTimeMillis() / 1000 - 1000) <= 2);
        // The expected sign is the MD5 of the sorted pairs, then the timestamp, then the key, all
        // joined by &, written as 32 lower-case hex digits.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("a=1&b=2&e=true&" + ts + "&k9").getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), seen.get(0).header("x-sign"));
        for (Request unsigned : seen.subList(1, 3)) {
            assertNull(unsigned.header("x-sign"));
            assertNull(unsigned.header("x-timestamp"));
            assertNotNull(unsigned.header("x-app-id"));
        }
    }

    static String http(int code) {
        // Builds a bare OkHttp response whose message is m followed by the code, then wraps it in
        // an HttpException. It uses success for 2xx and error otherwise, because Retrofit refuses
        // the other pairings. It returns what exceptionHandler makes of the exception.
        okhttp3.Response raw = new okhttp3.Response.Builder().code(code).message("m" + code).protocol(Protocol.HTTP_1_1)
                .request(new Request.Builder().url("http://h/").build()).build();
        return IDataBack.exceptionHandler(new HttpException(code / 100 == 2 ? retrofit2.Response.success(null, raw)
                : retrofit2.Response.error(ResponseBody.create(null, ""), raw)));
    }

    @Test
    public void exceptionHandlerMapsErrorsToMessages() {
        // Each range is checked at both ends: 500 and 599, 400 and 499, and 201 and 399. Codes 200
        // and 600 fall outside every range, so the raw messages m200 and m600 come back.
        for (int code : new int[]{500, 599}) assertEquals("服务器处理请求出错", http(code));
        for (int code : new int[]{400, 499}) assertEquals("服务器无法处理请求", http(code));
        for (int code : new int[]{201, 399}) assertEquals("请求被重定向到其他页面：<399", http(code));
        assertEquals("m200", http(200));
        assertEquals("m600", http(600));
        // Exceptions that are not HTTP errors map by type. Parse and JSON errors share one text, a
        // NullPointerException gets its own, and a plain IOException falls to the unknown-error
        // text.
        assertEquals("网络不可用", IDataBack.exceptionHandler(new UnknownHostException()));
        assertEquals("请求网络超时", IDataBack.exceptionHandler(new SocketTimeoutException()));
        assertEquals("数据解析错误", IDataBack.exceptionHandler(new ParseException("x", 0)));
        assertEquals("数据解析错误", IDataBack.exceptionHandler(new JSONException("x")));
        assertEquals("请求失败", IDataBack.exceptionHandler(new NullPointerException()));
        assertEquals("未知错误", IDataBack.exceptionHandler(new IOException()));
    }

    @Test
    public void otherCallsReachTheBackendWithTheBodiesTheyBuild() throws Exception {
        // Logs in first, so the calls carry a token and a signature that the backend accepts.
        login();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        byte[] bytes = {1, 2, 3, (byte) 200};
        Files.write(photo.toPath(), bytes);
        // The six calls are started together and awaited as a group. Each check below reads the
        // last body recorded for its path.
        TGClient.adDone("s1", "", null, Collections.singletonMap("k", "v"), cb("ad"));
        TGClient.trackAd("p1", "rv", null, "show", "topon", 7, cb("trackAd"));
        TGClient.trackReport("page_x", Collections.singletonMap("k", 1), cb("report"));
        TGClient.recommendOwnappTrack(null, "reject", cb("own"));
        TGClient.configGet("app_check_list", cb("config"));
        TGClient.uploadPhoto(photo, cb("photo"));
        await("ad", "trackAd", "report", "own", "config", "photo");

        // adDone is expected to send ad_type and ad_platform as video. The empty and null
        // arguments produce no fields, and the map goes into ad_info as a JSON string.
        assertEquals(JsonParser.parseString("{\"ad_type\":\"video\",\"ad_scene\":\"s1\",\"ad_platform\":\"video\","
                + "\"ad_info\":\"{\\\"k\\\":\\\"v\\\"}\"}"), last("/api/v1/ad/done"));
        assertEquals("s1", ((JsonObject) got.get("ad")).get("ad_scene").getAsString());
        // The null slot becomes default, and the number 7 is sent as the string 7.
        assertEquals(JsonParser.parseString("{\"ad_placement_id\":\"p1\",\"ad_type\":\"rv\",\"ad_slot\":\"default\","
                + "\"ad_action\":\"show\",\"ad_platform\":\"topon\",\"ad_info\":\"7\"}"), last("/api/v1/track/ad"));
        assertEquals(JsonParser.parseString("{\"event\":\"page_x\",\"data\":\"{\\\"k\\\":1}\"}"), last("/api/v1/track/report"));
        // A null aid is sent as an empty string, and the backend answers 404 for an unknown app.
        assertEquals(JsonParser.parseString("{\"aid\":\"\",\"action\":\"reject\"}"), last("/api/v3/recommend/ownapp/track"));
        assertEquals("fail 404 应用不存在", got.get("own"));
        // A known config name is expected to return a non-empty list.
        assertTrue(((JsonObject) got.get("config")).getAsJsonArray("list").size() > 0);
        String url = ((Photo) got.get("photo")).url;
        // Fetches the returned URL to check that the uploaded bytes come back unchanged, including
        // the byte 200, which is above 127.
        try (okhttp3.Response file = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(bytes, file.body().bytes());
        }
    }
}
