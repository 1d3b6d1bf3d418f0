// Stand-in for the app's own web APIs (the *.example hosts in the code): one small HTTP server on this machine.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's own web APIs (the hosts named in the code, such as api.company.example and
 * api.appcatalog.example): one small HTTP server on this machine. Each area's routes answer from the data files in
 * stubs/apiserver/data/AREA/ (on the class path under apiserver/data/), selecting by the query parameters the app
 * sends. start() sets the system property api.server, which app.net.ApiHosts reads to point the clients here.
 */
public final class ApiServer {
    private static HttpServer server;

    private ApiServer() {
    }

    /** The handler of each path prefix (the longest matching prefix answers). */
    static Map<String, HttpHandler> routes() {
        Map<String, HttpHandler> routes = new LinkedHashMap<>();
        routes.put("/iwawavideo/", new VideoRoutes());
        routes.put("/catalog/", new CatalogRoutes());
        routes.put("/iwawainstant/", new InstantRoutes());
        routes.put("/iwawahome/2babycenter/", new GamesRoutes());
        routes.put("/home/", new GamesRoutes());
        routes.put("/instant/", new InstantRoutes());
        return routes;
    }

    /** Starts the server once on a free port of 127.0.0.1; returns its base URL, also set as api.server. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            for (Map.Entry<String, HttpHandler> route : routes().entrySet()) {
                server.createContext(route.getKey(), route.getValue());
            }
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("api.server", base);
        return base;
    }

    /** Stops serving; the setting stays, so the clients find the server down until the next start(). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** A data file, stubs/apiserver/data/AREA/NAME. */
    static JsonElement data(String area, String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/data/" + area + "/" + name)) {
            if (in == null) throw new IOException("no data file " + area + "/" + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    /** The request's query parameters (the last value of a repeated name). */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Answers with a JSON body, or with the status alone when body is null. */
    static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        if (body != null) exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
