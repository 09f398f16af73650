package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A stand-in for the ad server, not the real service. It answers from the files beside it:
 * GET /config gives config.json; GET /ads?type=T the ads of ads.json (one ad a line) of type T;
 * GET /files/NAME a file of files/. POST /stats and POST /active are kept in received, printed,
 * and answered with 200. URLs in ads.json name http://localhost:8080/ and are given with this
 * server's own address. Run from the project root: java stubs/adserver/AdServer.java [port]
 */
public class AdServer {
    private static final String DATA_URL = "http://localhost:8080/";
    private final HttpServer server;
    private final Path folder;
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public AdServer(int port, Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer = null;
        String type = "application/json";
        if (exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(path + " " + body);
            System.out.println("ad server received " + path + " " + body);
            answer = "{}".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/config")) {
            answer = Files.readAllBytes(folder.resolve("config.json"));
        } else if (path.equals("/ads")) {
            answer = ads(parameter(exchange.getRequestURI().getRawQuery(), "type")).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/")) {
            Path file = folder.resolve("files").resolve(path.substring(7));
            if (Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
                type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
            }
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    private String ads(String type) throws IOException {
        List<String> ads = new ArrayList<String>();
        for (String line : Files.readAllLines(folder.resolve("ads.json"))) {
            if (line.contains("\"type\": \"" + type + "\"")) {
                ads.add(line.trim().replaceAll(",$", "").replace(DATA_URL, url()));
            }
        }
        return "[" + String.join(",\n", ads) + "]";
    }

    private static String parameter(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs", "adserver"));
        System.out.println("ad server stand-in at " + server.url());
    }
}
