// Stand-in for the app's backend: an in-memory HTTP server (JDK HttpServer + Gson) answering the DemoApi paths, the upload and the IM store.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Envelope routes ({@link #route}) answer {code, message, result}. Paths under /m/ need the
 * `token` header, except /m/user/open/ and /m/system/. Raw routes ({@link #rawRoute},
 * {@link #rawPrefix}) answer what they like. Every handler runs while holding the Store's lock.
 */
public class StandInServer {

    /** The endpoint modules, registered at start. Others add theirs to this line. */
    static final Module[] MODULES = {new AccountApi(), new HomeApi(), new TradeApi(), new ImApi(), new NoticeApi(), new UploadApi(),
            new DoctorApi(), new HealthApi(), new PayApi(), new OrderApi(), new PushApi()};

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Called with a row when something happens, e.g. "tradePaid" with the trade row. */
    public interface Listener {
        void on(JsonObject data) throws Exception;
    }

    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final Map<String, RawHandler> rawRoutes = new ConcurrentHashMap<String, RawHandler>();
    private final Map<String, RawHandler> rawPrefixes = new ConcurrentHashMap<String, RawHandler>();
    private final Map<String, List<Listener>> listeners = new HashMap<String, List<Listener>>();
    private final List<String> log = new ArrayList<String>();
    private final Store store;
    private HttpServer http;
    private ExecutorService executor;
    private String url;

    private StandInServer(Store store) {
        this.store = store;
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with fresh state from seed.json. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(Store.fromJson(readSeed()));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.url = "http://127.0.0.1:" + s.http.getAddress().getPort();
        for (Module m : MODULES) {
            m.register(s);
        }
        s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.dispatch(ex);
            }
        });
        s.http.start();
        s.log("stand-in server at " + s.url);
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = start(port);
        System.out.println(s.url());
    }

    public String url() {
        return url;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** An envelope endpoint at this exact path. */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** A raw endpoint at this exact path. */
    public void rawRoute(String path, RawHandler h) {
        rawRoutes.put(path, h);
    }

    /** A raw endpoint for every path starting with prefix (the longest prefix wins). */
    public void rawPrefix(String prefix, RawHandler h) {
        rawPrefixes.put(prefix, h);
    }

    public void listen(String event, Listener l) {
        synchronized (listeners) {
            List<Listener> list = listeners.get(event);
            if (list == null) {
                list = new ArrayList<Listener>();
                listeners.put(event, list);
            }
            list.add(l);
        }
    }

    /** Calls the event's listeners in order (inside the current handler). */
    public void fire(String event, JsonObject data) throws Exception {
        List<Listener> list;
        synchronized (listeners) {
            list = listeners.containsKey(event) ? new ArrayList<Listener>(listeners.get(event)) : new ArrayList<Listener>();
        }
        for (Listener l : list) {
            l.on(data);
        }
    }

    /** Appends a line to the log (and prints it). SMS messages are logged as "SMS to <phone>: verification code <code>". */
    public void log(String line) {
        synchronized (log) {
            log.add(line);
        }
        System.out.println("[standin] " + line);
    }

    public List<String> logLines() {
        synchronized (log) {
            return Collections.unmodifiableList(new ArrayList<String>(log));
        }
    }

    /** The latest verification code "sent" to the phone, read from the log; null if none. */
    public String lastSmsCode(String phone) {
        Pattern p = Pattern.compile("^SMS to " + Pattern.quote(phone) + ": verification code (\\d+)$");
        List<String> lines = logLines();
        for (int i = lines.size() - 1; i >= 0; i--) {
            Matcher m = p.matcher(lines.get(i));
            if (m.matches()) {
                return m.group(1);
            }
        }
        return null;
    }

    /** Paths under /m/ need a login, except /m/user/open/ and /m/system/. */
    static boolean needsLogin(String path) {
        return path.startsWith("/m/") && !path.startsWith("/m/user/open/") && !path.startsWith("/m/system/");
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(this, ex);
            String path = req.path();
            Handler h = routes.get(path);
            if (h != null) {
                answerEnvelope(req, h);
                return;
            }
            RawHandler raw = rawRoutes.get(path);
            if (raw == null) {
                String best = null;
                for (String prefix : rawPrefixes.keySet()) {
                    if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                raw = best == null ? null : rawPrefixes.get(best);
            }
            if (raw == null) {
                log(req.method() + " " + path + " -> 404");
                req.replyJson(404, envelope(404, "没有这个接口: " + path, new JsonObject()));
                return;
            }
            try {
                synchronized (store) {
                    raw.handle(req);
                }
            } catch (Exception e) {
                log(req.method() + " " + path + " -> 500 " + stackTrace(e));
            }
            if (!req.replied()) {
                req.reply(500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            log("error: " + stackTrace(t));
        } finally {
            ex.close();
        }
    }

    private void answerEnvelope(Request req, Handler h) throws IOException {
        JsonObject env;
        int status = 200;
        try {
            synchronized (store) {
                if (needsLogin(req.path())) {
                    req.userId();
                }
                JsonObject result = h.handle(req);
                env = envelope(1, req.message() == null ? "成功" : req.message(), result == null ? new JsonObject() : result);
            }
        } catch (ApiError e) {
            env = envelope(e.code, e.getMessage(), new JsonObject());
        } catch (Exception e) {
            log(req.method() + " " + req.path() + " failed: " + stackTrace(e));
            status = 500;
            env = envelope(0, "服务器错误: " + e, new JsonObject());
        }
        int code = env.get("code").getAsInt();
        log(req.method() + " " + req.path() + " -> " + code + (code == 1 ? "" : " " + env.get("message").getAsString()));
        req.replyJson(status, env);
    }

    static JsonObject envelope(int code, String message, JsonObject result) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("message", message);
        env.add("result", result);
        return env;
    }

    private static String readSeed() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("seed.json not found next to standin.server.StandInServer on the class path");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String stackTrace(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString();
    }
}
