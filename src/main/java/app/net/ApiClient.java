/*
 * A lazily created singleton holding the shared OkHttp client and a Gson-backed Retrofit instance.
 * getInstance builds both once, and getApiService creates the AppApiService proxy from that
 * Retrofit on its first call. initClients must run before getApiService, which getInstance
 * guarantees.
 */
package app.net;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {

    public OkHttpClient httpClient;
    public Retrofit retrofit;
    public static volatile ApiClient instance;
    public volatile AppApiService apiService = null;

    public static ApiClient getInstance() {
        // Double-checked locking: the instance is published only after initClients finishes, and
        // the volatile field lets other threads see it fully built.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    ApiClient created = new ApiClient();
                    created.initClients();
                    instance = created;
                }
            }
        }
        return instance;
    }

    public final AppApiService getApiService() {
        if (apiService == null) {
            synchronized (AppApiService.class) {
                apiService = retrofit.create(AppApiService.class);
            }
        }
        return apiService;
    }

    public final void initClients() {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        this.httpClient = builder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(this.httpClient);
        // The base URL goes through ApiHosts.url, and the AppApiService paths are resolved
        // relative to it.
        retrofitBuilder.baseUrl(ApiHosts.url("https://api.company.example/"));
        // answers on the main thread, as Retrofit does on Android (it tells Android by its VM, which a JVM host is not)
        retrofitBuilder.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);
        Gson gson = new Gson();
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        this.retrofit = retrofitBuilder.build();

        retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(this.httpClient);
        retrofitBuilder.baseUrl(ApiHosts.url("https://www.company.example/"));
        gson = new Gson();
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.build();
    }
}
