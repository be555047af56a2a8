/*
 * Stand-in for the outside HTTP servers the code talks to (login center, HY backend, engagement,
 * OTA, IAP gateway, ...). Not the real services: one local server on 127.0.0.1, reached through
 * the JVM's HTTP proxy setting, that hands each request to the route registered for its Host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInHttp {

    /** One server's answers: gets the request's path and body, answers through {@link #reply}. */
    public interface Route {
        void handle(HttpExchange exchange, String path, byte[] body) throws IOException;
    }

    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static HttpServer server;

    private StandInHttp() {
    }

    /** Starts the server once and points the JVM's HTTP proxy at it; returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StandInHttp::dispatch);
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Registers the answers for one host name, such as "logincenter.example". */
    public static void route(String host, Route route) {
        routes.put(host, route);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') > 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            Route route = host == null ? null : routes.get(host);
            if (route == null) {
                reply(exchange, 404, "no such host".getBytes("UTF-8"));
            } else {
                route.handle(exchange, exchange.getRequestURI().getPath(), readAll(exchange.getRequestBody()));
            }
        } finally {
            exchange.close();
        }
    }

    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
