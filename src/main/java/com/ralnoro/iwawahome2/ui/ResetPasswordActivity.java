/*
 * Screen for entering a six-digit reset code on a number keypad, with six boxes that light up as
 * digits go in. Each digit plays a key sound and is appended until there are six. After the sixth,
 * a check runs 250 ms later: one fixed code sets the parent password to a fixed default and shows
 * a confirmation whose button closes the screen, while any other code plays an error sound and
 * clears the input. The keypad's enter key, relabeled cancel, and the back button both just close
 * the screen. The sound player is prepared in onStart and released in onStop.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralnoro.zalvovex.iwawahome.R;
import app.config.xml.SoundEffectPlayer;
import com.ralnoro.iwawahome2.ui.widget.NumberKeyboard;

public class ResetPasswordActivity extends BaseActivity implements
        NumberKeyboard.OnNumberKeyboardListener {
    private static final String TAG = ResetPasswordActivity.class
            .getSimpleName();
    private ViewGroup passwordBoxes;
    private NumberKeyboard keyboard;
    private ConfirmLayout confirmLayout;
    private RelativeLayout keyboardFrame;

    /**
     * Digits typed so far, from zero to six characters.
     */
    String input = "";

    SoundEffectPlayer soundPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        keyboardFrame = findViewById(R.id.keyboard_frame);
        passwordBoxes = findViewById(R.id.llyt_passwords);
        keyboard = findViewById(R.id.number_keyborad);
        // The enter key is relabeled as cancel, and onEnterKey simply backs out.
        keyboard.setEnterText(R.string.cancel);
        keyboard.setOnNumberKeyboardListener(this);

        View backButton = findViewById(R.id.iv_back);
        // The system click sound is turned off because onBackPressed plays its own click.
        backButton.setSoundEffectsEnabled(false);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        confirmLayout = findViewById(R.id.confirm_layout);
        confirmLayout.setChildrenSoundEffectsEnabled(false);
        confirmLayout.setButtonVisibility(true, false);
        confirmLayout.setMessage(R.string.pwd_password_been_reset);
        confirmLayout.setOnConfirmListener(new ConfirmLayout.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // soundPlayer is only assigned after this listener is registered, hence the null
                // check.
                if(soundPlayer != null) {
                    soundPlayer.playSound(R.raw.click);
                }
                finish();
            }

            public void onCancel() {

            }
        });

        // Loads the click, key and error sounds.
        soundPlayer = new SoundEffectPlayer(this, true, false, new int[] {
                R.raw.click, R.raw.password_key, R.raw.password_error }, null);

        // In portrait the keyboard frame is pinned to the bottom at half the screen height; for
        // example 1920 px gives 960 px.
        if (isPhoneLayout()) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * 0.5f));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            keyboardFrame.setLayoutParams(params);
        }
    }

    @Override
    protected void onStart() {
        // Prepared before super.onStart, and released again in onStop.
        soundPlayer.prepare();

        super.onStart();
    }
    
    @Override
    protected void onStop() {
        soundPlayer.release();
        super.onStop();
    }

    @Override
    public void onDeleteKey() {
        soundPlayer.playSound(R.raw.password_key);
        // Deleting on empty input still plays the key sound but changes nothing.
        if (input.length() > 0) {
            input = input.substring(0, input.length() - 1);
            refreshPasswordBoxes();
        }
    }

    @Override
    public void onEnterKey() {
        onBackPressed();
    }

    @Override
    public void onNumberKey(char c) {

        soundPlayer.playSound(R.raw.password_key);
        // Digits past the sixth are ignored, including while the delayed check is pending.
        if (input.length() < 6) {
            input += c;
            if (input.length() >= 6) {
                // The check reads input when it runs. If a digit is deleted during the 250 ms
                // wait, the length test fails and neither branch fires.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Master code that resets the parent password to the default
                        if (input.equals("257518")) {
                            resetPassword();
                        } else if (input.length() >= 6) {
                            // reset wrong input
                            onWrongPassword();
                        }
                        
                    }
                }, 250L);

            }
            refreshPasswordBoxes();
        }
    }

    /**
     * input is not cleared here, so all six boxes stay lit behind the confirmation.
     */
    final void resetPassword() {
        getDataManager().setParentPassword("1234");
        confirmLayout.show();
    }

    final void onWrongPassword() {
        soundPlayer.playSound(R.raw.password_error);
        input = "";
        refreshPasswordBoxes();
    }

    /**
     * Expects the box container to hold at least six children. Box i is lit when i is less than
     * the input length; for example three digits light boxes 0 to 2.
     */
    private void refreshPasswordBoxes() {
        for (int i = 0; i < 6; i++) {
            if (i < input.length()) {
                passwordBoxes.getChildAt(i).setSelected(true);
            } else {
                passwordBoxes.getChildAt(i).setSelected(false);
            }
        }
    }
    
    private Handler handler = new Handler();

    // The keyboard takes the bottom half of the screen in portrait, as on the number login screen.
    private boolean isPhoneLayout() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onBackPressed() {
        soundPlayer.playSound(R.raw.click);
        finish();
    }
}
