// Stand-in for the app's instant-game web API (api.company.example / api.kidsgames.example in the code): channel, category, game info and package routes answered from stubs/apiserver/data/instant.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The instant-game channels' API (app.net.AppApiService), from data/instant/:
 * iwawainstant/v0/channels/getHomepage?channelId= gives a channel's categories, each with its first games;
 * iwawainstant/v0/applistItems?applistId=&page=&maxResults= one page of a category's games, with the next page's URL
 * while more remain;
 * instant/v0/app/info?packageName=&language=&version= a game's info (GameLaunchUI), with its package's URL:
 * instant/v0/app/download/PACKAGE.ipk, the game package, a zip holding its Mainframe.json (data/instant/Mainframe.json
 * with the game's name, package and orientation from its category entry);
 * instant/v0/app/subpackage?packageName=&name=&version= a subpackage that Mainframe.json lists, with its zip's URL:
 * instant/v0/app/download/PACKAGE.NAME.zip.
 */
final class InstantRoutes implements HttpHandler {
    static final int HOMEPAGE_GAMES = 8;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = ApiServer.query(exchange);
        JsonObject applists = ApiServer.data("instant", "applists.json").getAsJsonObject();
        if (path.equals("/instant/v0/app/info")) {
            JsonObject game = game(applists, query.get("packageName"));
            if (game == null) {
                ApiServer.send(exchange, 404, null);
                return;
            }
            JsonObject info = new JsonObject();
            info.add("packageName", game.get("packageName"));
            info.add("title", game.get("title"));
            info.add("iconUrl", game.get("icon"));
            info.addProperty("versionCode", ApiServer.data("instant", "Mainframe.json").getAsJsonObject().get("versionCode").getAsInt());
            info.addProperty("downloadUrl", "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/instant/v0/app/download/" + game.get("packageName").getAsString() + ".ipk");
            ApiServer.send(exchange, 200, info);
        } else if (path.equals("/instant/v0/app/subpackage")) {
            JsonObject game = game(applists, query.get("packageName"));
            if (game == null || subpackage(query.get("name")) == null) {
                ApiServer.send(exchange, 404, null);
                return;
            }
            JsonObject info = new JsonObject();
            info.addProperty("name", query.get("name"));
            info.add("packageName", game.get("packageName"));
            info.addProperty("downloadUrl", "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/instant/v0/app/download/" + game.get("packageName").getAsString() + "." + query.get("name") + ".zip");
            ApiServer.send(exchange, 200, info);
        } else if (path.startsWith("/instant/v0/app/download/") && path.endsWith(".ipk")) {
            JsonObject game = game(applists, path.substring("/instant/v0/app/download/".length(), path.length() - 4));
            if (game == null) {
                ApiServer.send(exchange, 404, null);
                return;
            }
            JsonObject mainframe = ApiServer.data("instant", "Mainframe.json").getAsJsonObject();
            mainframe.add("packageName", game.get("packageName"));
            mainframe.add("label", game.get("title"));
            mainframe.getAsJsonObject("application").getAsJsonArray("activities").get(0).getAsJsonObject()
                    .add("screenOrientation", game.get("screenOrientation"));
            sendZip(exchange, "Mainframe.json", mainframe);
        } else if (path.startsWith("/instant/v0/app/download/") && path.endsWith(".zip")) {
            String file = path.substring("/instant/v0/app/download/".length(), path.length() - 4);
            int dot = file.lastIndexOf('.');
            JsonObject subpackage = dot < 0 ? null : subpackage(file.substring(dot + 1));
            if (subpackage == null || game(applists, file.substring(0, dot)) == null) {
                ApiServer.send(exchange, 404, null);
                return;
            }
            sendZip(exchange, "subpackage.json", subpackage);
        } else if (path.equals("/iwawainstant/v0/channels/getHomepage")) {
            JsonObject channels = ApiServer.data("instant", "channels.json").getAsJsonObject();
            String channelId = query.get("channelId");
            if (channelId == null || !channels.has(channelId)) {
                ApiServer.send(exchange, 404, null);
                return;
            }
            JsonArray sections = new JsonArray();
            for (JsonElement id : channels.getAsJsonArray(channelId)) {
                JsonObject list = applists.getAsJsonObject(id.getAsString());
                JsonObject section = new JsonObject();
                section.add("id", id);
                section.add("title", list.get("title"));
                section.add("applistItems", page(list.getAsJsonArray("items"), 0, HOMEPAGE_GAMES));
                sections.add(section);
            }
            JsonObject answer = new JsonObject();
            answer.add("sections", sections);
            ApiServer.send(exchange, 200, answer);
        } else if (path.equals("/iwawainstant/v0/applistItems")) {
            String id = query.get("applistId");
            if (id == null || !applists.has(id)) {
                ApiServer.send(exchange, 404, null);
                return;
            }
            JsonArray items = applists.getAsJsonObject(id).getAsJsonArray("items");
            int pageNumber = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
            int size = Math.max(1, Integer.parseInt(query.getOrDefault("maxResults", "24")));
            int from = (pageNumber - 1) * size;
            JsonObject pagination = new JsonObject();
            pagination.addProperty("current_page", pageNumber);
            pagination.addProperty("total", items.size());
            pagination.add("next_page_url", from + size < items.size()
                    ? new com.google.gson.JsonPrimitive(path + "?applistId=" + id + "&page=" + (pageNumber + 1) + "&maxResults=" + size)
                    : JsonNull.INSTANCE);
            JsonObject answer = new JsonObject();
            answer.add("items", page(items, from, size));
            answer.add("pagination", pagination);
            ApiServer.send(exchange, 200, answer);
        } else {
            ApiServer.send(exchange, 404, null);
        }
    }

    /** A subpackage that data/instant/Mainframe.json lists, or null. */
    static JsonObject subpackage(String name) throws IOException {
        for (JsonElement item : ApiServer.data("instant", "Mainframe.json").getAsJsonObject().getAsJsonArray("subpackages")) {
            if (item.getAsJsonObject().get("name").getAsString().equals(name)) return item.getAsJsonObject();
        }
        return null;
    }

    /** Answers with a zip holding one JSON file; to a HEAD (the download library's) with its length alone. */
    static void sendZip(HttpExchange exchange, String entry, JsonElement content) throws IOException {
        sendZip(exchange, zip(Map.of(entry, content), LocalDateTime.now()));
    }

    /** A zip of JSON files (or a file's bytes), in the map's order, each dated time: the same files and time give the same bytes. */
    static byte[] zip(Map<String, ?> entries, LocalDateTime time) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                ZipEntry file = new ZipEntry(entry.getKey());
                file.setTimeLocal(time);
                out.putNextEntry(file);
                Object content = entry.getValue();
                out.write(content instanceof byte[] ? (byte[]) content : content.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip.toByteArray();
    }

    /** Answers with a zip; to a HEAD with its length alone. */
    static void sendZip(HttpExchange exchange, byte[] zip) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(zip.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
        }
        exchange.close();
    }

    /** A game's entry in any category, or null. */
    static JsonObject game(JsonObject applists, String packageName) {
        for (Map.Entry<String, JsonElement> list : applists.entrySet()) {
            for (JsonElement item : list.getValue().getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("packageName").getAsString().equals(packageName)) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static JsonArray page(JsonArray items, int from, int size) {
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + size, items.size()); i++) page.add(items.get(i));
        return page;
    }
}
