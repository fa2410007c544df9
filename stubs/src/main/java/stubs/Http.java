/*
 * Plumbing of the HTTP stand-ins: JSON requests and answers over the JDK's HTTP server, one server
 * for each port that the settings name.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

final class Http {

    static final ObjectMapper JSON = new ObjectMapper();

    private static final Map<Integer, HttpServer> SERVERS = new LinkedHashMap<>();

    /** A call: its method, the path below the route, the query, the JSON body (or null) and the headers. */
    record Request(String method, String path, Map<String, String> query, JsonNode body, Headers headers) {
    }

    record Reply(int status, Object body) {
        static Reply ok(Object body) {
            return new Reply(200, body);
        }

        static Reply error(int status, String message) {
            return new Reply(status, Map.of("message", message));
        }
    }

    interface Route {
        Reply answer(Request request) throws Exception;
    }

    /** Serves the route at the host, port and path of the URL that the setting holds. */
    static void route(Properties settings, String key, Route route) throws IOException {
        URI url = URI.create(settings.getProperty(key));
        String base = url.getPath().replaceAll("/$", "");
        HttpServer server = SERVERS.get(url.getPort());
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            SERVERS.put(url.getPort(), server);
        }
        server.createContext(base.isEmpty() ? "/" : base, exchange -> {
            Reply reply;
            try {
                byte[] in = exchange.getRequestBody().readAllBytes();
                String path = exchange.getRequestURI().getPath().substring(base.length()).replaceAll("^/|/$", "");
                reply = route.answer(new Request(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()),
                        in.length == 0 ? null : JSON.readTree(in), exchange.getRequestHeaders()));
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.error(500, String.valueOf(e));
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status());
            byte[] out = JSON.writeValueAsBytes(reply.body());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(reply.status(), out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
    }

    static void startAll() {
        SERVERS.forEach((port, server) -> {
            server.start();
            System.out.println("HTTP stand-in on port " + port);
        });
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
