// Stand-in for FirebaseUI Auth's sign-in screen: asks for an e-mail, signs that e-mail's user in through the
// FirebaseAuth stand-in and returns RESULT_OK with an IdpResponse. Back returns RESULT_CANCELED with no response.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class KickoffActivity extends Activity {
    static final String EXTRA_THEME = "com.firebase.ui.auth.extra.THEME";
    static final String EXTRA_LOGO = "com.firebase.ui.auth.extra.LOGO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            layout.addView(logoView);
        }
        TextView title = new TextView(this);
        title.setText("Sign in with email");
        layout.addView(title);
        final EditText emailView = new EditText(this);
        emailView.setHint("Email");
        emailView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailView);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = emailView.getText().toString().trim();
                if (!email.contains("@")) {
                    emailView.setError("Enter a valid email address");
                    return;
                }
                FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "")
                        .addOnSuccessListener(KickoffActivity.this, new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult result) {
                                setResult(RESULT_OK, new IdpResponse(AuthUI.EMAIL_PROVIDER, email, null).toIntent());
                                finish();
                            }
                        });
            }
        });
        layout.addView(signIn);
        setContentView(layout);
    }
}
