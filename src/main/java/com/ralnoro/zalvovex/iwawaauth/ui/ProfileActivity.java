package com.ralnoro.zalvovex.iwawaauth.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ralnoro.zalvovex.iwawaauth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in parent's profile: name and e-mail, and signing out. Started by ParentHomepageActivity's
 * profile card with the extra "extra_profile_activity_config".
 */
public class ProfileActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ProfileActivityConfig config = getIntent().getParcelableExtra("extra_profile_activity_config");
        if (config != null && config.theme != 0) {
            setTheme(config.theme);
        }
        super.onCreate(savedInstanceState);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView nameView = new TextView(this);
        nameView.setTextSize(20);
        nameView.setText(user.getDisplayName());
        TextView emailView = new TextView(this);
        emailView.setText(user.getEmail());
        Button signOutButton = new Button(this);
        signOutButton.setText(R.string.iwauth_sign_out);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthUI.getInstance().signOut(ProfileActivity.this);
                finish();
            }
        });
        layout.addView(nameView);
        layout.addView(emailView);
        layout.addView(signOutButton);
        setContentView(layout);
    }

    /**
     * The sign-in look (theme, logo), the providers offered when signing in again, and whether the
     * screen runs immersive.
     */
    public static final class ProfileActivityConfig implements Parcelable {
        public final int theme;
        public final int logo;
        public final List<String> providers;
        public final boolean enableCredentials;
        public final boolean immersive;

        public ProfileActivityConfig(int theme, int logo, List providers, boolean enableCredentials, boolean immersive) {
            this.theme = theme;
            this.logo = logo;
            this.providers = new ArrayList<>();
            for (Object provider : providers) {
                this.providers.add(((AuthUI.IdpConfig) provider).getProviderId());
            }
            this.enableCredentials = enableCredentials;
            this.immersive = immersive;
        }

        ProfileActivityConfig(Parcel in) {
            theme = in.readInt();
            logo = in.readInt();
            providers = in.createStringArrayList();
            enableCredentials = in.readInt() != 0;
            immersive = in.readInt() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(theme);
            dest.writeInt(logo);
            dest.writeStringList(providers);
            dest.writeInt(enableCredentials ? 1 : 0);
            dest.writeInt(immersive ? 1 : 0);
        }

        public static final Creator<ProfileActivityConfig> CREATOR = new Creator<ProfileActivityConfig>() {
            @Override
            public ProfileActivityConfig createFromParcel(Parcel in) {
                return new ProfileActivityConfig(in);
            }

            @Override
            public ProfileActivityConfig[] newArray(int size) {
                return new ProfileActivityConfig[size];
            }
        };
    }
}
