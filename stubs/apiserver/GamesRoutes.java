// Stand-in for the older games' web API (api.kidsgames.example, api.kidsapps.example), part of the ApiServer stand-in.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The games of data/games/games.json that run on the caller's systemVersion (minSdkVersion at most that), served as
 * the older games page (home/game/v0/games: the list) and the baby center read them: 2babycenter/v0/newest (the
 * recommended games, and the six newest by releaseDate), v0/category (each category of categories.json with its
 * games) and v0/all (every game). Each game's downloadUrl (its path on this server), 2babycenter/v0/download/PACKAGE.zip,
 * answers its package, made from its entry: a zip of Mainframe.json (package, versions, uses_sdk, its label's name
 * and its icon's), res/values/string.json (the label: the game's name) and res/icon/ic.png (a placeholder: a square in
 * a colour made from the package name), dated its releaseDate, so that each serving gives
 * the same bytes, whose md5 and fileSize the lists carry.
 */
final class GamesRoutes implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonArray games = games(exchange);
        JsonObject body = new JsonObject();
        if (path.equals("/home/game/v0/games")) {
            ApiServer.send(exchange, 200, games);
            return;
        } else if (path.equals("/iwawahome/2babycenter/v0/newest")) {
            JsonArray recommended = new JsonArray();
            List<JsonElement> newest = new ArrayList<>();
            for (JsonElement game : games) {
                if (game.getAsJsonObject().get("recommended").getAsBoolean()) recommended.add(game);
                newest.add(game);
            }
            newest.sort(Comparator.comparing((JsonElement g) -> g.getAsJsonObject().get("releaseDate").getAsString()).reversed());
            JsonArray newApps = new JsonArray();
            newest.stream().limit(6).forEach(newApps::add);
            body.add("recommendedApps", apps(recommended));
            body.add("newApps", apps(newApps));
        } else if (path.equals("/iwawahome/2babycenter/v0/category")) {
            JsonArray categories = new JsonArray();
            for (JsonElement category : ApiServer.data("games", "categories.json").getAsJsonArray()) {
                JsonObject c = category.getAsJsonObject().deepCopy();
                JsonArray inCategory = new JsonArray();
                for (JsonElement game : games) {
                    if (game.getAsJsonObject().get("category").getAsString().equals(c.get("category").getAsString())) inCategory.add(game);
                }
                c.add("apps", inCategory);
                categories.add(c);
            }
            body.add("categoryApps", categories);
        } else if (path.equals("/home/2babycenter/v0/all")) {
            body.add("allApps", apps(games));
        } else if (path.startsWith("/iwawahome/2babycenter/v0/download/")) {
            for (JsonElement game : ApiServer.data("games", "games.json").getAsJsonArray()) {
                if (URI.create(game.getAsJsonObject().get("downloadUrl").getAsString()).getPath().equals(path)) {
                    InstantRoutes.sendZip(exchange, gamePackage(game.getAsJsonObject()));
                    return;
                }
            }
            ApiServer.send(exchange, 404, null);
            return;
        } else {
            ApiServer.send(exchange, 404, null);
            return;
        }
        ApiServer.send(exchange, 200, body);
    }

    private static JsonArray games(HttpExchange exchange) throws IOException {
        String system = ApiServer.query(exchange).get("systemVersion");
        JsonArray games = new JsonArray();
        for (JsonElement game : ApiServer.data("games", "games.json").getAsJsonArray()) {
            if (system == null || game.getAsJsonObject().get("minSdkVersion").getAsInt() <= Integer.parseInt(system)) {
                JsonObject served = game.getAsJsonObject().deepCopy();
                byte[] zip = gamePackage(served);
                served.addProperty("downloadUrl", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + URI.create(served.get("downloadUrl").getAsString()).getRawPath());
                served.addProperty("md5", md5(zip));
                served.addProperty("fileSize", zip.length);
                games.add(served);
            }
        }
        return games;
    }

    /** The game's package: its manifest, its label's text and its icon, dated its releaseDate. */
    private static byte[] gamePackage(JsonObject game) throws IOException {
        JsonObject sdk = new JsonObject();
        for (String version : new String[]{"minSdkVersion", "maxSdkVersion", "targetSdkVersion"}) {
            sdk.add(version, game.get(version));
        }
        JsonObject application = new JsonObject();
        application.addProperty("label", "app_name");
        application.addProperty("icon", "ic");
        JsonObject manifest = new JsonObject();
        manifest.add("package", game.get("package"));
        manifest.add("versionCode", game.get("versionCode"));
        manifest.add("versionName", game.get("versionName"));
        manifest.add("uses_sdk", sdk);
        manifest.add("application", application);
        JsonObject strings = new JsonObject();
        strings.add("app_name", game.get("name"));
        BufferedImage icon = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D paint = icon.createGraphics();
        paint.setColor(Color.getHSBColor((game.get("package").getAsString().hashCode() & 0xff) / 256f, 0.6f, 0.85f));
        paint.fillRect(0, 0, 96, 96);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(icon, "png", png);
        Map<String, Object> files = new LinkedHashMap<>();
        files.put("Mainframe.json", manifest);
        files.put("res/values/string.json", strings);
        files.put("res/icon/ic.png", png.toByteArray());
        return InstantRoutes.zip(files, LocalDate.parse(game.get("releaseDate").getAsString()).atStartOfDay());
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject apps(JsonArray games) {
        JsonObject list = new JsonObject();
        list.add("apps", games);
        return list;
    }
}
