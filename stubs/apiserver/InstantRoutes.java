package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * The instant-game channels' API (app.net.AppApiService), from data/instant/:
 * iwawainstant/v0/channels/getHomepage?channelId= gives a channel's categories, each with its first games;
 * iwawainstant/v0/applistItems?applistId=&page=&maxResults= one page of a category's games, with the next page's URL
 * while more remain.
 */
final class InstantRoutes implements HttpHandler {
    static final int HOMEPAGE_GAMES = 8;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = ApiServer.query(exchange);
        JsonObject applists = ApiServer.data("instant", "applists.json").getAsJsonObject();
        if (path.equals("/iwawainstant/v0/channels/getHomepage")) {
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

    static JsonArray page(JsonArray items, int from, int size) {
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + size, items.size()); i++) page.add(items.get(i));
        return page;
    }
}
