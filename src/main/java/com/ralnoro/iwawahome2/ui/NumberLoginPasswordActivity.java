/*
 * Gates the screen behind a four-digit PIN or, for a parent whose password extra is "0", a
 * multiplication question, both typed on an on-screen number keyboard. onCreate reads the launch
 * extras, picks the message and entry layout, and for rest, time-range and session-count limits
 * registers a receiver that leaves the screen once the limit lapses. Digits build the shared input
 * string through onDigit and onDelete, updateDisplay mirrors it, and a check posted 250 ms later
 * calls finishWithResult on success. Every exit path, whether back, the cancel key or a receiver,
 * runs through onBackPressed.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.enums.Role;
import com.ralnoro.iwawahome2.ui.widget.NumberKeyboard;

import java.util.Calendar;
import java.util.Random;

import app.config.xml.TimeLimitUtils;

/**
 * The NumberKeyboard reports key presses to this activity through onDigit, onDelete and
 * onEnterClick.
 */
public class NumberLoginPasswordActivity extends HomeBaseActivity2 implements
        NumberKeyboard.OnNumberKeyboardListener {

    public TextView titleText;
    public TextView subtitleText;
    public TextView message2Text;
    public ViewGroup passwordsLayout;
    public ViewGroup equationLayout;
    public TextView equationText;
    public TextView sumText;
    public RelativeLayout keyboardFrame;
    public NumberKeyboard keyboard;
    public TextView forgotPasswordText;

    /**
     * Compared as a string with the names of Role.PARENT and Role.KID in onCreate and onStart.
     */
    public String role;
    /**
     * Expected PIN; for a parent outside math mode it is replaced in every onStart by the stored
     * parent password, so that value is the one digits are checked against.
     */
    public String password;

    /**
     * Set only in onCreate, so it fixes whether the question or the PIN dots are used for the
     * activity's whole life.
     */
    public boolean mathMode = false;
    /**
     * Both factors lie in 2..9 and their product is at least 10, as drawn by generateEquation.
     */
    public int factorA;
    public int factorB;
    /**
     * Digits typed so far: at most two in math mode and at most four in PIN mode.
     */
    public String input = "";

    public BroadcastReceiver timeReceiver;
    /**
     * Compared in this code with "rest", "not_in_range", "exceed_time", "forbid" and "exit_app";
     * null means no limit message and no receiver.
     */
    public String passwordInfo;
    /**
     * Minutes of rest left, lowered by one on each time-tick broadcast, which arrives once a
     * minute.
     */
    public int restLength;
    public boolean fastChannel;

    /**
     * -1 means the range was not parsed; the range receiver is only registered when both bounds
     * were set.
     */
    public int startMinute = -1;
    public int endMinute = -1;

    /**
     * Created on the main thread, so the delayed checks it posts run there and can touch the
     * views.
     */
    public final Handler handler = new Handler();

    /**
     * Chooses between a success broadcast and setResult, and between the home screen and the kid
     * login page when leaving.
     */
    public boolean dynamicAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_login_password);

        password = getIntent().getStringExtra(
                "iwawahome2.intent.extra.password");
        // With no password to match, nothing could unlock, so the screen closes; the return keeps
        // the rest of setup from running on a finishing activity.
        if (password == null || "".equals(password)) {
            finish();
            return;
        }

        titleText = findViewById(R.id.title);
        subtitleText = findViewById(R.id.title1);
        message2Text = findViewById(R.id.txt_message2);
        passwordsLayout = findViewById(R.id.llyt_passwords);
        equationLayout = findViewById(R.id.llyt_equation);
        equationText = findViewById(R.id.txt_equation);
        sumText = findViewById(R.id.txt_sum);

        keyboardFrame = findViewById(R.id.keyboard_frame);
        keyboard = findViewById(R.id.number_keyborad);
        // The enter key is labelled cancel, and onEnterClick leaves the screen instead of
        // submitting.
        keyboard.setEnterText(R.string.cancel);
        keyboard.setOnNumberKeyboardListener(this);

        forgotPasswordText = findViewById(R.id.txt_forgot_password);
        forgotPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(NumberLoginPasswordActivity.this, ResetPasswordActivity.class));
            }
        });

        View backIV = findViewById(R.id.iv_back);
        backIV.setSoundEffectsEnabled(false);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // In portrait the keyboard frame takes the bottom half of the screen, for example 960 px
        // on a 1920 px tall display, and the forgot-password link is also pinned to the bottom.
        if (isPortrait()) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int heigth = (int) (dm.heightPixels * 0.5f);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, heigth);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            keyboardFrame.setLayoutParams(lp);
            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            forgotPasswordText.setLayoutParams(lp);
        }


        role = getIntent().getStringExtra("iwawahome2.intent.extra.role");
        passwordInfo = getIntent().getStringExtra(
                "iwawahome2.intent.extra.password_info");

        fastChannel = getIntent().getBooleanExtra(
                "iwawahome2.intent.extra.fast_channel", false);

        dynamicAuth = getIntent().getBooleanExtra(
                "iwawahome2.intent.extra.dynamic_auth", false);

        // Fast channel shows the limit reason, falling back to please_have_a_rest; text2Show puts
        // a specific reason in the subtitle and hides the title, otherwise the fallback goes in
        // the title in white.
        if(fastChannel){
            if (passwordInfo != null) {
                boolean text2Show = false;
                String text = getString(R.string.please_have_a_rest);
                if (passwordInfo.equals("rest")) {
                    // Defaults to 0 when absent, in which case the first time tick leaves the
                    // screen.
                    restLength = getIntent().getIntExtra("rest_length", 0);
                    try {
                        text = getString(R.string.the_rest_of_the_time_is_not_enough);
                        text2Show = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        text = getString(R.string.please_have_a_rest);
                    }

                } else if (passwordInfo.equals("not_in_range")) {
                    String startTime = getIntent().getStringExtra("start_time");
                    String endTime = getIntent().getStringExtra("end_time");
                    if (startTime != null && endTime != null) {
                        // Kept for the time-tick receiver, which compares them with the current
                        // minute of the day.
                        startMinute = TimeLimitUtils.parseMinutes(startTime);
                        endMinute = TimeLimitUtils.parseMinutes(endTime);
                        try {
                            text = getString(
                                    R.string.not_available_for_the_time_period,
                                    startTime, endTime);
                            text2Show = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            text = getString(R.string.please_have_a_rest);
                        }
                    }
                } else if (passwordInfo.equals("exceed_time")) {
                    int sessionTimes = getIntent().getIntExtra("session_times",
                            0);
                    // A count of 0, including a missing extra, keeps the fallback text.
                    if (sessionTimes != 0) {
                        String t = getString(R.string.exceeds_the_number_available);
                        try {
                            text = String.format(t, sessionTimes);
                            text2Show = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            text = getString(R.string.please_have_a_rest);
                        }
                    }
                } else if (passwordInfo.equals("forbid")){
                    text2Show = true;
                    text = getString(R.string.you_can_not_use_today);
                }

                if (text2Show) {
                    titleText.setVisibility(View.GONE);
                    subtitleText.setText(text);
                    subtitleText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setText(text);
                    titleText.setTextColor(getResources().getColor(R.color.white));
                }

                message2Text.setText(R.string.if_must_continue_to_use_30_minutes);
                message2Text.setVisibility(View.VISIBLE);
            }
            else{
                titleText.setVisibility(View.GONE);
                subtitleText.setText(R.string.if_must_continue_to_use_30_minutes);
                subtitleText.setTextColor(getResources().getColor(R.color.black));
                subtitleText.setVisibility(View.VISIBLE);
                message2Text.setVisibility(View.GONE);
            }
        }
        else if (role.equals(Role.PARENT.toString())) {
            titleText.setText(R.string.pwd_title_parent_password);
            if (passwordInfo != null && passwordInfo.equals("exit_app")) {
                message2Text.setVisibility(View.VISIBLE);
            }
        }

        if (dynamicAuth) {
            getDataManager().prepareDynamicAuth();
        }

        // A parent password of "0" asks a multiplication question instead of a PIN
        if (role.equals(Role.PARENT.toString()) && password.equals("0")) {
            passwordsLayout.setVisibility(View.GONE);
            equationLayout.setVisibility(View.VISIBLE);
            // generateEquation must follow the layout switch so the question is shown at once.
            mathMode = true;

            generateEquation();
        } else {
            passwordsLayout.setVisibility(View.VISIBLE);
            equationLayout.setVisibility(View.GONE);
        }

        // The reset link is hidden in math mode and for the kid role, shown in every other case.
        if (mathMode || role.equals(Role.KID.toString())) {
            forgotPasswordText.setVisibility(View.GONE);
        } else {
            forgotPasswordText.setVisibility(View.VISIBLE);
        }

        // Rest and a parsed time range watch ACTION_TIME_TICK; a session-count limit watches
        // ACTION_DATE_CHANGED; other reasons register nothing.
        if (passwordInfo != null) {
            if (passwordInfo.equals("rest")
                    || (startMinute != -1
                            && endMinute != -1
                            && passwordInfo.equals("not_in_range"))) {

                timeReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                            if (passwordInfo.equals("rest")) {
                                // With rest_length 3, ticks give 2, 1 and 0, and the third tick
                                // leaves; the clamp keeps a start value of 0 from going negative.
                                restLength--;
                                if (restLength < 0) {
                                    restLength = 0;
                                }

                                try {
                                    String text = getString(R.string.the_rest_of_the_time_is_not_enough);
                                    subtitleText.setText(text);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (restLength <= 0) {
                                    onBackPressed();
                                }
                            } else { // not_in_range
                                Calendar calendar = Calendar.getInstance();
                                // Minutes since midnight, for example 14:05 gives 845; the screen
                                // leaves when startMinute <= minutes <= endMinute, both bounds
                                // inclusive.
                                int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60
                                        + calendar.get(Calendar.MINUTE);
                                if (minutes >= startMinute
                                        && minutes <= endMinute) {
                                    onBackPressed();
                                }
                            }
                        }
                    }
                };

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                // On Android 14 and later registerReceiver is given an explicit export flag;
                // earlier versions use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    registerReceiver(timeReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(timeReceiver, filter);
                }
            } else if (passwordInfo.equals("exceed_time")) {
                timeReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
                            // The screen stays until the device date changes.
                            onBackPressed();
                        }
                    }
                };

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_DATE_CHANGED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    registerReceiver(timeReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(timeReceiver, filter);
                }
            }
        }

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams equationLP = (LinearLayout.LayoutParams) equationText
                .getLayoutParams();
        LinearLayout.LayoutParams sumLP = (LinearLayout.LayoutParams) sumText
                .getLayoutParams();
        // Bottom margins of the question and answer are cleared; the params are set back so the
        // views apply the change.
        equationLP.bottomMargin = 0;
        sumLP.bottomMargin = 0;
        equationText.setLayoutParams(equationLP);
        sumText.setLayoutParams(sumLP);
    }

    @Override
    public final void onDestroy() {
        // Only some reasons register a receiver, so the null check avoids unregistering one that
        // was never registered, and clearing the field stops a second unregister.
        if (timeReceiver != null) {
            unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
        super.onDestroy();
    }

    public final void generateEquation() {
        Random r = new Random();
        // factorA is 2..9 and factorB is redrawn until the product reaches 10, so every answer has
        // two digits, from 10 to 81; with factorA 2, factorB must be at least 5.
        factorA = r.nextInt(8) + 2;
        do {
            factorB = r.nextInt(8) + 2;
        } while (factorA * factorB < 10);
        equationText.setText(factorA + " x " + factorB + " = ");
        sumText.setText("?");
    }

    @Override
    public final void onBackPressed() {
        // With dynamic auth the home screen is launched as a new task; otherwise the kid login
        // page opens. Both paths finish this activity.
        if(dynamicAuth) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
        } else {
            openPage("kid_login_page");
        }
        finish();
    }

    @Override
    public final void onStart() {
        // Runs before super.onStart so a PIN changed while this screen was in the background is
        // the one checked.
        if (!mathMode && role.equals(Role.PARENT.toString())) {
            password = getDataManager().getParentPassword();
        }
        super.onStart();
    }

    /**
     * Static and given the activity so the delayed runnables can call it; dynamic auth broadcasts
     * success with the package name from the launch intent, otherwise the caller receives
     * RESULT_OK.
     */
    public static void finishWithResult(NumberLoginPasswordActivity _this) {
        if (_this.dynamicAuth) {
            Intent successIntent = new Intent("iwawahome2.intent.action.DYNAMIC_AUTH_SUCCESS");
            String packageName = _this.getIntent().getStringExtra("iwawahome2.intent.extra.package_name");
            successIntent.putExtra("iwawahome2.intent.extra.package_name", packageName);
            _this.sendBroadcast(successIntent);
        } else {
            _this.setResult(RESULT_OK);
        }
        _this.finish();
    }

    @Override
    public final void onEnterClick() {
        onBackPressed();
    }

    @Override
    public final void onDelete() {
        // Delete on empty input does nothing.
        if (input.length() > 0) {
            input = input.substring(0, input.length() - 1);
            updateDisplay();
        }
    }

    @Override
    public final void onDigit(char digit) {
        if (mathMode) {
            // Extra digits past two are ignored; since every answer has two digits, the check is
            // posted once the second digit is typed.
            if (input.length() < 2) {
                input += digit;
                if (input.length() >= 2
                        || factorA * factorB == Integer.valueOf(input)) {
                    // The 250 ms delay lets updateDisplay show the last digit first; the runnable
                    // reads input when it runs, not when posted.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mathMode) {
                                int result = 0;
                                try {
                                    // A parse failure leaves result at 0, which no product of two
                                    // factors in 2..9 can equal.
                                    result = Integer.valueOf(input);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (factorA * factorB == result) {
                                    finishWithResult(NumberLoginPasswordActivity.this);
                                } else if (input.length() >= 2) {
                                    // A wrong two-digit answer clears the input, and
                                    // generateEquation draws a new question and resets the answer
                                    // to "?".
                                    input = "";
                                    if (mathMode) {
                                        generateEquation();
                                    } else {
                                        updateDisplay();
                                    }
                                }
                            } else if (input.equals(password)) {
                                finishWithResult(NumberLoginPasswordActivity.this);
                            } else if (input.length() >= 4) {
                                input = "";
                                if (mathMode) {
                                    generateEquation();
                                } else {
                                    updateDisplay();
                                }
                            }
                        }
                    }, 250);

                }
                updateDisplay();
            }
        } else {
            // Digits past four are ignored; the fourth one posts the check against password.
            if (input.length() < 4) {
                input += digit;
                if (input.length() >= 4) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (input.equals(password)) {
                                finishWithResult(NumberLoginPasswordActivity.this);
                            } else if (input.length() >= 4) {
                                // A wrong PIN clears the input and updateDisplay deselects all
                                // four dots.
                                input = "";
                                if (mathMode) {
                                    generateEquation();
                                } else {
                                    updateDisplay();
                                }
                            }
                        }
                    }, 250);
                }
                // Runs before the delayed check, so the fourth dot is selected while the check
                // waits.
                updateDisplay();
            }
        }
    }

    public final void updateDisplay() {
        if (mathMode) {
            if (input.length() == 0) {
                sumText.setText("?");
            } else {
                sumText.setText(input);
            }
        } else {
            // Expects at least four children in passwordsLayout, one per digit; with input "12"
            // children 0 and 1 are selected and 2 and 3 are not.
            for (int i = 0; i < 4; ++i) {
                if (i < input.length()) {
                    passwordsLayout.getChildAt(i).setSelected(true);
                } else {
                    passwordsLayout.getChildAt(i).setSelected(false);
                }
            }
        }
    }
}
