/*
 * Callback for an API call: onSuccess receives the result as an Object, and onError receives a
 * message string.
 */
package app.net;

public interface ApiCallback<T> {

    void onSuccess(Object result);

    void onError(String errorMsg);
}
