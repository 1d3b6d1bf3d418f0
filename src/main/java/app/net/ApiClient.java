package app.net;

import app.adapter.CallAdapterFactory;
import app.converter.JsonConverterFactory;
import app.http.RestClient;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

public final class ApiClient {

    public OkHttpClient httpClient;
    public RestClient retrofit;
    public static ApiClient instance;
    public volatile AppApiService apiService = null;

    /**
     * Lazily creates the shared instance; the second null check under the class lock stops two
     * racing threads from each building one.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                    instance.initClients();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the service proxy from retrofit on first use and caches it in apiService for later
     * calls.
     */
    public final AppApiService getApiService() {
        if (apiService == null) {
            synchronized (AppApiService.class) {
                apiService = retrofit.create(AppApiService.class);
            }
        }
        return apiService;
    }

    /**
     * Builds one HTTP client and two REST clients on it; only the first is stored in retrofit.
     */
    public final void initClients() {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        this.httpClient = builder.build();

        // Passing the same HTTP client makes both REST clients share its connection pool and
        // settings.
        RestClient.Builder retrofitBuilder = new RestClient.Builder();
        retrofitBuilder.client(this.httpClient);
        retrofitBuilder.baseUrl("https://api.company.example");
        CallAdapterFactory adapterFactory = new CallAdapterFactory();
        retrofitBuilder.callAdapterFactories.add(adapterFactory);
        Gson gson = new Gson();
        retrofitBuilder.addConverterFactory(new JsonConverterFactory(gson));
        this.retrofit = retrofitBuilder.build();

        retrofitBuilder = new RestClient.Builder();
        retrofitBuilder.client(this.httpClient);
        retrofitBuilder.baseUrl("https://www.company.example/");
        adapterFactory = new CallAdapterFactory();
        retrofitBuilder.callAdapterFactories.add(adapterFactory);
        gson = new Gson();
        retrofitBuilder.addConverterFactory(new JsonConverterFactory(gson));
        retrofitBuilder.build();
    }
}
