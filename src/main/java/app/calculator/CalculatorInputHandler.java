package app.calculator;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.calculator.CalculatorEditText;

public final class CalculatorInputHandler implements View.OnKeyListener, View.OnClickListener {
    public CalculatorController controller;

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        int action = event.getAction();

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // consume the move only when the cursor is already at that end of the text
            boolean left = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
            int pos = this.controller.editText.getSelectionStart();
            // Returning true consumes the key, so it cannot move focus out of the field at that
            // end.
            return left ? pos == 0 : pos >= this.controller.editText.length();
        } else if (action == KeyEvent.ACTION_MULTIPLE && keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return true;  // ignore
        }

        // Matches any key producing '='. Both down and up are consumed so '=' is never typed, but
        // evaluation runs only on up, once per press.
        if (event.getUnicodeChar() == '=') {
            if (action == KeyEvent.ACTION_UP) {
                this.controller.evaluateAndDisplay();
            }
            return true;
        }

        // Up and down are swallowed with no action. Only enter and center evaluate, on key up.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    this.controller.evaluateAndDisplay();
                }
            }
            return true;
        }
        // Other keys fall through to normal text input.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        CalculatorEditText editText = this.controller.editText;

        if (R.id.iv_backspace == id) {
            // to delete selected text or single character to the left.

            // Right after an evaluation, or after an error, backspace clears the whole text
            // instead of one character.
            if (controller.editText.getText().toString().equals(controller.lastResult) || controller.error) {
                // clear if text is the last result or if text is ERROR.
                editText.setText("");
                editText.setSelection(0);
                controller.lastResult = "";
                controller.error = false;
            } else {
                // Only ACTION_DOWN is sent. The field's own handling deletes the selection or one
                // character.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                editText.dispatchKeyEvent(event);   // replace possible selection.
                // Cleared so a later backspace deletes single characters even if the text again
                // equals the old result.
                controller.lastResult = "";
            }

        } else if (R.id.iv_clear == id) {
            // clear everything

            editText.setText("");
            editText.setSelection(0);
            controller.lastResult = "";
            controller.error = false;

        } else if (R.id.iv_equal == id) {
            this.controller.evaluateAndDisplay();

        } else if (v instanceof ImageView) {

            // a button was pressed.
            // see if it is supposed to activate a command by appending
            // ( to the button text.
            // then insert text on current cursor position.

            String text = (String) v.getTag();
            // Tags of two or more characters are treated as function names and get '('. For
            // example, tag "ab" inserts "ab(" and tag "7" inserts "7". The tag must be a String.
            if (text.length() >= 2) {
                // add the first parenthesis
                text += '(';
            }

            int pos = editText.getSelectionStart();
            Editable editable = editText.getText();
            // Inserts at the selection start. Any selected text stays in place.
            editable.insert(pos, text);
        }
    }
}
