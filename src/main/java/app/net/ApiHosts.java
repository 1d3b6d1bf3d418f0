package app.net;

import java.net.URI;

/**
 * Where the app's own web APIs are served. The hosts written in the code are the default; the system property
 * {@code api.server} (e.g. http://127.0.0.1:8080) points every client at one server on this machine instead.
 */
public final class ApiHosts {
    private ApiHosts() {
    }

    /** The code's URL, or the same path and query on the server that {@code api.server} names. */
    public static String url(String codeUrl) {
        String server = System.getProperty("api.server");
        if (server == null || server.isEmpty()) {
            return codeUrl;
        }
        URI uri = URI.create(codeUrl);
        String query = uri.getRawQuery();
        return server.replaceAll("/+$", "") + uri.getRawPath() + (query == null ? "" : "?" + query);
    }
}
