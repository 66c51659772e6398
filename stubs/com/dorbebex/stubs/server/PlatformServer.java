package com.dorbebex.stubs.server;

/*
 * STAND-IN for the platform server (the game's HTTP/JSON server), not a part of the SDK.
 * It runs on 127.0.0.1 (the manifest's honor_platform_url points at it) with the JDK's own
 * com.sun.net.httpserver and answers the HpURL endpoints as {"code":"0","message":..,"details":{..}},
 * refusing a wrong sign (md5 of the sorted form plus the secret); it serves files under /files/
 * (whole, one range, or several ranges as multipart/byteranges) and takes uploads at /upload.
 * What a test wants to see (update info, a refused login, an error code) is set on its public fields.
 */

import com.dorbebex.common.net.ParameterMap;
import com.dorbebex.common.utils.EncryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class PlatformServer {
    public static final int PORT = 18631;
    public static final String URL = "http://127.0.0.1:" + PORT;
    public static final String SECRETE = "honor-secrete";
    public static final String CODE_SIGN_ERROR = "1001";
    public static final String CODE_INVALID_TOKEN = "1002";
    public static final String CODE_LOGIN_REFUSED = "1003";

    private static PlatformServer server;

    /** 每个接口收到的参数，按到达顺序 */
    public final Map<String, List<Map<String, String>>> requests = new ConcurrentHashMap<>();
    /** 文件名 -> 内容 */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** 收到的文件请求："名字 Range头"（无 Range 时为 null） */
    public final List<String> fileRequests = new CopyOnWriteArrayList<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** init 的答复码；非"0"时拒绝初始化 */
    public volatile String initCode = "0";
    /** init 下发的更新信息（type/address/md5/version），null 为无更新 */
    public volatile JSONObject update;
    /** 非 null 时拒绝登录，以此为消息 */
    public volatile String refuseLogin;
    public volatile int abTestPlan = 2;
    private int orderSeq;

    public static synchronized PlatformServer start() throws IOException {
        if (server == null) {
            server = new PlatformServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/", server.new ApiHandler());
            http.createContext("/files/", server.new FileHandler());
            http.createContext("/upload", server.new UploadHandler());
            // a download that is never read to its end must not hold up the other requests
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }
        return server;
    }

    /** 清空一次测试留下的状态 */
    public void reset() {
        requests.clear();
        fileRequests.clear();
        initCode = "0";
        update = null;
        refuseLogin = null;
        abTestPlan = 2;
    }

    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null ? Collections.<Map<String, String>>emptyList() : list;
    }

    class ApiHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            ParameterMap<String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            requests.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(params);
            JSONObject answer = new JSONObject();
            try {
                String sign = params.remove("sign");
                JSONObject details = new JSONObject();
                String code = "0";
                String message = "ok";
                if (!EncryptUtil.md5(params.toFormString(true) + SECRETE).equals(sign)) {
                    code = CODE_SIGN_ERROR;
                    message = "sign error";
                } else {
                    String[] error = answer(path, params, details);
                    if (error != null) {
                        code = error[0];
                        message = error[1];
                    }
                }
                answer.put("code", code).put("message", message).put("details", details);
            } catch (Exception e) {
                throw new IOException(e);
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** 按接口填写 details，出错时返回 {code, message} */
    private String[] answer(String path, Map<String, String> params, JSONObject details) throws Exception {
        String uid = tokens.get(String.valueOf(params.get("access_token")));
        switch (path) {
            case "/init":
                if (!"0".equals(initCode)) {
                    return new String[]{initCode, "init refused"};
                }
                details.put("dynamic", "0");
                if (update != null) {
                    details.put("update", update);
                }
                return null;
            case "/auth/login":
                if (refuseLogin != null) {
                    return new String[]{CODE_LOGIN_REFUSED, refuseLogin};
                }
                JSONObject channel = new JSONObject(params.get("data"));
                String platformUid = "hp_" + channel.getString("uid");
                String token = EncryptUtil.md5(platformUid + channel.optString("token") + System.nanoTime());
                tokens.put(token, platformUid);
                details.put("uid", platformUid).put("accessToken", token);
                return null;
            case "/pay/order":
                if (uid == null) {
                    return new String[]{CODE_INVALID_TOKEN, "invalid token"};
                }
                synchronized (this) {
                    details.put("order", "HP" + (++orderSeq));
                }
                return null;
            case "/goods/list":
                details.put("list", new JSONArray()
                        .put(new JSONObject().put("goodsId", "gold_60").put("price", 0.99).put("currency", "USD"))
                        .put(new JSONObject().put("goodsId", "gold_300").put("price", 4.99).put("currency", "USD"))
                        .put(new JSONObject().put("goodsId", "month_card").put("price", 2.99).put("currency", "USD")));
                return null;
            case "/server/list":
                details.put("list", new JSONArray()
                        .put(new JSONObject().put("id", "1").put("name", "S1 Dawn").put("state", 1))
                        .put(new JSONObject().put("id", "2").put("name", "S2 Dusk").put("state", 0)));
                return null;
            case "/notice/list":
                details.put("notice", new JSONArray()
                        .put(new JSONObject().put("id", "n1").put("title", "Maintenance")
                                .put("content", "Servers restart at 04:00").put("type", "system")));
                return null;
            case "/translate":
                details.put("translatedText", "[" + params.get("target") + "] " + params.get("text"));
                return null;
            case "/abtest":
                details.put("result", abTestPlan);
                return null;
            case "/role/update":
                return uid == null ? new String[]{CODE_INVALID_TOKEN, "invalid token"} : null;
            case "/log/report":
            case "/game/step":
                return null;
            default:
                return new String[]{"404", "no such api " + path};
        }
    }

    /** GET /files/<name>，支持 Range: bytes=a-b,c-d 与 bytes=a- */
    class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            byte[] data = files.get(name);
            if (data == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            fileRequests.add(name + " " + range);
            if (range == null || !range.startsWith("bytes=")) {
                send(exchange, 200, "application/octet-stream", data);
                return;
            }
            List<long[]> ranges = new ArrayList<>();
            for (String part : range.substring("bytes=".length()).split(",")) {
                String[] ends = part.trim().split("-", -1);
                long start = Long.parseLong(ends[0]);
                long end = ends[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(ends[1]), data.length - 1);
                ranges.add(new long[]{start, end});
            }
            if (ranges.size() == 1) {
                long[] r = ranges.get(0);
                exchange.getResponseHeaders().add("Content-Range", "bytes " + r[0] + "-" + r[1] + "/" + data.length);
                send(exchange, 206, "application/octet-stream", slice(data, r));
                return;
            }
            String boundary = "HONOR_BYTERANGES";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (long[] r : ranges) {
                body.write(("\r\n--" + boundary + "\r\nContent-Type: application/octet-stream\r\nContent-Range: bytes "
                        + r[0] + "-" + r[1] + "/" + data.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(slice(data, r));
            }
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            send(exchange, 206, "multipart/byteranges; boundary=" + boundary, body.toByteArray());
        }
    }

    /** POST /upload，multipart/form-data 的第一个文件；答复 "success~<地址>" */
    class UploadHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).trim();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int headerStart = text.indexOf(boundary) + boundary.length();
            int dataStart = text.indexOf("\r\n\r\n", headerStart) + 4;
            int dataEnd = text.indexOf("\r\n" + boundary, dataStart);
            String headers = text.substring(headerStart, dataStart);
            int nameIndex = headers.indexOf("filename=\"") + "filename=\"".length();
            String name = System.nanoTime() + "_" + headers.substring(nameIndex, headers.indexOf('"', nameIndex));
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            files.put(name, data);
            String answer = "\"success~" + URL + "/files/" + name + "\"";
            send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] slice(byte[] data, long[] range) {
        byte[] part = new byte[(int) (range[1] - range[0] + 1)];
        System.arraycopy(data, (int) range[0], part, 0, part.length);
        return part;
    }

    private static ParameterMap<String> parseForm(String body) throws IOException {
        ParameterMap<String> params = new ParameterMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
