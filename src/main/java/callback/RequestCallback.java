package callback;

import app.net.ApiRequestHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a request's parsed body, or its failure as a message, to the holder's listener.
 */
public final class RequestCallback implements Callback {
    public final ApiRequestHolder holder;
    public final int kind;

    public RequestCallback(ApiRequestHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onResponse(Call call, Response response) {
        holder.call = null;
        if (response.isSuccessful()) {
            holder.listener.onSuccess(response.body());
        } else {
            holder.listener.onError(response.code() + " " + response.message());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        holder.call = null;
        if (!call.isCanceled()) {
            holder.listener.onError(String.valueOf(t.getMessage()));
        }
    }
}
