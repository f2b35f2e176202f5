/*
 * Serves files under stubs/data, relative to the working directory, from a loopback HttpServer on
 * a free port. The base URL is published through the stub.storage.url and stub.remoteconfig.url
 * system properties, and close clears them again. Each request path maps to a file under that
 * root. A missing file gets 404, and so does a path outside the root.
 */
package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves stubs/data on 127.0.0.1 and points the Firebase stand-ins at it. The sample data names the
 * README's run port 8765; text files are served with this server's own address in its place.
 */
public final class LocalServer implements AutoCloseable {
    private static final String RUN_BASE = "http://127.0.0.1:8765/";
    private final HttpServer server;
    public final String base;

    public LocalServer() throws Exception {
        final Path root = Paths.get("stubs/data").toAbsolutePath();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // substring(1) drops the leading slash so the path resolves under root. normalize
            // folds ".." segments, and the startsWith check below turns away any path that still
            // leaves root.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            String name = file.toString();
            if (body != null && (name.endsWith(".json") || name.endsWith(".txt"))) {
                body = new String(body, "UTF-8").replace(RUN_BASE, LocalServer.this.base).getBytes("UTF-8");
            }
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Closing the exchange ends the 404 case too, where no response stream was opened.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("stub.storage.url", base);
        System.setProperty("stub.remoteconfig.url", base + "remoteconfig.json");
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("stub.storage.url");
        System.clearProperty("stub.remoteconfig.url");
    }
}
