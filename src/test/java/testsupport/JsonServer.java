/*
 * Runs a JDK HttpServer on loopback that answers every request with status 200 and the same UTF-8
 * JSON body, for tests that need a URL to fetch. appList builds such a body. The constructor
 * starts the server before returning, and close stops it with no delay, so it fits
 * try-with-resources.
 */
package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Serves one fixed JSON body at every path on 127.0.0.1, at a free port. */
public final class JsonServer implements AutoCloseable {
    private final HttpServer server;
    public final String url;

    public JsonServer(String json) throws Exception {
        final byte[] body = json.getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back after start to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The /list.json path is only a name, because the context at / matches every path.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list.json";
    }

    /** A promoted-app list as AppHelper.loadAppList reads it; a null status leaves "status" out. */
    public static String appList(String status, String... packages) {
        StringBuilder apps = new StringBuilder();
        for (String pkg : packages) {
            apps.append(apps.length() == 0 ? "{" : ",{").append("\"name\":\"").append(pkg)
                    .append("\",\"package_name\":\"").append(pkg)
                    .append("\",\"redirect_url\":\"https://play.google.com/store/apps/details?id=").append(pkg)
                    .append("\",\"app_icon_url\":\"http://127.0.0.1:9/i.png\"}");
        }
        // Example: appList("1", "a") gives {"status":1,"applist":[{…"a"…}]}. The status is
        // inserted unquoted, so it must already be JSON text.
        return "{" + (status == null ? "" : "\"status\":" + status + ",") + "\"applist\":[" + apps + "]}";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
