// Stand-in for FirebaseUI Auth's AuthUI: builds the Intent of the stand-in sign-in screen (KickoffActivity)
// and signs out through the FirebaseAuth stand-in.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AuthUI {
    public static final String EMAIL_PROVIDER = "password";
    public static final String GOOGLE_PROVIDER = "google.com";
    public static final Set<String> SUPPORTED_PROVIDERS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList(EMAIL_PROVIDER, GOOGLE_PROVIDER)));
    public static final Set<String> SOCIAL_PROVIDERS = Collections.singleton(GOOGLE_PROVIDER);

    private final FirebaseApp app;

    private AuthUI(FirebaseApp app) {
        this.app = app;
    }

    public static AuthUI getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static AuthUI getInstance(FirebaseApp app) {
        return new AuthUI(app);
    }

    public FirebaseApp getApp() {
        return app;
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** One sign-in provider that the screen offers. */
    public static final class IdpConfig {
        private final String providerId;
        private final Bundle params;

        private IdpConfig(String providerId, Bundle params) {
            this.providerId = providerId;
            this.params = params;
        }

        public String getProviderId() {
            return providerId;
        }

        public Bundle getParams() {
            return new Bundle(params);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof IdpConfig && ((IdpConfig) o).providerId.equals(providerId);
        }

        @Override
        public int hashCode() {
            return providerId.hashCode();
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig(EMAIL_PROVIDER, new Bundle());
            }
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig(GOOGLE_PROVIDER, new Bundle());
            }
        }
    }

    public final class SignInIntentBuilder {
        private int theme;
        private int logo;
        private final List<IdpConfig> providers = new ArrayList<>();

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig config : idpConfigs) {
                if (providers.contains(config)) {
                    throw new IllegalArgumentException("Each provider can only be set once. " + config.getProviderId()
                            + " was set twice.");
                }
                providers.add(config);
            }
            return this;
        }

        /** The stand-in screen shows no terms or policy links. */
        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            return this;
        }

        public Intent build() {
            return new Intent(app.getApplicationContext(), KickoffActivity.class)
                    .putExtra(KickoffActivity.EXTRA_THEME, theme)
                    .putExtra(KickoffActivity.EXTRA_LOGO, logo);
        }
    }
}
