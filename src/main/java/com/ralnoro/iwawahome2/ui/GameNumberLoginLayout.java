/*
 * Full-screen numeric lock overlay that gates an action behind either a generated addition
 * problem, a stored password or a fixed reset code, and also walks the user through choosing a new
 * password. configure picks one of three entry states from mode, role and loginPassword, sets
 * currentState and the title strings, and may register a broadcast receiver that hides the overlay
 * as time passes. loginPassword is read inside configure, so setLoginPassword has to be called
 * before show for a stored password to take effect. Keyboard callbacks append to input,
 * refreshInput displays it with the newest digit visible, and messageHandler masks it a second
 * later. The OK button runs checkInput, which after a short delay shows an error through
 * showMessage or calls onPasswordVerified to advance the state or notify the listener.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.enums.Role;
import com.ralnoro.iwawahome2.ui.widget.NumberKeyboard;

import java.util.Calendar;
import java.util.Random;

public class GameNumberLoginLayout extends RelativeLayout implements android.view.View.OnClickListener, NumberKeyboard.OnNumberKeyboardListener {

    private static final String TAG = "GameNumberLoginLayout";
    /**
     * Set when the user is entering the reset code; refreshInput, checkInput and
     * onPasswordVerified all take their reset branch while it is true, and an outside touch clears
     * it.
     */
    public boolean resetPassword = false;
    /**
     * True while the user must answer the addition problem; the answer goes to equationPwdView and
     * is limited to four characters, otherwise input goes to passwordView.
     */
    private boolean equationMode;
    /**
     * The most recent key, shown unmasked by setPassword; '\n' is used as a marker meaning the
     * last character should be masked too, as after a backspace.
     */
    private char lastKey;
    private TextView titleView;
    private TextView additionView;
    private TextView equationPwdView;
    private NumberKeyboard keyboard;
    private RelativeLayout contentLayout;
    private ViewGroup equationLayout;
    private LinearLayout settingLayout;
    private TextView passwordView;
    private TextView actionView;
    private TextView resetView;
    private int captionSize;
    private int buttonSize;
    private NumberLoginListener numberLoginListener;
    private Context context;
    private String role;
    private String mode;
    private BroadcastReceiver timeReceiver;
    /**
     * Minutes left in "rest" mode, lowered by one on each ACTION_TIME_TICK broadcast.
     */
    private int remainingTime;

    public GameNumberLoginLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    /**
     * Digits typed so far; reset to empty whenever a state changes, an error message is cleared or
     * a stage of password setup completes.
     */
    private String input = "";
    private CustomPasswordListener customPasswordListener;
    /**
     * Allowed window as minutes since midnight, both inclusive; -1 means unset, and "not_in_range"
     * mode only starts its receiver when both are set.
     */
    private int rangeStart = -1;
    private int rangeEnd = -1;
    private String firstPassword = "";
    private String maskedText;
    /**
     * True while waiting for the first of the two entries in custom password setup, false while
     * waiting for the confirmation entry.
     */
    private boolean firstSetup = false;
    private int firstNumber;
    private int secondNumber;
    /**
     * True while an error message is in the title; the next key or backspace clears the message
     * and the typed input together.
     */
    private boolean inMessage = false;
    /**
     * Titles for the current step: index 0 is the prompt, index 1 the error text used by
     * checkInput.
     */
    private String[] messages;
    /**
     * Holds one of the four state strings below and decides what the action view does when tapped;
     * compared by value with equals.
     */
    private String currentState = "state";
    private String createPasswordState = "create_password";
    private String forgetPasswordState = "forget_password";
    private String resetCodeState = "pwd_password_reset_code_note";
    private String cancelState = "cancel";
    private String loginPassword;

    /**
     * Starts a fresh session with firstSetup true, so a later custom password flow begins with the
     * first entry rather than the confirmation.
     */
    public void show(String role, String mode, String msg, boolean showAge) {
        firstSetup = true;
        input = "";
        configure(role, mode, msg, showAge);
        setVisibility(View.VISIBLE);
    }

    public void show(String role, String mode, String msg, boolean showAge, String action) {
        currentState = cancelState;
        firstSetup = true;
        input = "";
        configure(role, mode, msg, showAge);
        setVisibility(View.VISIBLE);
    }

    public void setLoginPassword(String password) {
        loginPassword = password;
    }

    /**
     * Chooses the screen: "custom_passwrod" mode asks for a new password with a cancel action; no
     * stored password, or a parent role whose password is "0", asks for the sum of a new random
     * addition problem with an action to set one's own password; any other case asks for the
     * stored password with a forgot-password action. The caption and the last argument are not
     * read here.
     */
    private void configure(String role, String mode, String caption, boolean i) {
        this.role = role;
        this.mode = mode;
        input = "";
        resetView.setVisibility(View.GONE);
        actionView.setVisibility(View.VISIBLE);
        refreshInput();
        if ("custom_passwrod".equals(this.mode)) {
            messages = getStringArray(R.array.count_pwd);
            titleView.setText(messages[0]);
            titleView.setVisibility(VISIBLE);
            equationMode = false;
            equationLayout.setVisibility(VISIBLE);
            settingLayout.setVisibility(View.GONE);
            actionView.setText(context.getString(R.string.pwd_cancel));
            currentState = resetCodeState;
        } else {
            System.out.println("--mPassword set:" + (loginPassword != null));
            boolean isRolePatent = Role.PARENT.toString().equals(this.role);
            // A parent password of "0" counts as unset, which is the value onPasswordVerified
            // stores after a reset.
            if (loginPassword == null || (isRolePatent && "0".equals(loginPassword))) {
                messages = getStringArray(R.array.count_pwd);
                titleView.setText(messages[0]);
                titleView.setVisibility(VISIBLE);
                equationMode = true;
                equationLayout.setVisibility(View.GONE);
                settingLayout.setVisibility(VISIBLE);
                createEquation();
                actionView.setText(context.getString(R.string.pwd_set_my_own_password));
                currentState = createPasswordState;

            } else {
                messages = getStringArray(R.array.oneself_pwd);
                titleView.setText(messages[0]);
                titleView.setVisibility(VISIBLE);
                equationMode = false;
                equationLayout.setVisibility(VISIBLE);
                settingLayout.setVisibility(View.GONE);
                actionView.setText(context.getString(R.string.pwd_forgot_password));
                currentState = forgetPasswordState;
            }
        }
        if (this.mode != null) {
            // A time-tick receiver is only needed when the overlay can end on its own: when rest
            // time runs out or when the clock enters the allowed range.
            if (this.mode.equals("rest") || (rangeStart != -1 && rangeEnd != -1 && this.mode.equals("not_in_range"))) {

                timeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                            // Reads the mode field at broadcast time, not the value configure was
                            // called with.
                            if (mode.equals("rest")) {
                                remainingTime--;
                                if (remainingTime < 0) {
                                    // Clamped so the title never shows a negative count; reaching
                                    // 0 also hides the overlay below.
                                    remainingTime = 0;
                                }
                                try {
                                    String text = GameNumberLoginLayout.this.context.getString(R.string.the_rest_of_the_time_is_not_enough, remainingTime);
                                    titleView.setText(text);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (remainingTime <= 0) {
                                    hide();
                                }
                            } else {
                                Calendar calendar = Calendar.getInstance();
                                // Current time as minutes since midnight, e.g. 08:30 gives 8 * 60
                                // + 30 = 510, which is compared with the inclusive range bounds.
                                int n = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                                if (n >= rangeStart && n <= rangeEnd) {
                                    hide();
                                }
                            }
                        }
                    }
                };
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                context.registerReceiver(timeReceiver, filter);
            } else if (this.mode.equals("exceed_time")) {
                timeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
                            hide();
                        }
                    }
                };
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_DATE_CHANGED);
                context.registerReceiver(timeReceiver, filter);
            }
        }
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Fades out and becomes INVISIBLE, not GONE, so isShowing reports false while the layout keeps
     * its space.
     */
    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_fade_out);
        setAnimation(animation);
        setVisibility(View.INVISIBLE);
    }

    public void setNumberLoginListener(NumberLoginListener numberLoginListener) {
        this.numberLoginListener = numberLoginListener;
    }

    public void setOnCustomPasswordSettingListener(
            CustomPasswordListener customPasswordListener) {
        this.customPasswordListener = customPasswordListener;
    }

    /**
     * The OK button is ignored until at least one digit has been typed.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mbtn_ok && input.length() > 0)
            checkInput();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        contentLayout = findViewById(R.id.rl_numberlogin);
        titleView = findViewById(R.id.title);
        additionView = findViewById(R.id.tv_addition);
        equationPwdView = findViewById(R.id.tv_and);
        equationLayout = findViewById(R.id.llyt_equation);
        RelativeLayout keyboardFrame = findViewById(R.id.keyboard_frame);
        keyboard = findViewById(R.id.number_keyborad);
        // The keyboard's enter key is labelled as cancel, and onEnterClick just hides the overlay.
        keyboard.setEnterText(R.string.pwd_cancel);
        keyboard.setOnNumberKeyboardListener(this);
        settingLayout = findViewById(R.id.llyt_equation3);
        passwordView = findViewById(R.id.mtv_pwd);
        actionView = findViewById(R.id.mtv_random_pwd1);
        resetView = findViewById(R.id.mtv_random_pwd2);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the new-password step the action view closes the flow through the custom
                // password listener when one is set, otherwise it just hides the overlay.
                if (currentState.equals(resetCodeState)) {
                    if (customPasswordListener != null) {
                        customPasswordListener.onColse();
                    } else {
                        GameNumberLoginLayout.this.hide();
                    }
                } else if (currentState.equals(forgetPasswordState)) {
                    resetView.setVisibility(View.VISIBLE);
                    actionView.setVisibility(View.GONE);
                    resetPassword = true;
                    settingLayout.setVisibility(View.GONE);
                    equationLayout.setVisibility(View.VISIBLE);
                    messages = getStringArray(R.array.reset_pwd);
                    titleView.setText(messages[0]);
                    input = "";
                    GameNumberLoginLayout.this.refreshInput();
                } else if (currentState.equals(createPasswordState)) {
                    show(role, "", "", false);
                    actionView.setText(context.getString(R.string.pwd_cancel));
                    messages = getStringArray(R.array.prevention_pwd);
                    titleView.setText(messages[0]);
                    currentState = cancelState;
                } else if (currentState.equals(cancelState)) {
                    GameNumberLoginLayout.this.hide();
                }
            }
        });
        ImageView okView = findViewById(R.id.mbtn_ok);
        okView.setOnClickListener(this);
        captionSize = context.getResources().getDimensionPixelSize(R.dimen.Caption);
        buttonSize = context.getResources().getDimensionPixelSize(R.dimen.Button);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println("ACTION_DOWN");
            if (!isTouchInView(event, contentLayout)) {
                hide();
                resetPassword = false;
                if (numberLoginListener != null) {
                    numberLoginListener.onFinish();
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares the raw screen coordinates of the touch with the view's on-screen box, edges
     * included; a 300 by 400 view at (100, 200) accepts x from 100 to 400 and y from 200 to 600.
     */
    public boolean isTouchInView(MotionEvent event, View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        float left = location[0];
        float top = location[1];
        float right = location[0] + view.getWidth();
        float bottom = location[1] + view.getHeight();
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= left && y >= top && x <= right && y <= bottom;
    }

    @Override
    public void onBackSpaceClick() {
        // While an error is shown the first backspace only clears the message and the input,
        // without deleting a further digit.
        if (inMessage) {
            clearMessage();
        } else if (input.length() > 0) {
            input = input.substring(0, input.length() - 1);
            // Marks that no fresh key is pending, so setPassword masks every character including
            // the last.
            lastKey = '\n';
            refreshInput();
        }
    }

    @Override
    public void onEnterClick() {
        hide();
    }

    @Override
    public void onKey(char key) {
        // Clears any error state first, which also empties input, so a key pressed after an error
        // starts a new entry.
        clearMessage();
        input += key;
        lastKey = key;
        refreshInput();
    }

    private void refreshInput() {
        if (resetPassword) {
            setPassword(passwordView, 1);
        } else if (equationMode) {
            if (input.length() == 0) {
                maskedText = "";
                equationPwdView.setText("");
                messageHandler.removeMessages(2);
            } else if (input.length() > 4) {
                input = "" + lastKey;
                maskedText = "";
                equationPwdView.setText("" + lastKey);
                messageHandler.removeMessages(2);
                messageHandler.sendEmptyMessageDelayed(2, 1000);
            } else {
                setPassword(equationPwdView, 2);
            }
        } else {
            // A free-form password longer than 20 characters is discarded entirely instead of
            // being cut short.
            if (input.length() > 20) {
                input = "";
                maskedText = "";
                passwordView.setText("");
            } else {
                setPassword(passwordView, 1);
            }
        }
    }

    /**
     * Called after a correct entry; the outcome depends on state: from cancelState it moves to
     * new-password setup, in reset mode it stores "0" as the parent password and returns to the
     * problem screen, otherwise it hides and tells numberLoginListener, which is expected to be
     * set.
     */
    private void onPasswordVerified() {
        inMessage = false;
        if (currentState.equals(cancelState)) {
            show(role, "custom_passwrod", "", false);
            messages = getStringArray(R.array.setup_pwd);
            titleView.setText(messages[0]);
            firstSetup = true;
        } else if (resetPassword) {
            ((CrashHandlerApplication) context.getApplicationContext()).getDataManager().setParentPassword("0");
            show(role, mode, "", false);
            equationLayout.setVisibility(View.GONE);
            settingLayout.setVisibility(View.VISIBLE);
            equationMode = true;
            resetPassword = false;
            refreshInput();
        } else {
            hide();
            if (mode == null) {
                // A null mode reports through onFastTrackListener, any other mode through
                // onListener.
                numberLoginListener.onFastTrackListener();
            } else {
                numberLoginListener.onListener();
            }
        }
    }

    /**
     * Puts the error text in the title, highlights whichever field is active, and sends an
     * immediate masking message so no digit stays visible under the error.
     */
    private void showMessage(String msg) {
        inMessage = true;
        titleView.setText(msg);
        if (equationMode) {
            messageHandler.removeMessages(2);
            messageHandler.sendEmptyMessage(2);
            equationPwdView.setBackgroundResource(R.color.number_pasword_text_bg);
        } else {
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessage(1);
            passwordView.setBackgroundResource(R.color.number_pasword_text_bg);
        }
    }

    private void clearMessage() {
        if (inMessage) {
            inMessage = false;
            input = "";
            passwordView.setBackgroundResource(R.color.transparent);
            equationPwdView.setBackgroundResource(R.color.transparent);
            passwordView.setText("");
            equationPwdView.setText("");
            try {
                // Restores the step's prompt; the empty catch covers messages being unset or
                // empty.
                titleView.setText(messages[0]);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws two numbers from 1 to 30 and redraws until their sum is between 10 and 30, e.g. 7 + 5
     * = 12 is kept while 3 + 4 = 7 or 20 + 15 = 35 are drawn again.
     */
    private void createEquation() {
        Random random = new Random();
        do {
            firstNumber = random.nextInt(30) + 1;
            secondNumber = random.nextInt(30) + 1;
        } while (firstNumber + secondNumber < 10 || firstNumber + secondNumber > 30);
        additionView.setText(firstNumber + " + " + secondNumber + " = ");
        // During an error the answer field keeps its highlight; otherwise the old answer is
        // cleared for the new problem.
        if (inMessage) {
            equationPwdView.setBackgroundResource(R.color.number_pasword_text_bg);
        } else {
            equationPwdView.setText("");
        }
    }

    public void setIsResetPassword(boolean isStart) {
        resetPassword = isStart;
    }

    /**
     * Checks after a 250 ms delay posted on messageHandler; the runnable reads input when it runs,
     * not when OK was tapped.
     */
    private void checkInput() {
        if (resetPassword) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // fixed code that allows resetting the parent password
                    if (input.equals("257518")) {
                        onPasswordVerified();
                    } else {
                        showMessage(messages[1]);
                    }
                }
            }, 250);
        } else {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (equationMode) {
                        int n = 0;
                        try {
                            n = Integer.valueOf(input);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (firstNumber + secondNumber == n) {
                            onPasswordVerified();
                        } else {
                            showMessage(context.getString(R.string.pwd_wrong_result));
                        }
                    } else {
                        if ("custom_passwrod".equals(mode)) {
                            // New passwords shorter than four digits are rejected with the error
                            // from the array matching the current step.
                            if (input.length() < 4) {
                                if (firstSetup) {
                                    messages = getStringArray(R.array.setup_pwd);
                                } else {
                                    messages = getStringArray(R.array.confirm_pwd);
                                }
                                showMessage(messages[1]);
                            } else if (customPasswordListener != null && input != null) {
                                if (firstSetup) {
                                    firstSetup = false;
                                    firstPassword = input;
                                    input = "";
                                    GameNumberLoginLayout.this.refreshInput();
                                    messages = getStringArray(R.array.confirm_pwd);
                                    titleView.setText(messages[0]);
                                } else {
                                    // On a mismatch firstSetup stays false, so the next attempt is
                                    // again checked against the first entry.
                                    if (input.equals(firstPassword)) {
                                        customPasswordListener.onPasswordSetted(input);
                                    } else {
                                        showMessage(messages[1]);
                                    }
                                }
                            } else {
                                if (firstSetup) {
                                    firstSetup = false;
                                    firstPassword = input;
                                    input = "";
                                    GameNumberLoginLayout.this.refreshInput();
                                    messages = getStringArray(R.array.confirm_pwd);
                                    titleView.setText(messages[0]);
                                } else {
                                    if (input.equals(firstPassword)) {
                                        // With no custom listener the confirmed password is kept
                                        // as loginPassword and broadcast to this app's own package
                                        // under the extra "password".
                                        loginPassword = input;
                                        Intent intent = new Intent("android.intent.action.PASSWORD");
                                        intent.setPackage(context.getPackageName());
                                        intent.putExtra("password", input);
                                        context.sendBroadcast(intent);
                                        System.out.println("confirmPassword--firstPassword confirmed");
                                        hide();
                                    } else {
                                        showMessage(messages[1]);
                                    }
                                }
                            }

                        } else {
                            if (input.equals(loginPassword)) {
                                input = "";
                                onPasswordVerified();
                            } else {
                                // Both branches show the same wrong-password message whatever the
                                // input length.
                                if (input.length() >= 4) {
                                    showMessage(context.getString(R.string.pwd_wrong_password));
                                } else {
                                    showMessage(context.getString(R.string.pwd_wrong_password));
                                }
                            }
                        }
                    }
                }
            }, 250);
        }
    }

    public String[] getStringArray(int id) {
        return context.getResources().getStringArray(id);
    }

    /**
     * Masks all but the last character and shows the last typed key in clear, e.g. input "123"
     * after pressing 3 shows "••3"; it then restarts the one-second timer for message what =
     * value, 1 for passwordView and 2 for equationPwdView, so only the latest keypress triggers
     * the full mask.
     */
    public void setPassword(TextView pswView, int value) {
        maskedText = "";
        if (input.length() > 0) {
            for (int i = 0; i < input.length(); i++) {
                if (input.length() - 1 != i) {
                    maskedText += "\u2022";
                }
            }
            if (lastKey != '\n') {
                maskedText += lastKey;
            } else {
                maskedText += "\u2022";
            }
        }
        pswView.setText(maskedText);
        messageHandler.removeMessages(value);
        messageHandler.sendEmptyMessageDelayed(value, 1000);
    }

    /**
     * Callbacks to the owner: onFinish when dismissed by a touch outside the panel, and one of the
     * other two after a successful check.
     */
    public interface NumberLoginListener {
        void onFinish();

        void onFastTrackListener();

        void onListener();
    }

    /**
     * Callbacks for new-password setup: onColse from the action view in the reset-code state,
     * onPasswordSetted with the confirmed password.
     */
    public interface CustomPasswordListener {
        void onColse();

        void onPasswordSetted(String password);
    }

    // masks every typed digit once the delay has passed
    private Handler messageHandler = new Handler() {
        // what 1 and 0 redraw passwordView and what 2 redraws equationPwdView with one bullet per
        // input character; with empty input the previous maskedText is shown again.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (input.length() > 0) {
                        maskedText = "";
                        for (int i = 0; i < input.length(); i++) {
                            if (input.length() - 1 == i) {
                                maskedText += "\u2022";
                            } else {
                                maskedText += "\u2022";
                            }
                        }
                    }
                    passwordView.setText(maskedText);
                case 0:
                    if (input.length() > 0) {
                        maskedText = "";
                        for (int i = 0; i < input.length(); i++) {
                            if (input.length() - 1 == i) {
                                maskedText += "\u2022";
                            } else {
                                maskedText += "\u2022";
                            }
                        }
                    }
                    passwordView.setText(maskedText);
                    break;
                case 2:
                    if (input.length() > 0) {
                        maskedText = "";
                        for (int i = 0; i < input.length(); i++) {
                            if (input.length() - 1 == i) {
                                maskedText += "\u2022";
                            } else {
                                maskedText += "\u2022";
                            }
                        }
                    }
                    equationPwdView.setText(maskedText);
                    break;
            }
        }
    };

}
