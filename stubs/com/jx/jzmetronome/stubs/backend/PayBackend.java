package com.jx.jzmetronome.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the app's backend, on loopback (the JDK's HTTP server). It keeps users, orders, the
 * anti-uninstall channel's state and the behaviour logs it received, checks every signed request's
 * sign with the key it was given, and answers from what it keeps:
 * <ul>
 * <li>GET /Pay/AppNewPay, /Pay/UninstallAppPayV1: the pay pages (403 on a wrong sign);</li>
 * <li>POST /Index/WapAppUser/AppCreateOrder: a new unpaid order of a known user;</li>
 * <li>POST /Index/WapAppUser/AppPaySuccess: marks a known order paid and makes its user a VIP;</li>
 * <li>POST /Index/WapAppUser/AppUserData: the user;</li>
 * <li>POST /Index/WapAppUser/AppUninstallPay: whether the anti-uninstall channel is open;</li>
 * <li>POST /Index/Behavior/AppLog: keeps a behaviour log.</li>
 * </ul>
 * Answers are {"code":200,"result":{..}} or {"code":4xx,"msg":".."}.
 */
public final class PayBackend {
    private static final String WECHAT_APP_ID = "wx_pay_backend";
    private final String signKey;
    private final HttpServer server;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final List<JSONObject> behaviorLogs = new ArrayList<>();
    private final AtomicInteger orderCount = new AtomicInteger();
    private volatile boolean uninstallChannelOpen;

    /** Starts on a free loopback port. */
    public PayBackend(String signKey) throws IOException {
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void addUser(String u_id, String m_id, boolean foreverVip) throws JSONException {
        users.put(u_id, new JSONObject().put("u_id", u_id).put("m_id", m_id).put("p_type", "1")
                .put("forever", foreverVip));
    }

    public JSONObject user(String u_id) {
        return users.get(u_id);
    }

    public JSONObject order(String o_id) {
        return orders.get(o_id);
    }

    public void setUninstallChannelOpen(boolean open) {
        uninstallChannelOpen = open;
    }

    public synchronized List<JSONObject> behaviorLogs() {
        return new ArrayList<>(behaviorLogs);
    }

    /** Whether a query string's or form's sign is right for its other parameters. */
    public boolean signOk(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!entry.getKey().equals("sign")) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(signKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString().equals(params.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }

    public static TreeMap<String, String> parse(String query) {
        TreeMap<String, String> params = new TreeMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        try {
            if (path.equals("/Pay/AppNewPay") || path.equals("/Pay/UninstallAppPayV1")) {
                TreeMap<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                if (!signOk(params)) {
                    send(exchange, 403, "text/plain", "sign error");
                    return;
                }
                String bridge = path.equals("/Pay/AppNewPay") ? "pay" : "salepay";
                send(exchange, 200, "text/html; charset=utf-8", "<html><body><h3>" + params.get("package_name")
                        + "</h3><button onclick='" + bridge + ".dubPay(JSON.stringify({p_id:\"" + params.get("p_id")
                        + "\",price:\"998\",p_package:\"VIP\"}))'>pay</button></body></html>");
                return;
            }
            if (path.equals("/Index/Behavior/AppLog")) {
                synchronized (this) {
                    behaviorLogs.add(new JSONObject(body));
                }
                answer(exchange, new JSONObject());
                return;
            }
            TreeMap<String, String> params = parse(body);
            if (path.equals("/Index/WapAppUser/AppPaySuccess")) {
                JSONObject order = orders.get(String.valueOf(params.get("o_id")));
                if (order == null) {
                    refuse(exchange, 404, "unknown order");
                    return;
                }
                order.put("paid", true);
                users.get(order.getString("u_id")).put("p_type", "2");
                answer(exchange, new JSONObject().put("o_id", order.getString("o_id")).put("paid", true));
                return;
            }
            if (!signOk(params)) {
                refuse(exchange, 403, "sign error");
                return;
            }
            JSONObject user = users.get(String.valueOf(params.get("u_id")));
            switch (path) {
                case "/Index/WapAppUser/AppUninstallPay":
                    answer(exchange, new JSONObject().put("open", uninstallChannelOpen));
                    break;
                case "/Index/WapAppUser/AppUserData":
                    if (user == null) {
                        refuse(exchange, 404, "unknown user");
                    } else {
                        answer(exchange, user);
                    }
                    break;
                case "/Index/WapAppUser/AppCreateOrder":
                    String pt_id = String.valueOf(params.get("pt_id"));
                    if (user == null || !(pt_id.equals("51") || pt_id.equals("53"))
                            || String.valueOf(params.get("p_id")).isEmpty()) {
                        refuse(exchange, 400, "bad order");
                        return;
                    }
                    String o_id = "O" + orderCount.incrementAndGet();
                    JSONObject order = new JSONObject(params).put("o_id", o_id).put("paid", false);
                    order.remove("sign");
                    orders.put(o_id, order);
                    JSONObject result = new JSONObject().put("o_id", o_id);
                    answer(exchange, pt_id.equals("51") ? result.put("appid", WECHAT_APP_ID) : result);
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            refuse(exchange, 400, e.getMessage());
        }
    }

    private static void answer(HttpExchange exchange, JSONObject result) throws IOException, JSONException {
        send(exchange, 200, "application/json", new JSONObject().put("code", 200).put("result", result).toString());
    }

    private static void refuse(HttpExchange exchange, int code, String msg) throws IOException {
        send(exchange, 200, "application/json", "{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
