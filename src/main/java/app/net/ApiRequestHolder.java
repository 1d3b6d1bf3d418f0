package app.net;

public final class ApiRequestHolder {

    public final ApiCallback listener;
    public Object primaryState;
    public Object secondaryState;
    public final Object dataSource;
    // The request in flight, set by the screen before it enqueues it.
    public Object call;

    public ApiRequestHolder(Object source, ApiCallback listener) {
        this.dataSource = source;
        this.listener = listener;
    }
}
