package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The parent's password panel that screens lay over themselves (id numberlogin_layout, and the
 * root of the custom_password layout). The panel is GameNumberLoginLayout; this adds the parent
 * password, read from the data store on every show, and the names the screens call it by.
 */
public class NumberLoginLayout extends GameNumberLoginLayout {

    // Set by ParentSecurityActivity before loadPassword(role, "custom_passwrod"). The typed text
    // and the input mode themselves are kept by GameNumberLoginLayout.
    public int inputMode;
    public int defaultInputMode;
    public boolean settingCustomPassword;
    public String inputText = "";

    public NumberLoginLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void show(String role, String mode, String msg, boolean showAge) {
        setLoginPassword(getParentPassword());
        super.show(role, mode, msg, showAge);
    }

    @Override
    public void show(String role, String mode, String msg, boolean showAge, String action) {
        setLoginPassword(getParentPassword());
        super.show(role, mode, msg, showAge, action);
    }

    /**
     * A null mode is the fast track: a right password then calls onFastTrackListener (named
     * onQuickTimeLimit by the home screens) instead of onListener.
     */
    public void show(String role, String mode, boolean showAge) {
        show(role, mode, "", showAge);
    }

    public void showLogin(String role, String mode, boolean showAge) {
        show(role, mode, showAge);
    }

    public void setFlag(String role, String mode, boolean showAge) {
        show(role, mode, showAge);
    }

    public void loadPassword(String role, String mode) {
        show(role, mode, "", false);
    }

    public boolean isLoginShowing() {
        return isShowing();
    }

    public void setInputPrompt(int resId) {
        setTitle(resId);
    }

    // Only the parent has a password in the data store; "0" or none asks a sum instead.
    private String getParentPassword() {
        return ((CrashHandlerApplication) getContext().getApplicationContext()).getDataManager()
                .getParentPassword();
    }

    /**
     * One listener for every screen with this panel, given to setNumberLoginListener or
     * setOnCustomPasswordSettingListener. GameNumberLoginLayout reports a right password as
     * onListener (onFastTrackListener when shown without a mode), a tap outside the panel as
     * onFinish, and a new custom password as onPasswordSetted (or onColse when closed). The
     * screens name these events in their own words, so each has several names here; every name
     * hands on to the next one of the same event, so a screen overrides whichever name it uses.
     */
    public interface NumberLoginListener extends GameNumberLoginLayout.NumberLoginListener,
            GameNumberLoginLayout.CustomPasswordListener {
        // the right password
        @Override
        default void onListener() {
            onPasswordVerified();
        }

        default void onPasswordVerified() {
            onSuccess();
        }

        default void onSuccess() {
            onLoginSuccess();
        }

        default void onLoginSuccess() {
            onAddClicked();
        }

        default void onAddClicked() {
            onSubscribe();
        }

        default void onSubscribe() {
        }

        // the right password on the fast track
        @Override
        default void onFastTrackListener() {
            onQuickTimeLimit();
        }

        default void onQuickTimeLimit() {
        }

        // closed without the right password
        @Override
        default void onFinish() {
            onCancel();
        }

        default void onCancel() {
            onDismiss();
        }

        default void onDismiss() {
            onLoginFailed();
        }

        default void onLoginFailed() {
        }

        // a new custom password, typed twice
        @Override
        default void onPasswordSetted(String password) {
        }

        @Override
        default void onColse() {
        }
    }
}
