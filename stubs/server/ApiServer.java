// Stand-in for the app's HTTP API server, which can't be had (the class comment below says what it keeps and answers).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's HTTP API server, which can't be had. It runs in-process on a loopback
 * port, keeps its state in memory (accounts, notary offices, codes, evidence, groups, addresses,
 * relations, sub-accounts, balance, orders, messages) and computes every answer from the
 * requests, in the envelope that http/GsonConverterFactory reads:
 * {"returnCode":int, "message":String, "resultData":...}.
 * <p>
 * Codes that the real service sends by SMS or mail, and image codes, are kept here and read
 * through {@link #sentCode(String)} and {@link #imageCode(String)}: only tests and tries call them.
 * New accounts start with no balance; only {@link #credit(String, int)}, called by a test, adds one.
 * <p>
 * {@link #start()} points the app at it through the system property {@code app.baseUrl}.
 */
public class ApiServer {
    /** The notary office the build is pinned to (LoginActivity). */
    public static final String FIXED_ORG = "84b2668986da41b8a7183201f1a8fc83";

    private static ApiServer instance;

    final Gson gson = new Gson();
    final Random random = new Random();
    private final HttpServer http;
    private final String baseUrl;
    private final Map<String, Function<Request, Object>> routes = new HashMap<>();

    final Map<String, JsonObject> users = new ConcurrentHashMap<>();      // userId -> account
    final Map<String, String> passwords = new ConcurrentHashMap<>();      // userId -> encoded password
    final Map<String, String> codes = new ConcurrentHashMap<>();          // phone/email -> last code sent
    final Map<String, String> imageCodes = new ConcurrentHashMap<>();     // image key -> code
    final Map<String, JsonObject> orgs = new LinkedHashMap<>();           // orgId -> office
    final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>(); // table -> rows (evid, group, address...)
    final Map<String, byte[]> files = new ConcurrentHashMap<>();          // stored file key -> bytes

    /** A request: its path, and the query, form and multipart fields in one map. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        JsonObject user;

        Request(String path) {
            this.path = path;
        }

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int getInt(String key) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** An answer with a code other than 0. */
    static class Failure extends RuntimeException {
        final int code;
        final JsonElement data;

        Failure(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    static Failure fail(String message) {
        return new Failure(1, message, null);
    }

    public static synchronized ApiServer start() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("app.baseUrl", instance.baseUrl);
        }
        return instance;
    }

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        addOrg(FIXED_ORG, "广东省深圳市坪山公证处", "440310", "PS");
        addOrg("org-futian", "广东省深圳市福田公证处", "440304", "FT");
        addOrg("org-guangzhou", "广东省广州市南方公证处", "440100", "NF");
        AccountRoutes.register(this);
        EvidRoutes.register(this);
        CenterRoutes.register(this);
        http.start();
    }

    public String url() {
        return baseUrl;
    }

    void route(String path, Function<Request, Object> handler) {
        routes.put(path, handler);
    }

    private void addOrg(String id, String name, String cityCode, String num) {
        JsonObject o = new JsonObject();
        o.addProperty("orgId", id);
        o.addProperty("orgName", name);
        o.addProperty("orgNum", num);
        o.addProperty("citycode", cityCode);
        o.addProperty("orgAddress", name + "办公大楼");
        o.addProperty("orgPhone", "0755-8888" + orgs.size());
        o.addProperty("recommendCode", num + cityCode.substring(2));  // the office's own invite code, e.g. PS0310
        orgs.put(id, o);
    }

    // ---------------------------------------------------------------- calls for tests and tries

    /** The last code "sent" by SMS or mail to a phone number or address. */
    public String sentCode(String phoneOrEmail) {
        return codes.get(phoneOrEmail);
    }

    /** The code an image-code key shows. */
    public String imageCode(String key) {
        return imageCodes.get(key);
    }

    /** Credits an account's balance (公证币); only tests call it. */
    public void credit(String account, int tokens) {
        JsonObject u = findByAccount(account);
        if (u == null) throw new IllegalArgumentException("no account " + account);
        u.addProperty("balance", u.get("balance").getAsInt() + tokens);
    }

    /**
     * The office's back office deciding the waiting paper custody letters (纸质保管函) of an evidence:
     * passed gives them orderStatus 2 and the evidence its letter picture (letterOfCreditUrl),
     * refused gives orderStatus 3 and the rejectReason. Only tests and tries call it.
     */
    public void review(String evidId, boolean passed, String reason) {
        for (JsonObject v : table("voucher")) {
            if (!("," + str(v, "evidIds") + ",").contains("," + evidId + ",") || v.get("orderStatus").getAsInt() != 1) continue;
            v.addProperty("orderStatus", passed ? 2 : 3);
            v.addProperty("rejectReason", passed ? "" : reason);
        }
        if (passed) files.put(evidId + ".letter", letterPng(str(row("evid", "evidId", evidId), "storageNo")));
    }

    /** Lets an evidence's storage term run down to the given number of days left; only tests call it. */
    public void expireIn(String evidId, int days) {
        row("evid", "evidId", evidId).addProperty("expire", System.currentTimeMillis() + days * EvidRoutes.DAY + EvidRoutes.DAY / 2);
    }

    /** Creates an account directly, as the operator's back office would. */
    public JsonObject createAccount(String account, String phone, String encodedPassword, int userType) {
        JsonObject u = newUser(account, phone, userType);
        passwords.put(u.get("userId").getAsString(), encodedPassword);
        return u;
    }

    // ---------------------------------------------------------------- shared state helpers

    JsonObject newUser(String account, String phone, int userType) {
        JsonObject u = new JsonObject();
        String id = UUID.randomUUID().toString().replace("-", "");
        u.addProperty("userId", id);
        u.addProperty("userAccount", account);
        u.addProperty("mobile", phone);
        u.addProperty("userType", userType);
        u.addProperty("accountType", 2);
        u.addProperty("orgId", FIXED_ORG);
        u.addProperty("authority", "8001,8002,8003,8004,8008,8011,8014");
        u.addProperty("isDisable", 0);
        u.addProperty("isProfessionalUser", 1);
        u.addProperty("balance", 0);
        u.addProperty("points", 0);
        u.addProperty("realName", "");
        u.add("apkVersion", obj("minVersion", 4158, "maxVersion", 4158, "updateNote", ""));
        users.put(id, u);
        return u;
    }

    JsonObject findByAccount(String account) {
        for (JsonObject u : users.values()) {
            if (account.equals(str(u, "userAccount")) || account.equals(str(u, "mobile"))
                    || account.equals(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    /** The row of a table whose key holds the value, or null. */
    JsonObject row(String table, String key, String value) {
        for (JsonObject o : table(table)) {
            if (!value.isEmpty() && value.equals(str(o, key))) return o;
        }
        return null;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date());
    }

    /** The account whose balance a user spends: a sub-account's main account, else itself. */
    JsonObject payer(JsonObject u) {
        JsonObject parent = users.get(str(u, "parentId"));
        return parent == null ? u : parent;
    }

    /** Takes tokens from the payer's balance, refusing when it is short, and books the order. */
    synchronized void spend(JsonObject u, int tokens, String what) {
        JsonObject p = payer(u);
        int balance = p.get("balance").getAsInt();
        if (tokens > balance) throw fail("公证币余额不足（需要" + tokens + "，余额" + balance + "），请先充值");
        p.addProperty("balance", balance - tokens);
        table("order").add(obj("userId", str(p, "userId"), "orderSequence", newId(), "orderType", "CONSUME",
                "orderName", what, "orderToken", String.valueOf(tokens), "consumeOrderToken", tokens,
                "createTimeStr", now(), "createUser", str(u, "userAccount"), "orgName", orgs.getOrDefault(str(p, "orgId"), orgs.get(FIXED_ORG)).get("orgName"),
                "unitName", str(p, "unitName"), "itemNumber", "1"));
        message(u, "NOTICE", "消费提醒", what + "，消费" + tokens + "公证币");
    }

    JsonObject message(JsonObject u, String type, String title, String content) {
        JsonObject m = obj("userId", str(u, "userId"), "msgId", newId(), "msgType", type, "msgTitle", title,
                "msgContent", content, "hasLogo", "NO", "createTimeL", String.valueOf(System.currentTimeMillis()), "read", false);
        table("message").add(m);
        return m;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    String newCode(String target) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        return code;
    }

    /** Checks and uses up a code sent to the target. */
    void useCode(String target, String code) {
        if (code.isEmpty() || !code.equals(codes.get(target))) throw fail("验证码错误");
        codes.remove(target);
    }

    /** Checks and uses up an image code. */
    void useImageCode(Request r) {
        String expected = imageCodes.remove(r.get("imgKey"));
        if (expected == null || !expected.equalsIgnoreCase(r.get("imgCode"))) throw fail("图形验证码错误");
    }

    JsonObject requireUser(Request r) {
        if (r.user == null) throw new Failure(20, "登录已失效，请重新登录", null);
        return r.user;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? null : v.toString());
        }
        return o;
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    /** The picture of an electronic custody letter (保管函) for an evidence. */
    byte[] letterPng(String storageNo) {
        try {
            return imageCodePng(storageNo);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] imageCodePng(String code) throws IOException {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE8F4FF));
        g.fillRect(0, 0, 120, 44);
        g.setColor(new Color(0x1F5FAF));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(code, 18, 31);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = parse(ex);
            String token = r.get("token");
            for (JsonObject u : users.values()) {
                if (!token.isEmpty() && token.equals(str(u, "token"))) r.user = u;
            }
            if (r.path.equals("/imgcode")) {
                send(ex, 200, "image/png", imageCodePng(imageCodes.getOrDefault(r.get("key"), "")));
                return;
            }
            Function<Request, Object> handler = routes.get(r.path);
            if (handler == null) {
                send(ex, 404, "text/plain", ("no route " + r.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject envelope = new JsonObject();
            try {
                Object result = handler.apply(r);
                if (result instanceof byte[]) {
                    send(ex, 200, r.path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream", (byte[]) result);
                    return;
                }
                envelope.addProperty("returnCode", 0);
                envelope.addProperty("message", "操作成功");
                envelope.add("resultData", result instanceof JsonElement ? (JsonElement) result
                        : result == null ? new JsonObject() : gson.toJsonTree(result));
            } catch (Failure f) {
                envelope.addProperty("returnCode", f.code);
                envelope.addProperty("message", f.getMessage());
                envelope.add("resultData", f.data == null ? new JsonObject() : f.data);
            }
            send(ex, 200, "application/json; charset=UTF-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request r = new Request(ex.getRequestURI().getPath());
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return r;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i + delimiter.length <= body.length; i++) {
            int j = 0;
            while (j < delimiter.length && body[i + j] == delimiter[j]) j++;
            if (j == delimiter.length) marks.add(i);
        }
        for (int m = 0; m + 1 < marks.size(); m++) {
            int start = marks.get(m) + delimiter.length + 2;
            int end = marks.get(m + 1) - 2;
            String head = null;
            for (int i = start; i + 3 < end; i++) {
                if (body[i] == '\r' && body[i + 1] == '\n' && body[i + 2] == '\r' && body[i + 3] == '\n') {
                    head = new String(body, start, i - start, StandardCharsets.UTF_8);
                    start = i + 4;
                    break;
                }
            }
            if (head == null) continue;
            String name = between(head, "name=\"", "\"");
            byte[] content = java.util.Arrays.copyOfRange(body, start, Math.max(start, end));
            if (head.contains("filename=\"")) {
                r.files.put(name, content);
                r.params.put(name + ".filename", between(head, "filename=\"", "\""));
            } else {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String from, String to) {
        int a = s.indexOf(from);
        if (a < 0) return "";
        a += from.length();
        int b = s.indexOf(to, a);
        return b < 0 ? s.substring(a) : s.substring(a, b);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
