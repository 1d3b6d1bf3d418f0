/*
 * Guide screen whose title bar back click simply goes back and whose step-three text includes the
 * account passed in the intent. Its get button opens the parent app's store listing and falls back
 * to the Play web page when no app handles the market link.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;

/**
 * A guide activity that opens the parent app's store page when clicked.
 */
public class RemoteControlGuideActivity extends HomeBaseActivity implements
        TitleBar.OnBackClickListener, View.OnClickListener {

    /**
     * Returning false stops TitleBar from also opening the parent homepage after going back.
     */
    @Override
    public boolean onBackClick() {
        onBackPressed();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remote_control_guide);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.remote_parental_control_title);
        titleBar.setOnBackClickListener(this);

        String account = getIntent().getStringExtra("account");
        // A missing or empty "account" extra becomes an empty string, so the formatted step text
        // never shows "null".
        if (TextUtils.isEmpty(account)) account = "";

        TextView txtStep3 = findViewById(R.id.txt_step3);
        txtStep3.setText(getString(R.string.remote_parental_control_heading_03, account));

        findViewById(R.id.iv_get).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_get) {
            Uri uri = Uri.parse("market://details?id=com.ralnoro.zalvovex.iwawaparent");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Targets the Play Store app only when isPackageInstalled reports it; otherwise any
            // app that accepts market links may take the intent.
            if (isPackageInstalled("com.android.vending")) {
                goToMarket.setPackage("com.android.vending");
            }
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // When no app takes the market URI, this retries with the web URL. A second
                // failure is only printed, and the click does nothing.
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps"
                                    + "/details?id=com.ralnoro.zalvovex.iwawaparent")
                    ));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
