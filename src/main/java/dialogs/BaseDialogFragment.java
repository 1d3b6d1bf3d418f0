package dialogs;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Base of the app's dialogs: keeps the activity's immersive system UI while a dialog shows.
 */
public class BaseDialogFragment extends DialogFragment {

    public BaseDialogFragment() {
    }

    // Copies the activity's system UI flags, then lets the dialog take focus again.
    public final void syncSystemUiVisibility() {
        // Runs the pending show transaction so the dialog and its window exist before they are
        // used.
        getFragmentManager().executePendingTransactions();
        getDialog()
                .getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        getActivity().getWindow().getDecorView().getSystemUiVisibility()
                );
        // Cleared only after the flags are copied, so gaining focus does not bring the system bars
        // back.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Both show overloads must sync, or the dialog stays unfocusable and gets no key input.
     */
    @Override
    public final int show(FragmentTransaction transaction, String tag) {
        int result = super.show(transaction, tag);
        syncSystemUiVisibility();
        return result;
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        syncSystemUiVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The window starts unfocusable so showing it does not reset the activity's system UI.
        // show() clears this flag again.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public BaseDialogFragment(int i) {
    }

}
