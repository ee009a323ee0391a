/*
 * Serves an HTTP API on the loopback address at a system-chosen port, keeping users, sessions,
 * captchas, tracked bodies and files in memory; /files/, /qr/ and /img/ paths return stored bytes
 * or generated PNGs, while other paths go through the route map. For JSON requests, dispatch finds
 * the session by x-token, then requires x-sign to equal the MD5 of the sorted non-empty primitive
 * fields as key=value&, the x-timestamp and the skey (login also accepts an empty skey); multipart
 * bodies skip that check. Request handling and the public setters and readers share one lock, so
 * state can be changed or read between requests.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for a game's backend server (not rebuilt): answers every path of ILuckApi on
 * 127.0.0.1 from in-memory state, with the {code, msg, data, ext} envelope (code 200 = ok).
 * JSON requests must carry the x-sign the app's HeaderInterceptor computes; users are known by
 * the x-token issued at login. Also serves generated PNGs (/qr/, /img/) and stored files (/files/).
 */
public class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String LOGIN = "/api/v1/user/login";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private HttpServer server;
    private int port;
    private final Random random = new Random();
    private final Map<String, Api> routes = new HashMap<>();

    // ---- state ----
    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, User> usersByInviteCode = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Object> config = new LinkedHashMap<>();
    private List<String> checkList = new ArrayList<>(Arrays.asList("com.example.autoclicker", "com.example.gamespeeder"));
    private JsonArray scenes = new JsonArray();
    private int sceneVersion = 1;
    private final Map<String, List<JsonObject>> tracks = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();     // uid|scene -> code
    private final Map<String, String> lastCaptcha = new HashMap<>();  // scene -> last issued code
    private final Set<String> usedWxCodes = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String latestVersion = "1.0.0";
    private OwnApp app;
    private int nextUid = 100001;
    private int nextFile = 1;
    private int nextAid = 1;

    private static class User {
        String uid, skey, nickname, avatar, inviteCode, invitedBy, wxCode, blackBox, aliyunToken;
        int riskLevel = 1;
        boolean bindWx, tdPassed;
        JsonObject apps = new JsonObject();
        final Set<String> ownAppsSent = new HashSet<>(), downloaded = new HashSet<>(), rewarded = new HashSet<>();
    }

    private static class Session {
        User user;
        String token;
    }

    private static class OwnApp {
        String aid, name, pkg;
        double maxReward;
    }

    /** One API request: exchange, parsed JSON body (empty for multipart), raw bytes, session. */
    private static class Req {
        HttpExchange ex;
        String path;
        JsonObject body;
        byte[] raw;
        Session session;

        User user() {
            return session.user;
        }
    }

    private interface Api {
        JsonObject handle(Req r);
    }

    public BackendServer() {
        config.put("aIsAudit", 0);
        config.put("aShareMode", 1);
        config.put("aSplashMinMs", 30000);
        config.put("aNativeShowBig", 1);
        config.put("aNativeShowSmall", 1);
        setRecommendApp("net.fenrelix.partnerapp");

        routes.put(LOGIN, this::login);
        routes.put("/api/v1/user/profile", auth(r -> ok(userJson(r.session))));
        routes.put("/api/v1/user/status", r -> ok(GSON.toJsonTree(config)));
        routes.put("/api/v1/user/edit", auth(this::edit));
        routes.put("/api/wechat/appauth", auth(this::wechat));
        routes.put("/api/pkg/version/check", this::versionCheck);
        routes.put("/api/config/get", r -> "app_check_list".equals(str(r.body, "code")) ? ok(obj("list", checkList))
                : err(404, "配置不存在: " + str(r.body, "code")));
        routes.put("/api/v1/ad/done", this::track);
        routes.put("/api/v1/track/ad", this::track);
        routes.put("/api/v1/track/report", this::track);
        routes.put("/api/v3/user/chk", auth(this::userChk));
        routes.put("/api/v1/user/scene/config", r -> ok(obj("version", sceneVersion, "scenes", scenes.deepCopy())));
        routes.put("/api/v3/invite/myinfo", auth(r -> ok(userJson(r.session))));
        routes.put("/api/v3/invite/bind", auth(this::inviteBind));
        routes.put("/api/v3/device/sync/blackbox", auth(r -> deviceSync(r, "1")));
        routes.put("/api/v5/device/sync/token", auth(r -> deviceSync(r, "2")));
        routes.put("/api/captcha/get", auth(this::captchaGet));
        routes.put("/api/captcha/verify", auth(this::captchaVerify));
        routes.put("/api/v3/td/captcha/verify", auth(this::tdVerify));
        routes.put("/api/v3/recommend/ownapp/app", auth(this::ownApp));
        routes.put("/api/v3/recommend/ownapp/track", auth(this::ownAppTrack));
        routes.put("/api/v3/recommend/ownapp/reward", auth(this::ownAppReward));
        routes.put("/api/file/upload", auth(this::upload));
    }

    // ---- public control ----

    /** Starts on 127.0.0.1 at a free port and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        System.out.println("[backend] listening on " + getUrl());
        return port;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        if (server != null) server.stop(0);
        System.out.println("[backend] stopped");
    }

    /** Sets one key of the config /api/v1/user/status returns (a field name of Configs). */
    public synchronized void setConfig(String key, Object value) {
        config.put(key, value);
    }

    /** Sets the package list config "app_check_list" returns. */
    public synchronized void setCheckList(List<String> packages) {
        checkList = new ArrayList<>(packages);
    }

    /** Replaces the scene config; its version goes up by one. */
    public synchronized void setScenes(JsonArray newScenes) {
        scenes = newScenes.deepCopy();
        sceneVersion++;
    }

    /** Sets the newest app version the version check reports. */
    public synchronized void setLatestVersion(String versionName) {
        latestVersion = versionName;
    }

    /** Sets the app to recommend (a new aid each time), or none with null. */
    public synchronized void setRecommendApp(String packageName) {
        if (packageName == null) {
            app = null;
            files.remove("app.apk");
            return;
        }
        app = new OwnApp();
        app.aid = "own" + nextAid++;
        app.pkg = packageName;
        app.name = "推荐应用" + app.aid.substring(3);
        app.maxReward = 0.3;
        files.put("app.apk", BackendFiles.apk(app.pkg, app.name));
    }

    /** Bodies received on a track path (ad/done, track/ad, track/report, ownapp/track). */
    public synchronized List<JsonObject> tracks(String path) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : tracks.getOrDefault(path, Collections.emptyList())) list.add(o.deepCopy());
        return list;
    }

    /** The last captcha code issued for a scene (any user), or null. */
    public synchronized String captchaCode(String scene) {
        return lastCaptcha.get(scene);
    }

    /** Runs the stand-in alone, for trying it with curl. */
    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        System.out.println("[backend] " + backend.getUrl() + "  (set -D" + "tg.net.url=" + backend.getUrl() + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/") || path.startsWith("/qr/") || path.startsWith("/img/")) {
                serveFile(ex, path);
                return;
            }
            Api api = routes.get(path);
            if (api == null) {
                System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " -> HTTP 404");
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req();
            r.ex = ex;
            r.path = path;
            r.raw = raw;
            JsonObject reply = dispatch(r, api);
            System.out.println("[backend] " + ex.getRequestMethod() + " " + path
                    + " uid=" + (r.session == null ? "-" : r.session.user.uid) + " x-uid=" + header(ex, "x-uid")
                    + " -> " + reply.get("code") + " " + reply.get("msg").getAsString());
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject dispatch(Req r, Api api) {
        String token = header(r.ex, "x-token");
        if (token != null && token.startsWith("Bearer ")) token = token.substring(7).trim();
        r.session = token == null ? null : sessions.get(token);
        String contentType = header(r.ex, "Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            r.body = new JsonObject();
            return api.handle(r);
        }
        String text = new String(r.raw, StandardCharsets.UTF_8);
        try {
            r.body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(400, "参数错误", null, null);
        }
        Collection<String> skeys;
        if (LOGIN.equals(r.path)) {
            // The client signs a login with no skey yet, or with the one this device's user was given.
            User known = usersByDevice.get(deviceKey(r.ex));
            skeys = known == null ? Collections.singleton("") : Arrays.asList("", known.skey);
        } else {
            skeys = Collections.singleton(r.session == null ? "" : r.session.user.skey);
        }
        if (!signOk(r, skeys)) return reply(401, "签名错误", null, null);
        return api.handle(r);
    }

    /** Same text as HeaderInterceptor signs: sorted non-empty primitives, timestamp, skey. */
    private boolean signOk(Req r, Collection<String> skeys) {
        String sign = header(r.ex, "x-sign");
        String timestamp = header(r.ex, "x-timestamp");
        if (sign == null || timestamp == null) return false;
        StringBuilder params = new StringBuilder();
        TreeMap<String, JsonElement> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : r.body.entrySet()) sorted.put(e.getKey(), e.getValue());
        for (Map.Entry<String, JsonElement> e : sorted.entrySet()) {
            if (!e.getValue().isJsonPrimitive()) continue;
            String value = e.getValue().getAsString();
            if (!value.isEmpty()) params.append(e.getKey()).append('=').append(value).append('&');
        }
        params.append(timestamp).append('&');
        for (String skey : skeys) {
            if (BackendFiles.md5(params + skey).equals(sign)) return true;
        }
        return false;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        byte[] data = null;
        if (path.startsWith("/files/")) {
            data = files.get(name);
        } else if (path.startsWith("/qr/")) {
            if (usersByInviteCode.containsKey(name.replace(".png", ""))) data = BackendFiles.squarePng(path, 200);
        } else if (name.endsWith(".png")) {
            data = BackendFiles.squarePng(path, 96);
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " -> HTTP " + (data == null ? 404 : 200));
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
    }

    // ---- envelope and helpers ----

    private static JsonObject reply(int code, String msg, JsonElement data, JsonObject ext) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data); // no data: left out, as Gson cannot read null into JsonObject
        o.add("ext", ext == null ? new JsonObject() : ext);
        return o;
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return reply(200, "ok", data, null);
    }

    private static JsonObject err(int code, String msg) {
        return reply(code, msg, null, null);
    }

    private static Api auth(Api api) {
        return r -> r.session == null ? err(401, "未登录") : api.handle(r);
    }

    private static String header(HttpExchange ex, String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** Field as text; null when missing or JSON null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String deviceKey(HttpExchange ex) {
        for (String h : new String[]{"x-open-udid", "x-device-id", "x-android-id"}) {
            if (!empty(header(ex, h))) return h + ":" + header(ex, h);
        }
        return null;
    }

    private String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    private JsonObject userJson(Session s) {
        User u = s.user;
        return obj("uid", u.uid, "token", s.token, "skey", u.skey, "timestamp", now(),
                "nickname", u.nickname, "avatar", u.avatar, "invite_qrcode", getUrl() + "/qr/" + u.inviteCode + ".png",
                "risk_level", u.riskLevel, "bind_wx", u.bindWx ? 1 : 0, "invite_code", u.inviteCode);
    }

    private void record(Req r) {
        tracks.computeIfAbsent(r.path, p -> new ArrayList<>()).add(r.body.deepCopy());
    }

    // ---- user ----

    private JsonObject login(Req r) {
        String device = deviceKey(r.ex);
        if (device == null) return err(400, "缺少设备标识");
        User u = usersByDevice.get(device);
        if (u == null) {
            u = new User();
            u.uid = String.valueOf(nextUid++);
            u.skey = randomHex(16);
            do {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 6; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                u.inviteCode = code.toString();
            } while (usersByInviteCode.containsKey(u.inviteCode));
            u.nickname = "用户" + u.uid;
            u.avatar = getUrl() + "/img/avatar_" + u.uid + ".png";
            usersByDevice.put(device, u);
            usersByInviteCode.put(u.inviteCode, u);
        }
        Session s = new Session();
        s.user = u;
        s.token = randomHex(32);
        sessions.put(s.token, s);
        return ok(userJson(s));
    }

    private JsonObject edit(Req r) {
        String nickname = str(r.body, "nickname"), avatar = str(r.body, "avatar");
        if (empty(nickname) && empty(avatar)) return err(400, "没有可修改的内容");
        if (!empty(nickname)) r.user().nickname = nickname;
        if (!empty(avatar)) r.user().avatar = avatar;
        return ok(userJson(r.session));
    }

    private JsonObject wechat(Req r) {
        String code = str(r.body, "code");
        if (empty(code)) return err(400, "缺少授权码");
        if (!usedWxCodes.add(code)) return err(400, "授权码已使用");
        User u = r.user();
        String hash = BackendFiles.md5(code);
        u.wxCode = code;
        u.bindWx = true;
        u.nickname = "微信用户" + hash.substring(0, 6);
        u.avatar = getUrl() + "/img/wx_" + hash.substring(0, 8) + ".png";
        return ok(userJson(r.session));
    }

    private static int[] versionParts(String v) {
        int[] parts = new int[3];
        String[] split = v == null ? new String[0] : v.split("\\.");
        for (int i = 0; i < 3 && i < split.length; i++) {
            String digits = split[i].replaceAll("\\D", "");
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
        return parts;
    }

    private JsonObject versionCheck(Req r) {
        String current = header(r.ex, "x-app-version");
        int[] latest = versionParts(latestVersion), have = versionParts(current);
        int cmp = 0;
        for (int i = 0; i < 3 && cmp == 0; i++) cmp = Integer.compare(have[i], latest[i]);
        return ok(obj("version_name", latestVersion, "version_code", latest[0] * 10000 + latest[1] * 100 + latest[2],
                "current_version", current, "need_update", cmp < 0 ? 1 : 0));
    }

    private JsonObject track(Req r) {
        record(r);
        if (!r.path.endsWith("/ad/done")) return ok(new JsonObject());
        String scene = str(r.body, "ad_scene");
        int times = 0;
        for (JsonObject o : tracks.get(r.path)) if (String.valueOf(scene).equals(str(o, "ad_scene"))) times++;
        return ok(obj("ad_scene", scene, "times", times));
    }

    // ---- risk ----

    private JsonObject userChk(Req r) {
        User u = r.user();
        List<String> running = new ArrayList<>(), installed = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : u.apps.entrySet()) {
            int status;
            try {
                status = e.getValue().getAsInt();
            } catch (RuntimeException ignored) {
                continue;
            }
            if (status == 2) running.add(e.getKey());
            else if (status == 1) installed.add(e.getKey());
        }
        JsonObject d = new JsonObject();
        if (!running.isEmpty() && !u.tdPassed) {
            u.riskLevel = 4;
            d.addProperty("r_a", "captcha");
        } else if (!running.isEmpty() || !installed.isEmpty()) {
            u.riskLevel = 3;
            d.addProperty("r_a", "notice");
            List<String> names = new ArrayList<>(running);
            names.addAll(installed);
            d.add("r_a_d", obj("title", "风险提示",
                    "content", "检测到设备上存在以下应用：" + String.join("、", names) + "，继续使用可能影响奖励发放。"));
        } else {
            u.riskLevel = 1;
            d.addProperty("r_a", "");
        }
        d.addProperty("r_l", u.riskLevel);
        d.addProperty("wf", u.invitedBy != null ? "invite" : "organic");
        d.addProperty("timestamp", now());
        JsonObject ext = new JsonObject();
        if (app != null && u.ownAppsSent.add(app.aid)) ext.addProperty("get_own_app", app.aid);
        return reply(200, "ok", d, ext);
    }

    private JsonObject deviceSync(Req r, String tokenType) {
        JsonObject b = r.body;
        User u = r.user();
        // Java string concatenation of the client: a missing value reads "null".
        String expected = BackendFiles.md5(str(b, "black_box") + str(b, "timestamp") + u.uid + str(b, "version"));
        if (!expected.equals(str(b, "sign"))) return err(400, "设备数据签名错误");
        if (!tokenType.equals(str(b, "token_type"))) return err(400, "token_type 不匹配");
        JsonObject d = new JsonObject(), ext = new JsonObject();
        if ("1".equals(tokenType)) {
            u.blackBox = str(b, "black_box");
            JsonElement apps = b.get("apps");
            u.apps = apps != null && apps.isJsonObject() ? apps.getAsJsonObject().deepCopy() : new JsonObject();
            if (u.aliyunToken == null) ext.addProperty("refresh_aliyun", "sync");
            d.addProperty("apps", u.apps.size());
        } else if (!empty(str(b, "black_box"))) {
            u.aliyunToken = str(b, "black_box");
        }
        return reply(200, "ok", d, ext);
    }

    private JsonObject tdVerify(Req r) {
        if (empty(str(r.body, "validate_token"))) return err(400, "验证失败");
        r.user().tdPassed = true;
        return reply(200, "ok", obj("scene", str(r.body, "scene")), obj("refresh_td", "captcha"));
    }

    // ---- invite ----

    private JsonObject inviteBind(Req r) {
        String code = str(r.body, "invite_code");
        User inviter = code == null ? null : usersByInviteCode.get(code);
        User u = r.user();
        if (inviter == null) return err(404, "邀请码不存在");
        if (inviter == u) return err(400, "不能绑定自己的邀请码");
        if (u.invitedBy != null) return err(409, "已绑定");
        u.invitedBy = inviter.uid;
        return reply(200, "ok", obj("invite_code", code, "inviter_uid", inviter.uid), obj("user_chk", "1"));
    }

    // ---- captcha ----

    private JsonObject captchaGet(Req r) {
        String scene = empty(str(r.body, "scene")) ? "" : str(r.body, "scene");
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(r.user().uid + "|" + scene, code);
        lastCaptcha.put(scene, code);
        String image = Base64.getEncoder().encodeToString(BackendFiles.digitsPng(code));
        return ok(obj("scene", scene, "image", "data:image/png;base64," + image));
    }

    private JsonObject captchaVerify(Req r) {
        String scene = empty(str(r.body, "scene")) ? "" : str(r.body, "scene");
        String expected = captchas.get(r.user().uid + "|" + scene);
        if (expected == null || !expected.equals(str(r.body, "value"))) return err(400, "验证码错误");
        captchas.remove(r.user().uid + "|" + scene);
        return ok(obj("scene", scene));
    }

    // ---- recommended app ----

    private JsonObject ownApp(Req r) {
        if (app == null) return err(404, "暂无推荐应用");
        return ok(obj("aid", app.aid, "app_name", app.name, "logo", getUrl() + "/img/logo_" + app.aid + ".png",
                "download_url", getUrl() + "/files/app.apk", "max_reward_yuan", app.maxReward, "package", app.pkg));
    }

    private JsonObject ownAppTrack(Req r) {
        record(r);
        String aid = str(r.body, "aid"), action = str(r.body, "action");
        if (app == null || !app.aid.equals(aid)) return err(404, "应用不存在");
        if (empty(action)) return err(400, "缺少 action");
        if ("download".equals(action)) r.user().downloaded.add(aid);
        return ok(obj("aid", aid, "action", action));
    }

    /** Pays max_reward_yuan once per user and app, after a "download" track. */
    private JsonObject ownAppReward(Req r) {
        User u = r.user();
        double reward = 0;
        if (app != null && u.downloaded.contains(app.aid) && u.rewarded.add(app.aid)) reward = app.maxReward;
        return ok(obj("reward_yuan", reward));
    }

    // ---- files ----

    private JsonObject upload(Req r) {
        String contentType = header(r.ex, "Content-Type");
        BackendFiles.Part part = contentType == null ? null : BackendFiles.multipart(contentType, r.raw, "file");
        if (part == null) return err(400, "缺少文件");
        String base = part.filename == null ? "file" : part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (nextFile++) + "_" + base;
        files.put(name, part.data);
        return ok(obj("url", getUrl() + "/files/" + name));
    }
}
