// Stand-in for the app's server: a small working replacement on 127.0.0.1. HttpUtil reaches it
// through the system property yyt.server (set to baseUrl()).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** 服务端的各区域: a new area is one new file and one more line here. */
    private static List<Area> areas() {
        return Arrays.<Area>asList(
                new UserArea(),
                new VersionArea(),
                new AdArea(),
                new PushArea(),
                new LookupArea(),
                new AskDoctorArea(),
                new ConsultArea(),
                new ShopArea(),
                new MineArea()
        );
    }

    private final HttpServer http;
    private final Store store = new Store();
    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final Map<String, Published> published = new LinkedHashMap<String, Published>();

    private static class Published {
        final byte[] bytes;
        final String contentType;

        Published(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        for (Area area : areas()) {
            area.register(this);
        }
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/web/";
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    /** Registers the handler of an action path such as "interf/user/userAction!login.a". */
    public void action(String actionPath, Action action) {
        actions.put(actionPath, action);
    }

    /** Serves bytes at every address whose path ends with "/" + pathSuffix (any host, any prefix). */
    public void publish(String pathSuffix, byte[] bytes, String contentType) {
        synchronized (published) {
            published.put(pathSuffix, new Published(bytes, contentType));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            Request req = new Request(ex.getRequestMethod(), uri.getPath(), uri.getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
            if (req.action != null && !req.action.endsWith("!createThumbnail.a")) {
                Action action = actions.get(req.action);
                if (action == null) {
                    send(ex, 404, "text/plain;charset=UTF-8", ("no action " + req.action).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Object out;
                try {
                    out = action.handle(req);
                } catch (Refusal refusal) {
                    out = Result.code(refusal.code);
                }
                String body = out instanceof String ? (String) out : JSON.toJSONString(out);
                send(ex, 200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Published file = null;
            synchronized (published) {
                for (Map.Entry<String, Published> e : published.entrySet()) {
                    if (req.path.endsWith("/" + e.getKey())) {
                        file = e.getValue();
                    }
                }
            }
            String lower = req.path.toLowerCase();
            if (file != null) {
                send(ex, 200, file.contentType, file.bytes);
            } else if (lower.endsWith("!createthumbnail.a")) {
                send(ex, 200, "image/png", Placeholders.picture(String.valueOf(req.param("path")), "png"));
            } else if (lower.endsWith(".png")) {
                send(ex, 200, "image/png", Placeholders.picture(req.path, "png"));
            } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                send(ex, 200, "image/jpeg", Placeholders.picture(req.path, "jpg"));
            } else if (lower.endsWith(".html") || lower.endsWith(".htm") || lower.endsWith(".jsp")) {
                send(ex, 200, "text/html;charset=UTF-8", Placeholders.page(req.path, uri.getRawQuery()));
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", ("not found " + req.path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Starts the server on the port given as argument (none: any free port) and prints its base URL. */
    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }
}
