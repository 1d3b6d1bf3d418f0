package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;

import app.api.ApiClient;
import app.await.AwaitContinuation;
import app.call.Call;
import app.call.Callback;
import app.call.Response;
import app.client.ClientConfig;
import app.config.RequestConfig;
import app.context.ContextHolder;
import app.factory.Factory;
import app.handlers.DisposeHandler;
import app.holder.Holder;
import app.instant.channel.KidBaseActivity;
import app.listeners.SingleCallback;
import app.net.ApiCallback;
import app.net.ApiRequestHolder;
import app.parse.ResponseParser;
import app.reactive.SingleObserver;
import app.responses.ResponseListener;
import app.supplier.Supplier;
import app.time.TimeSnapshot;
import app.timecache.TrueTimeConfig;

import com.google.gson.JsonIOException;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Result;
import kotlin.ResultKt;

// Several callbacks sharing one class; variant selects the constructor's default target and toString()
public final class MultiCallback implements SingleObserver, Supplier, Callback, SingleCallback, ResponseListener, Factory {
    public final int variant;
    public Object target;

    /**
     * Each variant's methods cast target to their own type, so a mismatched target fails with
     * ClassCastException on first use.
     */
    public MultiCallback(Object handler, int variant) {
        this.variant = variant;
        this.target = handler;
    }

    @Override
    public void onFailure(Call call, Throwable error) {
        // Target must be an ApiRequestHolder whose listener is both a KidBaseActivity and an
        // ApiCallback; only the error message is passed on, and it may be null.
        Object listener = ((ApiRequestHolder) this.target).listener;
        KidBaseActivity activity = (KidBaseActivity) listener;
        ((ApiCallback) activity).onError(error.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        Object listener = ((ApiRequestHolder) this.target).listener;
        Object body = response.body;
        KidBaseActivity activity = (KidBaseActivity) listener;
        ((ApiCallback) activity).onSuccess(body);
    }

    /**
     * Appends "name=value" to the list in target, which mode 9 supplies. For example, addParam(3,
     * "page") adds "page=3". No encoding is applied.
     */
    public void addParam(Object paramValue, String paramName) {
        ArrayList urlList = (ArrayList) this.target;
        String entry = paramName + "=" + paramValue;
        urlList.add(entry);
    }

    public MultiCallback(int mode) {
        this.variant = mode;
        // Mode 10 leaves target at its default null, and 13 sets it null explicitly. Any mode not
        // listed gets a fresh Holder.
        switch (mode) {
            case 9:
                this.target = new ArrayList();
                return;
            case 10:
                return;
            case 13:
                this.target = null;
                return;
            default:
                this.target = new Holder();
                return;
        }
    }

    @Override
    public Object get() {
        // Target must be a ContextHolder. A new ApiClient is built on every call and nothing is
        // cached.
        Context ref = (Context) ((ContextHolder) this.target).context;
        RequestConfig config = new RequestConfig(0);
        ResponseParser parser = new ResponseParser();
        ApiClient client = new ApiClient(ref, config, parser);
        return client;
    }

    @Override
    public Object newEmptyEnumSet() {
        // Target must be a parameterized type such as EnumSet<Color>. A raw type, or a type
        // argument that is not a concrete Class, throws JsonIOException, because EnumSet.noneOf
        // needs the enum class.
        Type t = (Type) this.target;
        if (!(t instanceof ParameterizedType)) {
            throw new JsonIOException("Invalid EnumSet type: " + t.toString());
        }
        Type elementType = ((ParameterizedType) t).getActualTypeArguments()[0];
        if (!(elementType instanceof Class)) {
            throw new JsonIOException("Invalid EnumSet type: " + t.toString());
        }
        Class enumClass = (Class) elementType;
        return EnumSet.noneOf(enumClass);
    }

    // Time cache
    public void saveTrueTimeCache(TimeSnapshot state) {
        Object prefs = ((TrueTimeConfig) this.target);
        // A null target means no time cache is configured, so nothing is written.
        if (prefs == null) {
            return;
        }
        long cachedBootMillis = ((AtomicLong) state.sntpTime).get();
        long cachedUptimeMillis = ((AtomicLong) state.uptime).get();
        // For example, an sntpTime of 1,000,000 ms and an uptime of 200,000 ms give a stored boot
        // time of 800,000 ms.
        long bootTime = cachedBootMillis - cachedUptimeMillis;

        // Each key goes through its own edit and apply. apply is asynchronous, so a reader may
        // briefly see only some of the three values.
        prefs = ((TrueTimeConfig) this.target).preferences;
        ((SharedPreferences) prefs).edit().putLong("com.instacart.library.truetime.cached_boot_time", bootTime).apply();

        prefs = ((TrueTimeConfig) this.target).preferences;
        ((SharedPreferences) prefs).edit().putLong("com.instacart.library.truetime.cached_device_uptime", cachedUptimeMillis).apply();

        prefs = ((TrueTimeConfig) this.target).preferences;
        ((SharedPreferences) prefs).edit().putLong("com.instacart.library.truetime.cached_sntp_time", cachedBootMillis).apply();
    }

    /**
     * The arguments are ignored; this only fixes variant 3 with no target.
     */
    public MultiCallback(ClientConfig config, ClientConfig.ClientListener listener, ClientConfig.ClientErrorListener errorListener) {
        this.variant = 3;
        this.target = null;
    }

    @Override // app.reactive.SingleObserver
    public void onError(Throwable e) {
        // Resumes the awaiting continuation with a failure wrapping e, so the awaiting side
        // receives e as its error.
        Object result = Result.constructor_impl(ResultKt.createFailure(e));
        ((AwaitContinuation) this.target).resumeWith(result);
    }

    @Override // app.reactive.SingleObserver
    public void onSubscribe(Disposable d) {
        AwaitContinuation continuation = (AwaitContinuation) this.target;
        EmptyDisposable disposable = (EmptyDisposable) d;
        // The continuation runs this handler on cancellation, which ties cancelling the await to
        // the subscription d.
        continuation.invokeOnCancellation(new DisposeHandler(disposable, 0));
    }

    @Override
    public String toString() {
        // Only variant 9 prints the collected parameters, for example "[page=3, size=10]".
        switch (this.variant) {
            case 9:
                return ((ArrayList) this.target).toString();
        }
        return super.toString();
    }
}
