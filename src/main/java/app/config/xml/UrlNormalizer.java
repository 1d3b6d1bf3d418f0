package app.config.xml;

/**
 * Makes a typed address loadable: trims it and gives it http:// when it names no scheme.
 */
public final class UrlNormalizer {
    private UrlNormalizer() {
    }

    public static String normalize(String url) {
        String trimmed = url.trim();
        if (trimmed.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") && !trimmed.matches("^[a-zA-Z0-9.-]+:\\d+([/?#].*)?$")) {
            return trimmed;
        }
        return "http://" + trimmed;
    }
}
