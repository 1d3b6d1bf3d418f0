// Stand-in for the older games' web API (api.kidsgames.example, api.kidsapps.example), part of the ApiServer stand-in.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The games of data/games/games.json that run on the caller's systemVersion (minSdkVersion at most that), served as
 * the older games page (home/game/v0/games: the list) and the baby center read them: 2babycenter/v0/newest (the
 * recommended games, and the six newest by releaseDate), v0/category (each category of categories.json with its
 * games) and v0/all (every game).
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
            if (system == null || game.getAsJsonObject().get("minSdkVersion").getAsInt() <= Integer.parseInt(system)) games.add(game);
        }
        return games;
    }

    private static JsonObject apps(JsonArray games) {
        JsonObject list = new JsonObject();
        list.add("apps", games);
        return list;
    }
}
