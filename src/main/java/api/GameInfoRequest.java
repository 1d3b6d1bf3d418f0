package api;

import android.os.Handler;
import android.os.Looper;

import com.ralnoro.zalvovex.iwawainstant.game.model.GameInfo;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Asks the instant-game API (at baseUrl) for a game's info: its title, icon, version and package download URL.
 * The answer comes back on the main thread.
 */
public final class GameInfoRequest {
    public static String baseUrl;
    private static GameInfoRequest instance;

    public interface Callback {
        void onSuccess(Object result);

        void onFail(String message);
    }

    interface Service {
        @GET("app/info")
        Call<GameInfo> info(@Query("packageName") String packageName, @Query("language") String language,
                            @Query("version") int version);
    }

    public static synchronized GameInfoRequest getInstance() {
        if (instance == null) {
            instance = new GameInfoRequest();
        }
        return instance;
    }

    public Call<GameInfo> requestInfo(String packageName, String language, int version, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Service service = new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create()).build().create(Service.class);
        Call<GameInfo> call = service.info(packageName, language, version);
        call.enqueue(new retrofit2.Callback<GameInfo>() {
            @Override
            public void onResponse(Call<GameInfo> call, Response<GameInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFail(response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<GameInfo> call, Throwable t) {
                if (!call.isCanceled()) {
                    callback.onFail(String.valueOf(t.getMessage()));
                }
            }
        });
        return call;
    }
}
