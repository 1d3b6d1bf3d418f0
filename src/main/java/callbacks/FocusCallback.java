package callbacks;

import android.hardware.Camera;
import android.util.Log;

import com.ralnoro.iwawahome2.apps.CameraActivity;

/**
 * One-shot auto-focus result for CameraActivity's video recording, used when the camera has no
 * continuous-picture mode. The lens stays where the focus run left it.
 */
public final class FocusCallback implements Camera.AutoFocusCallback {
    public final CameraActivity activity;

    public FocusCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.d("CameraActivity", "autoFocus success=" + success);
    }
}
