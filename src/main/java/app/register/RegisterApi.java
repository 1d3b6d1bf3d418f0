/*
 * Declares one form-encoded call that posts the encoded registration object as the EncObject field
 * to a caller-supplied path and yields a RegisterResult.
 */
package app.register;

import http.Endpoint;
import http.FormEncoded;
import http.FormField;
import http.TargetUrl;

import net.ApiCall;

import com.ralnoro.register.RegisterResult;

public interface RegisterApi {
    @FormEncoded
    @Endpoint
    ApiCall<RegisterResult> register(@TargetUrl String path, @FormField("EncObject") String EncObject);
}
