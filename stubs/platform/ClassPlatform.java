/*
 * Stand-in for the class platform (its servers can't be had here): one small server on 127.0.0.1
 * for all that the SDK talks to, answering from a data file (stubs/platform.json) and the request.
 *   HTTP, port P: the API under /api/sdk/ (form posts signed the way VHAPI signs them), the chat
 *     publish url /chat/publish, the dispatch /api/dispatch_play and /api/dispatch_replay (in the
 *     form the DispatchSwitch stand-in reads), record message files /record/<webinar id>/msg.json,
 *     document pages /doc/<file>/<page>.jpg (a plain colour a page), data reports /report, and
 *     POST /admin/send (unsigned) for teacher lines.
 *   Socket.IO message server, port P+1 (the join's message token in the handshake query).
 *   Chat WebSocket, port P+2, at /ws/<webinar id>.
 * A teacher line (one line on standard input, or the body of /admin/send) is a JSON message: a
 * type starting with '*' goes to the class as a cmd, any other as a flashMsg; with a webinar_id it
 * goes to that class only, else to every connected client.
 */
package platform;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ClassPlatform {

    static class Join {
        String id, classId, nickName, device, token, messageToken;
    }

    private final JSONObject classes;
    private final String appKey;
    private final String appSecret;
    private final int httpPort, messagePort, chatPort;
    private HttpServer http;
    private SocketIOServer messages;
    private WebSocketServer chat;
    private final AtomicInteger joinCount = new AtomicInteger();
    private final Map<String, Join> joins = new ConcurrentHashMap<>();       // by join id
    private final Map<String, Join> tokens = new ConcurrentHashMap<>();      // by token and message token
    private final Map<String, List<JSONObject>> chats = new ConcurrentHashMap<>();  // by webinar id
    private final Map<String, String> mics = new ConcurrentHashMap<>();      // join id -> mic statuses, in order
    /** The raw queries of the data reports received, in order. */
    public final List<String> reports = new CopyOnWriteArrayList<>();

    /**
     * @param port HTTP port; the message and chat servers take the two after it. 0: free ports.
     */
    public ClassPlatform(int port, File dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        classes = data.getJSONObject("classes");
        appKey = data.getString("app_key");
        appSecret = data.getString("app_secret");
        httpPort = port == 0 ? freePort() : port;
        messagePort = port == 0 ? freePort() : port + 1;
        chatPort = port == 0 ? freePort() : port + 2;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** The BASE_URL to give the SDK (-Dclasssdk.base_url). */
    public String baseUrl() {
        return host(httpPort) + "/api/sdk/";
    }

    private static String host(int port) {
        return "http://127.0.0.1:" + port;
    }

    public void start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(messagePort);
        messages = new SocketIOServer(config);
        messages.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                Join join = tokens.get(String.valueOf(client.getHandshakeData().getSingleUrlParam("token")));
                if (join == null) {
                    client.disconnect();
                    return;
                }
                client.joinRoom(join.classId);
                log("message socket open: " + join.id + " in " + join.classId);
            }
        });
        messages.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                log("message socket closed");
            }
        });
        messages.start();

        chat = new WebSocketServer(new InetSocketAddress("127.0.0.1", chatPort)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                String path = conn.getResourceDescriptor();
                conn.setAttachment(path.substring(path.lastIndexOf('/') + 1));
                log("chat socket open: " + path);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                log("chat socket closed: " + conn.getAttachment());
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                log("chat socket says: " + message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                log("chat socket error: " + ex);
            }

            @Override
            public void onStart() {
                log("chat server on " + chatPort);
            }
        };
        chat.setReuseAddr(true);
        chat.start();
        log("class platform at " + baseUrl() + " (message server " + messagePort + ", chat " + chatPort + ")");
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        messages.stop();
        chat.stop();
    }

    /** Message and chat sockets open in a class. */
    public int openSockets(String classId) {
        int open = messages.getRoomOperations(classId).getClients().size();
        for (WebSocket conn : chat.getConnections()) {
            if (classId.equals(conn.getAttachment())) open++;
        }
        return open;
    }

    /** The mic statuses that webinar/switch-mics recorded for a join id, in order ("12": up, then down). */
    public String micStatus(String joinId) {
        return mics.get(joinId);
    }

    /** Sends a teacher line to the class (see the top of this file). */
    public void teacher(String line) throws Exception {
        JSONObject msg = new JSONObject(line);
        String event = msg.optString("type").startsWith("*") ? "cmd" : "flashMsg";
        String classId = msg.optString("webinar_id");
        if (classId.isEmpty()) {
            messages.getBroadcastOperations().sendEvent(event, line);
        } else {
            messages.getRoomOperations(classId).sendEvent(event, line);
        }
        log("teacher " + event + (classId.isEmpty() ? "" : " to " + classId) + ": " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/api/sdk/")) {
                send(exchange, api(path.substring("/api/sdk/".length()), form(exchange)));
            } else if (path.equals("/chat/publish")) {
                send(exchange, publish(form(exchange)));
            } else if (path.startsWith("/api/dispatch_")) {
                send(exchange, dispatch(path.endsWith("replay"), query));
            } else if (path.matches("/record/[^/]+/msg\\.json")) {
                send(exchange, recordFile(path.split("/")[2]));
            } else if (path.matches("/doc/[^/]+/\\d+\\.jpg")) {
                send(exchange, 200, "image/jpeg", page(Integer.parseInt(path.replaceAll(".*/(\\d+)\\.jpg", "$1"))));
            } else if (path.equals("/admin/send")) {
                teacher(body(exchange));
                send(exchange, result(200, "success"));
            } else if (path.equals("/report")) {
                reports.add(exchange.getRequestURI().getRawQuery());
                log("report " + exchange.getRequestURI().getRawQuery());
                send(exchange, 200, "text/plain", new byte[0]);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String api, Map<String, String> p) throws Exception {
        log("api " + api + " " + p);
        if (!signed(p)) {
            return result(10003, "签名错误");
        }
        switch (api) {
            case "webinar/info": {
                JSONObject room = classes.optJSONObject(p.get("webinar_id"));
                if (room == null) return result(404, "课堂不存在");
                JSONObject webinar = room.getJSONObject("webinar");
                return ok(new JSONObject().put("id", p.get("webinar_id")).put("subject", webinar.get("subject"))
                        .put("status", webinar.get("status")).put("layout", webinar.get("layout"))
                        .put("type", webinar.get("type")).put("introduction", webinar.get("introduction"))
                        .put("course_type", webinar.get("course_type")));
            }
            case "webinar/join":
                return join(p);
            case "room/getchatconfig": {
                Join join = joins.get(String.valueOf(p.get("join_id")));
                if (join == null) return result(401, "未加入课堂");
                return result(200, "success").put("message", messageConfig(join)).put("chat", chatConfig());
            }
            case "webinar/frame":
            case "webinar/quiet":
            case "webinar/switch-mics":
            case "webinar/chat":
            case "webinar/page-history-chat-data":
            case "question/submit-answer":
            case "webinar/class-info-record":
                return joined(api, p, tokens.get(String.valueOf(p.get("token"))));
            case "webinar/sendmsg": {
                Join join = tokens.get(String.valueOf(p.get("token")));
                if (join == null) return result(401, "token 无效");
                messages.getRoomOperations(join.classId).sendEvent(p.get("event"), p.get("msg"));
                log(join.id + " sent " + p.get("event") + ": " + p.get("msg"));
                return result(200, "success");
            }
            case "interstitial/init-video-preview-params": {
                Join join = joins.get(String.valueOf(p.get("uniq_account_id")));
                if (join == null) return result(401, "未加入课堂");
                return ok(new JSONObject().put("token", UUID.randomUUID().toString()).put("account_id", join.id).put("app_id", appKey));
            }
            case "room/getuserinfo": {
                Join join = joins.get(String.valueOf(p.get("join_id")));
                if (join == null || !join.classId.equals(p.get("webinar_id"))) return result(404, "用户不存在");
                return ok(new JSONObject().put("join_id", join.id).put("nick_name", join.nickName).put("role_type", "2"));
            }
            default:
                return result(404, "接口不存在");
        }
    }

    /** APIs that take the token of a join to the class. */
    private JSONObject joined(String api, Map<String, String> p, Join join) throws Exception {
        if (join == null || !join.classId.equals(p.get("webinar_id"))) {
            return result(401, "token 无效");
        }
        List<JSONObject> history = chats.computeIfAbsent(join.classId, k -> new CopyOnWriteArrayList<>());
        switch (api) {
            case "webinar/switch-mics":
                mics.merge(p.get("target_id"), p.get("status"), String::concat);
                log("mic of " + p.get("target_id") + ": " + p.get("status"));
                return result(200, "success");
            case "webinar/chat": {
                int number = Integer.parseInt(p.get("number"));
                return result(200, "success").put("data", new JSONArray(history.subList(Math.max(0, history.size() - number), history.size())));
            }
            case "webinar/page-history-chat-data": {
                int page = Math.max(1, Integer.parseInt(p.get("curr_page")));
                int size = Math.max(1, Integer.parseInt(p.get("page_size")));
                int from = Math.min(history.size(), (page - 1) * size);
                return ok(new JSONObject().put("list", new JSONArray(history.subList(from, Math.min(history.size(), from + size))))
                        .put("curr_page", page).put("total_page", (history.size() + size - 1) / size));
            }
            case "question/submit-answer":
                log(join.id + " answered " + p.get("ques_id") + ": " + p.get("answer"));
                return result(200, "success");
            case "webinar/class-info-record": {
                JSONObject record = classes.getJSONObject(join.classId).optJSONObject("record");
                if (record == null) return result(404, "没有回放");
                return ok(recordInfo(join.classId, record));
            }
            default: {
                String type = api.equals("webinar/frame") ? "*frame" : "*quiet";
                String msg = new JSONObject().put("type", type).put("join_id", join.id)
                        .put("target_id", p.get("target_id")).put("status", p.get("status")).toString();
                messages.getRoomOperations(join.classId).sendEvent("cmd", msg);
                return result(200, "success");
            }
        }
    }

    private JSONObject join(Map<String, String> p) throws Exception {
        String classId = p.get("webinar_id");
        JSONObject room = classes.optJSONObject(classId);
        if (room == null) return result(404, "课堂不存在");
        if (!room.getString("password").equals(p.get("password"))) return result(40001, "课堂密码错误");
        Join join = new Join();
        join.id = "j" + joinCount.incrementAndGet();
        join.classId = classId;
        join.nickName = p.get("nick_name");
        join.device = p.get("device_no");
        join.token = UUID.randomUUID().toString();
        join.messageToken = UUID.randomUUID().toString();
        joins.put(join.id, join);
        tokens.put(join.token, join);
        tokens.put(join.messageToken, join);

        JSONObject webinar = new JSONObject(room.getJSONObject("webinar").toString())
                .put("id", classId).put("dispatch", host(httpPort)).put("report_url", host(httpPort) + "/report")
                .put("publish_url", "").put("big_screen", 0)
                .put("interstitial_progress_rate", new JSONObject().put("record_id", "").put("progress_rate", 0).put("is_pause", 0));
        JSONObject doc = new JSONObject(room.getJSONObject("doc").toString()).put("srv", host(httpPort) + "/doc");
        JSONObject data = new JSONObject().put("webinar", webinar)
                .put("join", new JSONObject().put("id", join.id).put("nick_name", join.nickName).put("role_type", "2")
                        .put("session_id", UUID.randomUUID().toString()).put("banchat", "0").put("no_mic", "0"))
                .put("message", messageConfig(join))
                .put("chat", room.getBoolean("chat_in_join") ? chatConfig() : new JSONObject())
                .put("doc", doc).put("token", join.token);
        for (String key : new String[]{"mic_token", "banchatall", "mutingall", "allowopenhand", "openhand"}) {
            data.put(key, room.getString(key));
        }
        if (room.has("record")) {
            data.put("record", recordInfo(classId, room.getJSONObject("record")));
        }
        log(join.nickName + " joined " + classId + " as " + join.id);
        return ok(data);
    }

    private JSONObject messageConfig(Join join) throws Exception {
        return new JSONObject().put("srv", host(messagePort)).put("token", join.messageToken);
    }

    private JSONObject chatConfig() throws Exception {
        return new JSONObject().put("srv", host(chatPort)).put("publish_url", host(httpPort) + "/chat/publish");
    }

    private JSONObject recordInfo(String classId, JSONObject record) throws Exception {
        return new JSONObject().put("play_url", record.getString("play_url")).put("duration", record.getString("duration"))
                .put("doc_version", record.getString("doc_version")).put("msg_url", host(httpPort) + "/record/" + classId + "/msg.json");
    }

    /** The chat publish url: the message goes to the class's chat sockets and its history. */
    private JSONObject publish(Map<String, String> p) throws Exception {
        Join join = tokens.get(String.valueOf(p.get("token")));
        if (join == null) return result(401, "token 无效");
        JSONObject message = new JSONObject().put("account_id", join.device).put("user_id", join.id)
                .put("user_name", join.nickName).put("avatar", "").put("event", p.get("event")).put("room", join.classId)
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("role", 2)
                .put("data", new JSONObject(p.get("data")));
        chats.computeIfAbsent(join.classId, k -> new CopyOnWriteArrayList<>()).add(message);
        String frame = new JSONObject().put("text", URLEncoder.encode(message.toString(), "UTF-8")).toString();
        for (WebSocket conn : chat.getConnections()) {
            if (join.classId.equals(conn.getAttachment())) conn.send(frame);
        }
        log("chat in " + join.classId + " from " + join.nickName + ": " + p.get("data"));
        return result(200, "success");
    }

    private JSONObject dispatch(boolean replay, Map<String, String> q) throws Exception {
        JSONObject urls = new JSONObject();
        if (replay) {
            urls.put("same", host(httpPort) + "/vod/" + q.get("uri"));
            return new JSONObject().put("hls_domainname", urls);
        }
        for (Iterator<String> ids = classes.keys(); ids.hasNext(); ) {
            JSONObject room = classes.getJSONObject(ids.next());
            if (room.getJSONObject("webinar").getString("aid").equals(q.get("webinar_id"))) {
                JSONArray resolutions = room.getJSONArray("resolutions");
                for (int i = 0; i < resolutions.length(); i++) {
                    String dpi = resolutions.getString(i);
                    urls.put(dpi, "rtmp://127.0.0.1/live/" + q.get("webinar_id") + (dpi.equals("same") ? "" : "_" + dpi));
                }
            }
        }
        return new JSONObject().put("rtmp_url", urls);
    }

    private JSONObject recordFile(String classId) throws Exception {
        JSONArray cuepoints = classes.getJSONObject(classId).getJSONObject("record").getJSONArray("cuepoint");
        JSONArray out = new JSONArray();
        for (int i = 0; i < cuepoints.length(); i++) {
            JSONObject point = cuepoints.getJSONObject(i);
            out.put(new JSONObject().put("event", point.get("event")).put("created_at", point.get("created_at"))
                    .put("content", point.get("content").toString()));
        }
        return new JSONObject().put("cuepoint", out);
    }

    /** A document page: a plain colour of its own. */
    private static byte[] page(int number) throws IOException {
        BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(number * 0.17f, 0.3f, 0.95f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Checks the sign the way VHAPI makes it: md5(secret + sorted key+value pairs + secret). */
    private boolean signed(Map<String, String> p) throws Exception {
        String sign = p.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            text.append(e.getKey()).append(e.getValue());
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest((appSecret + text + appSecret).getBytes(StandardCharsets.UTF_8));
        return appKey.equals(p.get("app_key")) && String.format("%032x", new BigInteger(1, digest)).equals(sign);
    }

    private static JSONObject result(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return result(200, "success").put("data", data);
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString("UTF-8");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return params(body(exchange));
    }

    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static void send(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(String line) {
        System.out.println("[platform] " + line);
    }

    /**
     * Arguments: [port] [data file]; then each line typed is a teacher line.
     */
    public static void main(String[] args) throws Exception {
        ClassPlatform platform = new ClassPlatform(args.length > 0 ? Integer.parseInt(args[0]) : 8800,
                new File(args.length > 1 ? args[1] : "stubs/platform.json"));
        platform.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) continue;
            try {
                platform.teacher(line);
            } catch (Exception e) {
                log("not a JSON message: " + e.getMessage());
            }
        }
    }
}
