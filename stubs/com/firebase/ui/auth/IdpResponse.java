// Stand-in for FirebaseUI Auth's IdpResponse: the result that the stand-in sign-in screen (KickoffActivity)
// puts in its result Intent.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA_PROVIDER = "com.firebase.ui.auth.extra.PROVIDER";
    static final String EXTRA_EMAIL = "com.firebase.ui.auth.extra.EMAIL";
    static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.extra.ERROR_CODE";

    private final String providerType;
    private final String email;
    private final FirebaseUiException error;

    IdpResponse(String providerType, String email, FirebaseUiException error) {
        this.providerType = providerType;
        this.email = email;
        this.error = error;
    }

    /** The response in a sign-in result, or null when the user left the screen without one. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(EXTRA_PROVIDER) && !resultIntent.hasExtra(EXTRA_ERROR_CODE)) {
            return null;
        }
        FirebaseUiException error = null;
        if (resultIntent.hasExtra(EXTRA_ERROR_CODE)) {
            error = new FirebaseUiException(resultIntent.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR), "Sign-in failed");
        }
        return new IdpResponse(resultIntent.getStringExtra(EXTRA_PROVIDER), resultIntent.getStringExtra(EXTRA_EMAIL), error);
    }

    Intent toIntent() {
        Intent intent = new Intent().putExtra(EXTRA_PROVIDER, providerType).putExtra(EXTRA_EMAIL, email);
        if (error != null) {
            intent.putExtra(EXTRA_ERROR_CODE, error.getErrorCode());
        }
        return intent;
    }

    public String getProviderType() {
        return providerType;
    }

    public String getEmail() {
        return email;
    }

    public FirebaseUiException getError() {
        return error;
    }
}
