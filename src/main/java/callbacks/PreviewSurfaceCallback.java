package callbacks;

import android.view.SurfaceHolder;

import com.ralnoro.iwawahome2.apps.CameraActivity;

/**
 * Opens CameraActivity's camera once its preview surface exists: onResume only picks the camera
 * id the first time, because the camera needs the surface for its preview display.
 */
public final class PreviewSurfaceCallback implements SurfaceHolder.Callback {
    public final CameraActivity activity;

    public PreviewSurfaceCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (activity.camera == null) {
            activity.openCamera(activity.cameraId < 0 ? 0 : activity.cameraId);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
