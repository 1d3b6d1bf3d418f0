// Stand-in for the app catalogue web API (api.appcatalog.example/catalog), part of the ApiServer stand-in.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * The app catalogue's API (AppListFragment2): catalog/apps/v0/ages gives the age steps, each naming the URL of its
 * apps; catalog/apps/v0/apps?age=ID gives the apps of that age step, from data/catalog/.
 */
final class CatalogRoutes implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/catalog/apps/v0/ages")) {
            ApiServer.send(exchange, 200, ApiServer.data("catalog", "ages.json"));
        } else if (path.equals("/catalog/apps/v0/apps")) {
            String age = ApiServer.query(exchange).get("age");
            JsonArray apps = new JsonArray();
            for (JsonElement app : ApiServer.data("catalog", "apps.json").getAsJsonArray()) {
                if (app.getAsJsonObject().get("age").getAsString().equals(age)) apps.add(app);
            }
            ApiServer.send(exchange, 200, apps);
        } else {
            ApiServer.send(exchange, 404, null);
        }
    }
}
