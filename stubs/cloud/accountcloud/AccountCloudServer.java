// Stands in for the vendor's account cloud, which cannot be had: a small HTTP server on 127.0.0.1
// speaking the JSON that CwUserClient and OnlineUpgrader use. State comes from stubs/cloud/seed.json.
package accountcloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers {"code":0,"msg":"ok","data":...}; a refused request has a code other than 0 and a message.
 * One server runs at a time; start() loads the seed afresh.
 */
public class AccountCloudServer {
    private static final long ACCESS_TOKEN_MS = 2 * 60 * 60 * 1000L;
    private static final long SMS_CODE_MS = 5 * 60 * 1000L;

    private static volatile HttpServer server;
    private static JSONObject state;
    private static final List<Session> sessions = new ArrayList<>();
    private static final Map<String, SmsCode> smsCodes = new HashMap<>();
    private static final List<String> log = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();
    private static final Object lock = new Object();

    private static class Session {
        String phone, accessToken, refreshToken;
        long expiresAt;
    }

    private static class SmsCode {
        String code;
        long validUntil;
    }

    public static AccountCloudServer start(int port) {
        stop();
        try {
            state = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/cloud/seed.json")), StandardCharsets.UTF_8));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        synchronized (lock) {
            sessions.clear();
            smsCodes.clear();
            log.clear();
        }
        server.createContext("/", AccountCloudServer::handle);
        server.start();
        log("account cloud at " + baseUrl());
        return new AccountCloudServer();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The server's log, SMS codes included ("SMS to <phone>: your code is <6 digits>"). */
    public static List<String> log() {
        synchronized (lock) {
            return new ArrayList<>(log);
        }
    }

    /** Starts on the port given as argument or by -Dcw.port (default 8700) and keeps running. */
    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cw.port", 8700));
    }

    private static void log(String line) {
        System.out.println("[account-cloud] " + line);
        synchronized (lock) {
            log.add(line);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        synchronized (lock) {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            query.forEach(body::putIfAbsent);
            String path = exchange.getRequestURI().getPath();
            log(exchange.getRequestMethod() + " " + path);
            if (path.equals("/app/download")) {
                JSONObject app = find(state.getJSONArray("apps"), "appId", body.getString("appId"));
                status = app == null ? 404 : 200;
                out = (app == null ? "no such app" : app.getString("file")).getBytes(StandardCharsets.UTF_8);
            } else {
                out = answer(path, body).toJSONString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static JSONObject answer(String path, JSONObject body) {
        long now = System.currentTimeMillis();
        JSONObject account;
        Session session;
        switch (path) {
            case "/user/login":
                account = find(state.getJSONArray("accounts"), "phone", body.getString("account"));
                if (account == null || !account.getString("password").equals(body.getString("password"))) {
                    return error(100102001, "wrong account or password");
                }
                return ok(newSession(account));
            case "/user/wechat/login":
                String openId = state.getJSONObject("wechatCodes").getString(body.getString("code"));
                if (openId == null) {
                    return error(100102007, "invalid wechat code");
                }
                account = find(state.getJSONArray("accounts"), "wechatOpenId", openId);
                return account == null ? error(100102008, "wechat not bound to an account") : ok(newSession(account));
            case "/user/token/refresh":
                session = sessions.stream().filter(s -> s.refreshToken.equals(body.getString("refreshToken"))).findFirst().orElse(null);
                if (session == null) {
                    return error(100000010, "refresh token invalid");
                }
                sessions.remove(session);
                return ok(newSession(find(state.getJSONArray("accounts"), "phone", session.phone)));
            case "/sms/code":
                String phone = body.getString("phone");
                if (find(state.getJSONArray("accounts"), "phone", phone) == null) {
                    return error(100103001, "phone has no account");
                }
                SmsCode sms = new SmsCode();
                sms.code = String.format("%06d", random.nextInt(1000000));
                sms.validUntil = now + SMS_CODE_MS;
                smsCodes.put(phone, sms);
                log("SMS to " + phone + ": your code is " + sms.code + " (valid 5 minutes)");
                return ok(null);
            case "/user/password/reset":
                account = find(state.getJSONArray("accounts"), "phone", body.getString("phone"));
                if (account == null) {
                    return error(100103001, "phone has no account");
                }
                SmsCode sent = smsCodes.get(body.getString("phone"));
                if (sent == null || now > sent.validUntil || !sent.code.equals(body.getString("code"))) {
                    return error(100103002, "wrong or expired code");
                }
                smsCodes.remove(body.getString("phone"));
                account.put("password", body.getString("password"));
                return ok(null);
            case "/app/version":
                JSONObject app = find(state.getJSONArray("apps"), "appId", body.getString("appId"));
                if (app == null) {
                    return error(100300001, "unknown app id");
                }
                return ok(new JSONObject().fluentPut("versionCode", app.getIntValue("versionCode")).fluentPut("versionName", app.getString("versionName"))
                        .fluentPut("url", baseUrl() + "/app/download?appId=" + app.getString("appId")));
            case "/cloud/device":
                JSONObject device = find(state.getJSONArray("devices"), "iotId", body.getString("iotId"));
                if (device == null) {
                    return error(100200001, "unknown device");
                }
                return ok(new JSONArray().fluentAdd(new JSONObject().fluentPut("iotId", device.getString("iotId"))
                        .fluentPut("status", device.getBooleanValue("cloudStorage"))));
            default:
                break;
        }
        // The entries below need a valid access token.
        session = sessions.stream().filter(s -> s.accessToken.equals(body.getString("accessToken")) && now < s.expiresAt).findFirst().orElse(null);
        if (session == null) {
            return error(100000005, "token invalid or expired");
        }
        switch (path) {
            case "/user/token":
                return ok(new JSONObject().fluentPut("token", newToken()).fluentPut("expiresIn", "7200"));
            case "/user/logout":
                sessions.remove(session);
                return ok(null);
            case "/device/shares":
                JSONArray pending = new JSONArray();
                for (int i = 0; i < state.getJSONArray("shares").size(); i++) {
                    JSONObject share = state.getJSONArray("shares").getJSONObject(i);
                    if (share.getString("to").equals(session.phone) && !share.getBooleanValue("accepted")) {
                        pending.add(new JSONObject().fluentPut("iotId", share.getString("iotId")));
                    }
                }
                return ok(pending);
            case "/device/share/accept":
                for (int i = 0; i < state.getJSONArray("shares").size(); i++) {
                    JSONObject share = state.getJSONArray("shares").getJSONObject(i);
                    if (share.getString("to").equals(session.phone) && share.getString("iotId").equals(body.getString("iotId"))
                            && !share.getBooleanValue("accepted")) {
                        share.put("accepted", true);
                        JSONObject shared = find(state.getJSONArray("devices"), "iotId", share.getString("iotId"));
                        return ok(new JSONObject().fluentPut("iotId", shared.getString("iotId")).fluentPut("titleName", shared.getString("titleName"))
                                .fluentPut("username", shared.getString("username")).fluentPut("password", shared.getString("password")));
                    }
                }
                return error(100200002, "no pending share of this device");
            default:
                return error(404, "no such entry: " + path);
        }
    }

    private static JSONObject newSession(JSONObject account) {
        Session session = new Session();
        session.phone = account.getString("phone");
        session.accessToken = newToken();
        session.refreshToken = newToken();
        session.expiresAt = System.currentTimeMillis() + ACCESS_TOKEN_MS;
        sessions.add(session);
        return new JSONObject().fluentPut("accessToken", session.accessToken).fluentPut("refreshToken", session.refreshToken)
                .fluentPut("authCode", newToken()).fluentPut("openId", account.getString("openId"))
                .fluentPut("expiresIn", String.valueOf(ACCESS_TOKEN_MS / 1000)).fluentPut("expiration", String.valueOf(session.expiresAt));
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (value != null && value.equals(list.getJSONObject(i).getString(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject ok(Object data) {
        return new JSONObject().fluentPut("code", 0).fluentPut("msg", "ok").fluentPut("data", data);
    }

    private static JSONObject error(int code, String msg) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg);
    }
}
