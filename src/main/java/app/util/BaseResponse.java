/*
 * Abstract generic base that adds nothing to PermissionHelper beyond passing its type parameter
 * through.
 */
package app.util;

public abstract class BaseResponse<T> extends PermissionHelper<T> {


}
