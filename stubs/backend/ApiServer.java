// Stand-in for the app's backend (the server behind ".../server/api.do"), which can't be had here:
// a small HTTP server on 127.0.0.1 that answers the app's calls from its own in-memory state.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves POST and GET on /server/api.do, and GET of the update file on /download/. The
 * parameters are taken from the query string (Retrofit calls, image URLs) and from an
 * x-www-form-urlencoded body, merged; the "method" parameter picks the handler. Each area
 * registers its methods from the constructor, one line per area: {@code XxxApi.register(this);} with {@code server.on("method", params -> ...)}.
 * <p>
 * A handler returns {@link #ok(Object)}, {@link #fail(String, String)} or a {@link Png}, or
 * throws {@link ApiError} (e.g. from {@link State#auth(Map)}), which becomes a fail reply.
 */
public class ApiServer {

    public static final String OK = "100000";
    /** A required parameter is missing or malformed. */
    public static final String BAD_PARAM = "100001";
    /** The method is not served. */
    public static final String UNKNOWN_METHOD = "100002";
    /** A handler failed unexpectedly. */
    public static final String SERVER_ERROR = "100500";

    /** A reply that is a web page (the Lakala pay page). */
    public static final class Html {
        final String text;

        public Html(String text) {
            this.text = text;
        }
    }

    public interface Handler {
        Object handle(Map<String, String> params) throws Exception;
    }

    /** Thrown by a handler (or a helper it calls) to answer with an error reply. */
    public static class ApiError extends RuntimeException {
        public final String code;

        public ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Handler> handlers = new HashMap<>();
    private final State state;
    private HttpServer http;
    private ExecutorService executor;
    private boolean verbose;

    public ApiServer() {
        state = new State();
        on("qr_png", p -> Png.qr(need(p, "text", "缺少二维码内容"), 300));
        AccountApi.register(this);
        HomeApi.register(this);
        ShopApi.register(this);
        CheckoutApi.register(this);
        OrderApi.register(this);
        AddressApi.register(this);
        WalletApi.register(this);
        TeamApi.register(this);
        Lakala.register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer();
        server.listen(port);
        return server;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer();
        server.verbose = true;
        server.listen(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("listening on " + server.url() + "server/api.do");
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/server/api.do", this::serve);
        http.createContext("/download/", this::download);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value for the app's server.url setting. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public State state() {
        return state;
    }

    public void on(String method, Handler handler) {
        handlers.put(method, handler);
    }

    /** The last SMS code "sent" to this mobile, or null. */
    public String lastSms(String mobile) {
        return state.lastSms(mobile);
    }

    /** The text of the last image code issued by "verification", or null. */
    public String lastCaptcha() {
        return state.lastCaptcha();
    }

    /** A URL on this server of a PNG QR code holding the text (GET method "qr_png"). */
    public String qrUrl(String text) {
        return url() + "server/api.do?method=qr_png&text=" + URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** A URL on this server of the Lakala pay page for an order ("goods", "group" or "recharge"). */
    public String lklUrl(String orderCode, String orderType, String money) {
        return url() + "server/api.do?method=lkl_page&orderCode=" + URLEncoder.encode(orderCode, StandardCharsets.UTF_8)
                + "&orderType=" + orderType + "&money=" + money;
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("statusCode", OK);
        reply.put("statusStr", "成功");
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    public static Map<String, Object> ok() {
        return ok(null);
    }

    public static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("statusCode", code);
        reply.put("statusStr", msg);
        return reply;
    }

    /** Reads a required parameter, or answers BAD_PARAM with the message. */
    public static String need(Map<String, String> p, String name, String msg) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(BAD_PARAM, msg);
        }
        return v.trim();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String verb = ex.getRequestMethod();
            if (!"POST".equals(verb) && !"GET".equals(verb)) {
                send(ex, 405, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(verb)) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
            Object reply = dispatch(p);
            if (reply instanceof Png) {
                send(ex, 200, "image/png", ((Png) reply).bytes);
            } else if (reply instanceof Html) {
                send(ex, 200, "text/html;charset=UTF-8", ((Html) reply).text.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /**
     * GET of the update file that version_check announces: a stand-in package, a zip whose one
     * entry names the version announced.
     */
    private void download(HttpExchange ex) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                synchronized (state) {
                    zip.write(state.obj("version").get("number").getAsString().getBytes(StandardCharsets.UTF_8));
                }
            }
            send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Map<String, String> p) {
        String method = p.get("method");
        Handler handler = method == null ? null : handlers.get(method);
        Object reply;
        if (handler == null) {
            reply = fail(UNKNOWN_METHOD, "不支持的接口：" + method);
        } else {
            synchronized (state) {
                try {
                    reply = handler.handle(p);
                } catch (ApiError e) {
                    reply = fail(e.code, e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = fail(SERVER_ERROR, "服务器繁忙，请稍后再试");
                }
            }
        }
        if (verbose) {
            Object code = reply instanceof Map ? ((Map<?, ?>) reply).get("statusCode") : "png";
            System.out.println("[api] " + method + " -> " + code);
        }
        return reply;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
