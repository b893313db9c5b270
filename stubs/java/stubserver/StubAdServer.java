// Plain stand-in for the SDK's config and report server (outside code): a small local HTTP server
// on this machine. It serves the files of a folder and records the reports it gets.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * GET /config?adType=N&... answers the folder's config_N.json, with each "${server}" in it replaced
 * by this server's address; any other GET answers the file at
 * that path in the folder, from the offset of a "Range: bytes=N-" header when one is given;
 * POST /report keeps the body. Unknown files answer 404.
 */
public class StubAdServer {

    private final File folder;
    private final HttpServer server;
    private final List<String> reports = new ArrayList<>();

    public StubAdServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public StubAdServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address to give the SDK as its server url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/report")) {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                synchronized (reports) {
                    reports.add(body);
                }
            }
            send(exchange, 200, new byte[0], 0);
            return;
        }
        File file = path.equals("/config")
                ? new File(folder, "config_" + param(exchange.getRequestURI().getQuery(), "adType") + ".json")
                : new File(folder, path.substring(1));
        if (!file.isFile() || path.contains("..")) {
            send(exchange, 404, new byte[0], 0);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        if (path.equals("/config")) {
            data = new String(data, StandardCharsets.UTF_8).replace("${server}", getUrl())
                    .getBytes(StandardCharsets.UTF_8);
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Math.min(data.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        send(exchange, range != null ? 206 : 200, data, from);
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int code, byte[] data, int from) throws IOException {
        int length = data.length - from;
        exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, from, length);
        }
    }
}
