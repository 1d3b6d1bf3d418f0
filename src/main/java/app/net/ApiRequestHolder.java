package app.net;

import app.callbacks.ApiCallbackHandler;
import app.common.DefaultValue;
import app.context.AppContextHolder;
import app.source.RequestSource;

public final class ApiRequestHolder {

    public final Object listener;
    public Object primaryState;
    public Object secondaryState;
    public final Object dataSource;

    /**
     * The listener is cast, so a callback that is not an ApiCallbackHandler fails here with
     * ClassCastException.
     */
    public ApiRequestHolder(RequestSource source, ApiCallback listener) {
        this.dataSource = source;
        this.listener = (ApiCallbackHandler) listener;
    }

    /**
     * Each state slot gets its own object from AppContextHolder.create; the source is the shared
     * default value.
     */
    public ApiRequestHolder() {
        DefaultValue defaultValue = DefaultValue.INSTANCE;
        this.listener = AppContextHolder.create();
        this.primaryState = AppContextHolder.create();
        this.secondaryState = AppContextHolder.create();
        this.dataSource = defaultValue;
    }
}
