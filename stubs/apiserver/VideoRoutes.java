// Stand-in for the Kids TV web API (api.company.example/iwawavideo), part of the ApiServer stand-in.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Kids TV's API (VideoModel): iwawavideo/v0/playlists?category= gives the playlists of a category,
 * iwawavideo/v0/playlistItems?playlistId=[&nextPage=] one page of a playlist's videos, from data/video/.
 */
final class VideoRoutes implements HttpHandler {
    static final int PAGE_SIZE = 8;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = ApiServer.query(exchange);
        JsonObject videos = ApiServer.data("video", "playlistItems.json").getAsJsonObject();
        if (path.equals("/iwawavideo/v0/playlists")) {
            JsonArray items = new JsonArray();
            for (JsonElement element : ApiServer.data("video", "playlists.json").getAsJsonArray()) {
                JsonObject playlist = element.getAsJsonObject();
                if (playlist.get("category").getAsString().equals(query.get("category"))) {
                    JsonObject details = new JsonObject();
                    details.addProperty("itemCount", count(videos, playlist.get("id").getAsString()));
                    playlist.add("contentDetails", details);
                    items.add(playlist);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("items", items);
            ApiServer.send(exchange, 200, answer);
        } else if (path.equals("/iwawavideo/v0/playlistItems")) {
            JsonObject playlist = find(query.get("playlistId"));
            if (playlist == null) {
                ApiServer.send(exchange, 404, null);
                return;
            }
            String id = playlist.get("id").getAsString();
            JsonArray all = videos.has(id) ? videos.getAsJsonArray(id) : new JsonArray();
            int from = query.containsKey("nextPage") ? Integer.parseInt(query.get("nextPage")) : 0;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + PAGE_SIZE, all.size()); i++) page.add(all.get(i));
            JsonObject snippet = playlist.getAsJsonObject("snippet");
            JsonObject answer = new JsonObject();
            answer.add("youtubeBean", page);
            answer.addProperty("playlistId", id);
            answer.add("playlistName", snippet.get("title"));
            answer.add("playlistUrl", snippet.getAsJsonObject("thumbnails").getAsJsonObject("medium").get("url"));
            answer.addProperty("playlistNums", all.size());
            if (from + PAGE_SIZE < all.size()) answer.addProperty("nextPageToken", String.valueOf(from + PAGE_SIZE));
            ApiServer.send(exchange, 200, answer);
        } else {
            ApiServer.send(exchange, 404, null);
        }
    }

    static int count(JsonObject videos, String id) {
        return videos.has(id) ? videos.getAsJsonArray(id).size() : 0;
    }

    static JsonObject find(String id) throws IOException {
        for (JsonElement element : ApiServer.data("video", "playlists.json").getAsJsonArray()) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) return element.getAsJsonObject();
        }
        return null;
    }
}
