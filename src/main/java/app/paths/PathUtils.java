package app.paths;

/**
 * Joins theme path parts.
 */
public final class PathUtils {
    public static String join(String first, String second) {
        return first + second;
    }
}
