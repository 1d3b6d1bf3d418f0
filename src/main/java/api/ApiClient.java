package api;

import com.ralnoro.zalvovex.iwawainstant.game.model.SubpackageInfo;

import app.net.ApiHosts;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The instant-game API as the game player calls it: a game's subpackage info.
 */
public final class ApiClient {
    private static ApiClient instance;
    public final Service service;

    public interface Callback<T> {
        void onSuccess(T result);

        void onFail(String message);
    }

    public interface Service {
        @GET("app/subpackage")
        Call<SubpackageInfo> getSubpackageInfo(@Query("packageName") String game, @Query("name") String name,
                                               @Query("version") int version);
    }

    private ApiClient() {
        service = new Retrofit.Builder().baseUrl(ApiHosts.url("https://api.kidsgames.example/instant/v0/"))
                .addConverterFactory(GsonConverterFactory.create()).build().create(Service.class);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }
}
