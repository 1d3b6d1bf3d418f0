package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.ui.ConfirmLayout;

/**
 * A plain dialog around the confirm layout: a message with an OK and a cancel button. OK calls
 * the listener, and either button closes the dialog.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public final ConfirmLayout.OnConfirmListener listener;
    public final View okButton;
    public final View cancelButton;
    public final View dividerView;

    public ConfirmDialog(Context context, int messageRes, ConfirmLayout.OnConfirmListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_layout);
        ((TextView) findViewById(R.id.confirm_text)).setText(messageRes);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);
        dividerView = findViewById(R.id.vi_divider);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /** Shows or hides the OK and the cancel button; the divider shows only beside both. */
    public void configure(boolean showOk, boolean showCancel) {
        okButton.setVisibility(showOk ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        if (dividerView != null) {
            dividerView.setVisibility(showOk && showCancel ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == okButton && listener != null) {
            listener.onConfirm();
        }
        dismiss();
    }
}
