/*
 * Stand-in for the app catalog server that the exit screen fetches its app grid from: a small
 * HTTP server on a loopback port answering POST /www/app_alert.php (form field pid) with the apps
 * of stubs/host/catalog.json, less the asking app itself, and serving the icons they name from
 * the icons folder beside it (GET /icons/<file>).
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CatalogServer {
    public static final String PATH = "/www/app_alert.php";

    private final HttpServer server;

    public CatalogServer(String catalogFile) throws IOException {
        final String catalog = new String(Files.readAllBytes(Paths.get(catalogFile)), StandardCharsets.UTF_8);
        final Path icons = Paths.get(catalogFile).toAbsolutePath().resolveSibling("icons");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icons/", exchange -> {
            Path icon = icons.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            boolean found = Files.isRegularFile(icon);
            send(exchange, found ? 200 : 404, "image/png", found ? Files.readAllBytes(icon) : new byte[0]);
        });
        server.createContext(PATH, exchange -> {
            String pid = "";
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                if (field.startsWith("pid=")) {
                    pid = URLDecoder.decode(field.substring(4), "UTF-8");
                }
            }
            byte[] body;
            int status = 200;
            try {
                body = answer(catalog, pid, base()).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 500;
                body = new byte[0];
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                body = new byte[0];
            }
            send(exchange, status, "application/json", body);
        });
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The catalog's apps other than the one whose package name is pid, their icons as URLs on
     * this server (base).
     */
    static String answer(String catalog, String pid, String base) throws Exception {
        JSONArray apps = new JSONObject(catalog).getJSONArray("app_list");
        JSONArray others = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (!app.getString("package_name").equals(pid)) {
                others.put(app.put("infinity_icon", base + app.getString("infinity_icon")));
            }
        }
        return new JSONObject().put("app_list", others).toString();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL the app posts to, for the catalog.url setting. */
    public String url() {
        return base() + PATH.substring(1);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
