/*
 * Checks a drawn pattern against the expected string from the intent extra. PatternPasswordView
 * reports each finished pattern to onPatternComplete, which compares PatternUtils.patternToString
 * with that string and finishes with RESULT_OK on a match. A missing or empty expected value
 * closes the screen at once, and back finishes without a result.
 */
package com.ralnoro.iwawahome2.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.ui.widget.PatternPasswordView;
import com.ralnoro.iwawahome2.ui.widget.PatternUtils;

import java.util.ArrayList;

import tasks.DelayedTask;

public class PatternLoginPasswordActivity extends HomeBaseActivity2
    implements PatternPasswordView.OnPatternListener, View.OnClickListener {
  public final Handler handler = new Handler();

  public PatternPasswordView patternView;
  public ImageView backButton;
  public String password;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pattern_login_password);

    password = getIntent().getStringExtra("iwawahome2.intent.extra.password");
    if (password == null || "".equals(password)) {
      finish();
      return;
    }

    backButton = findViewById(R.id.iv_back);
    backButton.setOnClickListener(this);
    backButton.setSoundEffectsEnabled(false);
    patternView = findViewById(R.id.pattern_password_login_view);
    patternView.setTactileFeedbackEnabled(false);
    patternView.setOnPatternListener(this);
  }

  @Override
  public final void onPatternStart() {
  }

  @Override
  public final void onPatternComplete(ArrayList paternItems) {
    if (PatternUtils.patternToString(paternItems).equals(password)) {
      setResult(RESULT_OK);
      finish();
    } else {
      System.out.println("setDisplayMode");
      patternView.setDisplayMode(PatternPasswordView.DisplayMode.Wrong);
      // On a mismatch the pattern is marked wrong, and DelayedTask(this, 4) is posted to run 500
      // ms later through the handler created with the activity.
      handler.postDelayed(new DelayedTask(this, 4), 500);
    }
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.iv_back) {
      finish();
    }
  }

  @Override
  public final void onBackPressed() {
    finish();
  }
}
