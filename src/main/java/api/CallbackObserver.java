package api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a request's body, or its failure as a message, to an ApiClient.Callback.
 */
public final class CallbackObserver<T> implements Callback<T> {
    private final ApiClient.Callback<T> callback;

    public CallbackObserver(ApiClient.Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            callback.onSuccess(response.body());
        } else {
            callback.onFail(response.code() + " " + response.message());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        callback.onFail(String.valueOf(t.getMessage()));
    }
}
