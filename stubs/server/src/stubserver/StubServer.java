package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in: a small working replacement of the app's backend server. It answers under /app (the
 * path of AppConfig.HOST) with the envelope {"sc","msg","data"}, every scalar a string; checks
 * userId and token (sc "4011" when they don't match); loads its starting data from data/data.json;
 * keeps what the app posts in memory; stores uploads and serves them back by URL.
 */
public class StubServer {

    /** One endpoint: returns the envelope's data, a {@link Raw} body, or throws {@link ApiError}. */
    public interface Api {
        Object handle(Req req) throws ApiError;
    }

    /** A body sent as it is, with no envelope. */
    public static class Raw {
        final String body;

        public Raw(String body) {
            this.body = body;
        }
    }

    static final String BASE = "/app";
    static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Api> routes = new HashMap<>();
    final File uploads;
    final Db db;
    final String host;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        host = "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
        uploads = Files.createTempDirectory("chain-uploads").toFile();
        db = Db.load(host);
        Common.register(this);
        Accounts.register(this);
        Shop.register(this);
        Second.register(this);
        Demands.register(this);
        News.register(this);
        Bidding.register(this);
        Letters.register(this);
        http.createContext(BASE + "/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("Replacement server at " + s.host + "  (run the app with -Dchain.host=" + s.host + ")");
    }

    /** Adds an endpoint under its path, e.g. "/api/member/login". */
    public void route(String path, Api api) {
        routes.put(BASE + path, api);
    }

    public String host() {
        return host;
    }

    public Db db() {
        return db;
    }

    /** The verify code last sent to the phone for the type ("1" register, "2" reset), or null. */
    public String verifyCode(String phone, String type) {
        synchronized (db) {
            return Accounts.code(db, phone, type);
        }
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(BASE + "/img/") || path.startsWith(BASE + "/files/")) {
                serveFile(ex, path);
                return;
            }
            Api api = routes.get(path);
            if (api == null) {
                send(ex, 404, "text/plain", "no such endpoint: " + path);
                return;
            }
            Req req = new Req(this, ex);
            Object data;
            try {
                synchronized (db) {
                    data = api.handle(req);
                }
            } catch (ApiError e) {
                send(ex, 200, "application/json;charset=utf-8", envelope(e.sc, e.getMessage(), null));
                return;
            }
            if (data instanceof Raw) {
                String body = ((Raw) data).body;
                send(ex, 200, body.startsWith("<html") ? "text/html;charset=utf-8" : "text/plain;charset=utf-8", body);
            } else {
                send(ex, 200, "application/json;charset=utf-8", envelope("200", "成功", data));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    static String envelope(String sc, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("sc", sc);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return GSON.toJson(o);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = new File(path).getName();
        byte[] bytes = null;
        if (path.startsWith(BASE + "/files/")) {
            File f = new File(uploads, name);
            if (f.isFile()) bytes = Files.readAllBytes(f.toPath());
        } else {
            try (InputStream in = StubServer.class.getResourceAsStream("img/" + name)) {
                if (in != null) bytes = readAll(in);
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
