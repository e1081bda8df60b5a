/**
 * Stand-in for the app's own backend (not available here): a small HTTP server on this machine that serves every
 * endpoint of http/ApiService.kt with the JSON shapes of the bean/ classes, from in-memory state.
 * Answers are BaseBean {code, msg, data}: 2000 on success, 401 for a missing or unknown tv-token.
 * Every request is recorded (method, path, headers, body) so its sender can be checked.
 * Run alone: {@code mvn -B -q compile exec:java -Dexec.mainClass=backend.MzhdBackend -Dbackend.port=8080}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class MzhdBackend {
    /** The setting RetrofitHelper reads for its base URL. */
    public static final String BASE_URL_PROPERTY = "mzhd.base.url";
    static final int NEWCOMER_POINT = 3000;

    public static class User {
        public final String userId, openid, unionid;
        public String nickname = "", avatar = "", shareUid = "", volId = "", traceId = "";
        public int point, newcomer = 1, gender;
        public boolean doubled;
        public final Set<String> unlocked = new LinkedHashSet<>();
        public long watchedSeconds;

        User(String userId, String openid, String unionid) {
            this.userId = userId;
            this.openid = openid;
            this.unionid = unionid;
        }
    }

    public static class Request {
        public final String method, path, body;
        public final Map<String, String> headers;

        Request(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    /** The init config the app asks for (InitConfigInfo fields). */
    public final Map<String, Object> config = new LinkedHashMap<>();
    public final Map<String, User> usersByToken = new LinkedHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Likes ("zan") per drama: the user ids that like it. */
    public final Map<String, Set<String>> zans = new HashMap<>();
    /** While set, every request fails with HTTP 503, as an unreachable backend fails for the app. */
    public volatile boolean failing;
    private final Map<String, User> usersByUnion = new HashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer server;
    private int nextUserId = 10001;

    public MzhdBackend(int port) throws IOException {
        config.put("newcomer", "1");
        config.put("welfare", "1");
        config.put("drama_draw_interval", 3);
        config.put("drama_banner_interval", 120);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a backend on a free port and points the app's RetrofitHelper at it. */
    public static MzhdBackend startForApp() throws IOException {
        MzhdBackend backend = new MzhdBackend(0);
        System.setProperty(BASE_URL_PROPERTY, backend.url());
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The recorded requests to one path. */
    public List<Request> requestsTo(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) if (r.path.equals(path)) list.add(r);
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
        String path = ex.getRequestURI().getPath();
        requests.add(new Request(ex.getRequestMethod(), path, headers, body));
        if (failing) {
            ex.sendResponseHeaders(503, -1);
            ex.close();
            return;
        }
        Object answer;
        synchronized (this) {
            answer = answer(ex.getRequestMethod(), path, headers.get("tv-token"), params(body));
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(String method, String path, String token, JsonObject p) {
        if (path.equals("/api/open/serve/init")) return ok(config);
        if (path.equals("/api/user/login/wechat")) return login(p);
        User user = token == null ? null : usersByToken.get(token);
        if (user == null) return bean(401, "登录已失效，请重新登录", null);
        switch (path) {
            case "/api/user/info/mine":
                return ok(userInfo(user));
            case "/api/user/device/android":
            case "/api/ad/report/detail":
            case "/api/ad/report/ecpm":
                return ok(keyData(user, ""));
            case "/api/tv/report/view":
                if (p.has("located")) user.watchedSeconds += p.get("located").getAsLong();
                return ok(null);
            case "/api/tv/video/unlock":
                user.unlocked.add(str(p, "item_id"));
                return ok(null);
            case "/api/tv/video/zan":
                return zan(user, p);
            case "/api/ad/reward/newcomer":
                return newcomer(user, p);
            default:
                return bean(404, "没有这个接口：" + method + " " + path, null);
        }
    }

    private Object login(JsonObject p) {
        String openid = str(p, "openid"), unionid = str(p, "unionid");
        if (openid.isEmpty()) return bean(4001, "缺少openid", null);
        String key = unionid.isEmpty() ? openid : unionid;
        User user = usersByUnion.get(key);
        if (user == null) {
            user = new User(String.valueOf(nextUserId++), openid, unionid);
            user.shareUid = str(p, "share_uid");
            usersByUnion.put(key, user);
        }
        user.nickname = str(p, "nickname");
        user.avatar = str(p, "avatar");
        user.volId = str(p, "vol_id");
        String gender = str(p, "gender"); // Umeng's WeChat profile gives "男" / "女"
        user.gender = gender.equals("男") || gender.equals("1") ? 1 : gender.equals("女") || gender.equals("2") ? 2 : 0;
        usersByToken.values().remove(user);
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        Map<String, Object> data = keyData(user, "");
        data.put("token", token);
        return ok(data);
    }

    private Object zan(User user, JsonObject p) {
        String id = str(p, "item_id");
        Set<String> likers = zans.computeIfAbsent(id, k -> new LinkedHashSet<>());
        if (p.has("state") && p.get("state").getAsInt() == 1) likers.add(user.userId);
        else likers.remove(user.userId);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("item_id", Long.parseLong(id));
        info.put("platform", str(p, "platform"));
        info.put("praised", likers.contains(user.userId) ? 1 : 0);
        info.put("praise_num", String.valueOf(likers.size()));
        return ok(info);
    }

    private Object newcomer(User user, JsonObject p) {
        boolean isDouble = p.has("double") && p.get("double").getAsBoolean();
        if (!isDouble) {
            if (user.newcomer == 0) return bean(4002, "新人奖励已领取", null);
            user.newcomer = 0;
            user.point += NEWCOMER_POINT;
            user.traceId = String.valueOf(System.nanoTime() % 1000000000L);
            return ok(keyData(user, user.traceId));
        }
        if (user.newcomer != 0 || user.doubled || !str(p, "trace_id").equals(user.traceId))
            return bean(4003, "不能翻倍领取", null);
        user.doubled = true;
        user.point += NEWCOMER_POINT;
        return ok(keyData(user, user.traceId));
    }

    private Map<String, Object> keyData(User user, String traceId) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", "");
        data.put("point", user.point);
        data.put("trace_id", traceId);
        return data;
    }

    private Map<String, Object> userInfo(User u) {
        Map<String, Object> alipay = new LinkedHashMap<>();
        alipay.put("alipay_account", "");
        alipay.put("alipay_status", 0);
        alipay.put("real_name", "");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ad_income_point", 0);
        info.put("alipay_info", alipay);
        info.put("avatar", u.avatar);
        info.put("income_point", u.point);
        info.put("nickname", u.nickname);
        info.put("point", u.point);
        info.put("reg_time", 0);
        info.put("score", 0);
        info.put("share_num", 0);
        info.put("share_uid", u.shareUid);
        info.put("user_id", u.userId);
        info.put("uuid", u.unionid.isEmpty() ? u.openid : u.unionid);
        info.put("valid_income", 0);
        info.put("valid_point", u.point);
        info.put("vip", 0);
        info.put("vip_income_point", 0);
        info.put("vip_time", 0);
        info.put("waite_valid_income", 0);
        info.put("newcomer", u.newcomer);
        return info;
    }

    private static JsonObject params(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : "";
    }

    private static Map<String, Object> ok(Object data) {
        return bean(2000, "ok", data);
    }

    private static Map<String, Object> bean(int code, String msg, Object data) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("code", code);
        bean.put("msg", msg);
        bean.put("data", data);
        return bean;
    }

    public static void main(String[] args) throws IOException {
        MzhdBackend backend = new MzhdBackend(Integer.getInteger("backend.port", 8080));
        System.out.println("backend stand-in listening on " + backend.url() + " (run the app with -D" + BASE_URL_PROPERTY + "=" + backend.url() + ")");
    }
}
