/*
 * Lets a parent pick between an equation password and a numeric one with a radio group, and hands
 * numeric entry to a nested NumberPasswordSetting. A stored password of "0" stands for the
 * equation type. onFinishInflate wires up the group and the child view, so it has to run before
 * any other method. setPassword keeps the stored value, and isPasswordSet compares the current
 * screen state against it to decide whether anything was changed.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ralnoro.zalvovex.iwawahome.R;

public class ParentPasswordSetting extends LinearLayout implements RadioGroup.OnCheckedChangeListener  {

    private RadioGroup passwordTypeGroup;
    private NumberPasswordSetting numberPasswordSetting;
    private String password;
  
    public ParentPasswordSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching radio buttons only toggles the child into or out of equation mode; the stored
        // password is left alone until getPassword is read.
        if(checkedId == R.id.rbtn_equation_password) {
            numberPasswordSetting.setEquationPassword(true);
        } else {
            numberPasswordSetting.setEquationPassword(false);
        }
    }
    
    public String getPassword() {
        // Equation mode always reports the "0" marker rather than any digits still typed in the
        // numeric field.
        if (passwordTypeGroup.getCheckedRadioButtonId() == R.id.rbtn_equation_password) {
            return "0";
        } else {
            return numberPasswordSetting.getPassword();
        }
    }
    
    public boolean isPasswordValid() {
        // Equation mode needs no typed input, so it counts as valid without asking the child.
        if (passwordTypeGroup.getCheckedRadioButtonId() == R.id.rbtn_equation_password) {
            return true;
        } else {
            return numberPasswordSetting.isPasswordValid();
        }
    }
    
    /**
     * True when the selection differs from what was stored: equation selected over a stored
     * number, or number selected over a stored "0" or edited in the child. Example: stored "1234",
     * number still selected, child unchanged gives false. setPassword must have been called with a
     * non-null value first, because password is dereferenced here.
     */
    public boolean isPasswordSet() {
        boolean setted = false;
        if (passwordTypeGroup.getCheckedRadioButtonId() == R.id.rbtn_equation_password) {
            if(!password.equals("0")) {
                setted = true;
            }
        } else {
            if(password.equals("0") || numberPasswordSetting.isPasswordChanged()) {
                setted = true;
            } else {
                setted = false;
            }            
        }
        return setted;
    }
    
    public void setOnPasswordSettingListener(PasswordListener listener) {
        numberPasswordSetting.setOnPasswordSettingListener(listener);
    }
    
    public void setPassword(String password) {
        this.password = password;
        // A stored password of "0" selects the equation password
        if(password != null && password.equals("0")) {                      
            // The numeric field is cleared so the "0" marker is never shown as typed digits.
            numberPasswordSetting.setPassword("");
            passwordTypeGroup.check(R.id.rbtn_equation_password);
        } else {
            // Any other value, null included, is passed to the numeric field and selects the
            // numeric type.
            numberPasswordSetting.setPassword(password);
            passwordTypeGroup.check(R.id.rbtn_number_password);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the lookups are skipped, so both references stay null there.
        if(!isInEditMode()) {
            passwordTypeGroup = (RadioGroup) findViewById(R.id.password_type_group);
            passwordTypeGroup.setOnCheckedChangeListener(this);
            numberPasswordSetting = (NumberPasswordSetting) findViewById(R.id.number_password_setting_layout);
        }
    }
    
   
}
