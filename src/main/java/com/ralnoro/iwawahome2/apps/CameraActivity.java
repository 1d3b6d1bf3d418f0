/*
 * Runs a photo and video camera screen on android.hardware.Camera, saving into the active kid's
 * album and showing the newest saved item as a thumbnail that opens the gallery. onCreate loads
 * per-camera sizes, frame rates, rotations and flips, then asks for camera permission. openCamera
 * and configureParameters reopen the camera on resume and on each mode or camera switch. Photos go
 * through takePicture to PictureTakenCallback and PictureSaveTask, which use this activity's
 * public fields; videos use a MediaRecorder holding the unlocked camera. A main-thread handler
 * runs deferred UI work by message code, and the static lastFilePath links capture, thumbnail and
 * gallery.
 */
package com.ralnoro.iwawahome2.apps;

import app.config.xml.AlbumPaths;
import app.config.xml.AppUtils;
import app.config.xml.CameraResolution;
import app.config.xml.FileUtils;
import app.config.xml.StorageVolumes;

import app.util.TextUtil;


import common.AppContextHolder;


import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import callbacks.FocusCallback;
import callbacks.PreviewSurfaceCallback;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;
import com.ralnoro.iwawahome2.beans.CameraSize;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.media.Image;
import com.ralnoro.iwawahome2.media.Video;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;
import com.ralnoro.iwawahome2.ui.widget.CircleImageView;
import com.ralnoro.iwawahome2.ui.widget.RotateImageButton;

import java.io.File;
import java.io.FileDescriptor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Most state is public because PictureTakenCallback, PictureSaveTask and the surface and focus
 * callbacks read and write it directly (capturedBitmap, canExit, cameraAngle, cameraDegree, the
 * buttons and more). A change to a field's meaning here must be matched in those classes.
 */
public class CameraActivity extends HomeBaseActivity2 implements View.OnClickListener {
    /**
     * Path or content-URI string of the newest capture, shared by every instance. createOutputFile
     * sets a file path, PictureSaveTask on API 29+ sets a content URI string, and
     * refreshLatestThumbnail sets whatever it found, or null. The thumbnails load it, the gallery
     * intent preselects it, and stopVideoRecording registers it.
     */
    public static String lastFilePath = "";
    /**
     * Time in ms of the last press accepted by takePhoto. It is static, so the 2-second guard also
     * covers a recreated activity.
     */
    public static long lastClickTime = 0;
    public Camera camera = null;
    /**
     * Created in onCreate and acquired when a recording starts with a recorder present. It is
     * released by whichever path ends the recording: the stop button, onPause or the storage
     * check.
     */
    public PowerManager.WakeLock wakeLock = null;
    /**
     * False from the moment a photo is requested until PictureSaveTask.onPostExecute runs; while
     * it is false, onKeyDown swallows the back key.
     */
    public boolean canExit = true;
    /**
     * Chosen by the mode button. It decides which branch configureParameters takes and whether the
     * start button takes a photo or toggles recording.
     */
    public boolean videoMode = false;
    public boolean recording = false;
    /**
     * Records whether the open camera lists continuous-picture focus; configureParameters and
     * startVideoRecording set it. When it is false, startVideoRecording runs one autoFocus for
     * camera 0.
     */
    public boolean continuousFocus = true;
    /**
     * -1 until the first onResume sets it to 0, then 0 or 1. Code throughout treats 0 as the back
     * camera for flash, focus, flip and rotation settings, and 1 as the front.
     */
    public int cameraId = -1;
    /**
     * Camera count taken in startOrStopRecording(true); a count of 1 or fewer keeps the camera
     * switch hidden.
     */
    public int cameraCount = 0;
    /**
     * Rotation in degrees (0, 90, 180 or 270) and EXIF orientation value (1, 3, 6 or 8) for the
     * next capture, both written by updateCameraAngles.
     */
    public int cameraDegree = 0;
    public int cameraAngle = 0;
    /**
     * Snapped device orientation plus the display rotation, kept current by OrientationListener
     * and read by updateCameraAngles.
     */
    public int uiRotation = 0;
    /**
     * Seconds shown by recordTimerTask; stopVideoRecording zeroes it.
     */
    public int recordSeconds = 0;
    /**
     * Volume root that captures go to. onResume and resolveStoragePath point it at
     * StorageVolumes.volumePaths.get(0) when needed and persist it under key_storage.
     */
    public String storagePath = null;
    /**
     * Floor compared with AppContextHolder.getFreeSpace(): below 50 the start button refuses to
     * capture and recordTimeoutTask stops a running recording.
     */
    public final long minStorageBytes = 50;
    public MediaRecorder mediaRecorder = null;
    public SurfaceView surfaceView = null;
    public SurfaceHolder surfaceHolder = null;
    /**
     * Views bound in onCreate. The two layout methods rearrange them, and capture and recording
     * hide and restore them.
     */
    public RotateImageButton backButton = null;
    public RotateImageButton switchVideoButton = null;
    public RotateImageButton flashButton = null;
    public RotateImageButton startButton = null;
    public RotateImageButton switchCameraButton = null;
    public CircleImageView photoThumb = null;
    public RotateImageButton photoBackground = null;
    public RelativeLayout photoLayout = null;
    public RelativeLayout leftLayout = null;
    public RelativeLayout rightLayout = null;
    public RelativeLayout startButtonLayout = null;
    public TextView timeText = null;
    /**
     * Photo decoded, flipped and rotated by PictureTakenCallback and written by PictureSaveTask.
     * The pre-API-29 save path recycles it, and onDestroy recycles whatever is still referenced.
     */
    public Bitmap capturedBitmap = null;
    public Kid kid = null;
    /**
     * Set while the gallery is opened from the thumbnail, and after a failed recording start.
     * While it is set, onPause skips its teardown and onResume skips reopening the camera;
     * onResume then clears it.
     */
    public boolean launchingGallery = false;
    /**
     * Extra per-camera rotations for photos and videos, parsed as integers from settings in
     * onCreate; each stays 0 when its setting is absent.
     */
    public int backRotation = 0;
    public int backVideoRotation = 0;
    public int frontVideoRotation = 0;
    public int frontRotation = 0;
    /**
     * Flip settings: null leaves the photo as it is, "X" in any case mirrors it left to right, and
     * any other value flips it top to bottom.
     */
    public String backPictureFlip = null;
    public String frontPictureFlip = null;
    public ContentResolver contentResolver = null;
    /**
     * Picks, from the supported picture sizes, the one matching the chosen video size; used only
     * for video.
     */
    public AppUtils sizeSelector = null;
    public WindowManager windowManager = null;
    /**
     * Value last passed to Camera.setDisplayOrientation, always taken from
     * computeDisplayOrientation.
     */
    public int displayOrientation = 0;
    /**
     * Frame around the preview; openCamera sets its aspect ratio to the chosen preview size.
     */
    public PreviewFrameLayout previewFrame = null;
    /**
     * Created and enabled in startOrStopRecording(true), disabled in onDestroy.
     */
    public OrientationListener orientationListener = null;
    /**
     * Stored preview, picture and video sizes and frame rates per camera. A zero width or rate
     * means nothing is stored, and the computed value is used instead.
     */
    public CameraSize cameraSizes = null;
    /**
     * Whether the thumbnail shows a video, as chosen by refreshLatestThumbnail, which then picks
     * the matching thumbnail loader.
     */
    public boolean latestIsVideo;
    /**
     * Listens for unmount and removal of file-scheme volumes. When the lost volume is the current
     * storage root, storage moves to the first discovered volume, the setting is saved, and
     * message 837 refreshes the thumbnail on the main thread.
     */
    public final BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            CameraActivity cameraActivity = CameraActivity.this;
            String storagePath = cameraActivity.storagePath;
            if (storagePath != null && storagePath.equals(intent.getData().getPath())) {
                cameraActivity.storagePath = StorageVolumes.volumePaths.get(0);
                cameraActivity.getDataManager().setSetting("key_storage", cameraActivity.storagePath);
                cameraActivity.handler.sendEmptyMessage(837);
            }
        }
    };
    public final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public final void onShutter() {
            ((AudioManager) CameraActivity.this.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        }
    };
    public final PictureTakenCallback pictureCallback = new PictureTakenCallback(this);
    /**
     * Main-thread handler that runs deferred work by message code; it also runs recordTimerTask
     * and recordTimeoutTask.
     */
    public final Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            CameraActivity cameraActivity = CameraActivity.this;
            switch (message.what) {
                case 8:
                    // start the video recorder
                    cameraActivity.startVideoRecording();
                    return;
                case 294:
                    // show or hide the flash button
                    if (!cameraActivity.videoMode && cameraActivity.isFlashSupported() && cameraActivity.cameraId == 0) {
                        cameraActivity.flashButton.setVisibility(View.VISIBLE);
                        if (!cameraActivity.autoFlashSupported && cameraActivity.flashMode == 0) {
                            cameraActivity.flashMode = 1;
                        }
                        cameraActivity.applyFlashMode();
                        return;
                    }
                    cameraActivity.flashButton.setVisibility(View.GONE);
                    return;
                case 564:
                    // place the recording time label
                    if (cameraActivity.leftLayout.getWidth() != 0) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraActivity.timeText.getLayoutParams();
                        int width = cameraActivity.leftLayout.getWidth() > cameraActivity.leftLayout.getHeight() ? cameraActivity.leftLayout.getHeight() : cameraActivity.leftLayout.getWidth();
                        layoutParams.leftMargin = width;
                        layoutParams.topMargin = width / 30;
                        return;
                    }
                    return;
                case 837:
                    cameraActivity.refreshLatestThumbnail();
                    return;
                // Retry of a stop that threw in stopVideoRecording, posted 200 ms later; a second
                // failure is dropped without notice.
                case 1110:
                    try {
                        MediaRecorder mediaRecorder = cameraActivity.mediaRecorder;
                        if (mediaRecorder != null) {
                            mediaRecorder.stop();
                            cameraActivity.handler.removeCallbacks(cameraActivity.recordTimeoutTask);
                            return;
                        }
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                // Starts the current recorder if there is one; any exception is ignored.
                case 1383:
                    try {
                        MediaRecorder recorder = cameraActivity.mediaRecorder;
                        if (recorder != null) {
                            recorder.start();
                            return;
                        }
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                default:
                    return;
            }
        }
    };
    /**
     * Ticks once a second while recording is true. It reposts itself before counting and stops
     * reposting once recording turns false. Formatting: 45 shows 00:45, 75 shows 01:15, 3725 shows
     * 01:02:05.
     */
    public final Runnable recordTimerTask = new Runnable() {
        @Override
        public final void run() {
            CameraActivity cameraActivity = CameraActivity.this;
            if (cameraActivity.recording) {
                cameraActivity.handler.postDelayed(this, 1000L);
                cameraActivity.recordSeconds++;
                if (cameraActivity.recordSeconds < 60) {
                    cameraActivity.timeText.setText("00:" + CameraActivity.padTwoDigits(cameraActivity.recordSeconds));
                    return;
                }
                if (cameraActivity.recordSeconds < 3600) {
                    int minutes = cameraActivity.recordSeconds / 60;
                    int seconds = cameraActivity.recordSeconds % 60;
                    cameraActivity.timeText.setText(CameraActivity.padTwoDigits(minutes) + ":" + CameraActivity.padTwoDigits(seconds));
                    return;
                }
                int hours = cameraActivity.recordSeconds / 3600;
                int minutes = (cameraActivity.recordSeconds % 3600) / 60;
                cameraActivity.timeText.setText(CameraActivity.padTwoDigits(hours) + ":" + CameraActivity.padTwoDigits(minutes) + ":" + CameraActivity.padTwoDigits(cameraActivity.recordSeconds % 60));
            }
        }
    };
    /**
     * First runs 10 s after a recording starts, then every 10 s while videoMode holds. When free
     * space drops under minStorageBytes it warns, unlocks rotation, stops the recording and
     * releases the wake lock, ending the cycle.
     */
    public final Runnable recordTimeoutTask = new Runnable() {
        @Override
        public final void run() {
            System.out.println("onInfo--------------------------10秒了");
            CameraActivity cameraActivity = CameraActivity.this;
            if (AppContextHolder.getFreeSpace() < cameraActivity.minStorageBytes) {
                System.out.println("onInfo--------------------------少于50");
                Toast.makeText(cameraActivity.getApplicationContext(), R.string.low_internal_storage, Toast.LENGTH_SHORT).show();
                cameraActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                cameraActivity.stopVideoRecording();
                cameraActivity.wakeLock.release();
                return;
            }
            if (cameraActivity.videoMode) {
                cameraActivity.handler.postDelayed(this, 10000L);
            }
        }
    };
    /**
     * Snapped orientation from the previous sensor event; -1 until the first event arrives.
     */
    public int lastOrientation = -1;
    /**
     * Set to true by isFlashSupported when the camera lists auto. While it is false, auto is
     * skipped when cycling the flash and replaced by on.
     */
    public boolean autoFlashSupported = false;
    /**
     * 0 auto, 1 on, 2 off, as mapped in applyFlashMode; starts at off.
     */
    public int flashMode = 2;
    public final ExecutorService threadPool = Executors.newFixedThreadPool(5);

    /**
     * Left-pads a single character with 0: 7 gives "07", 12 stays "12", and -5 stays "-5" because
     * it already has two characters.
     */
    public static String padTwoDigits(int value) {
        String text = "" + value;
        if (text.length() == 1) {
            return "0".concat(text);
        }
        return text;
    }

    /**
     * Does nothing when there is no recorder. Otherwise it resets and releases the recorder,
     * cancels the storage check, and relocks the camera that startVideoRecording unlocked, so the
     * app can drive that camera again.
     */
    public final void releaseRecorder() {
        MediaRecorder mediaRecorder = this.mediaRecorder;
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            this.mediaRecorder.release();
            this.mediaRecorder = null;
            this.handler.removeCallbacks(this.recordTimeoutTask);
            Camera camera = this.camera;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    /**
     * Applies mode-specific sizes, frame rate and focus, and returns the resulting parameters, or
     * null when camera is null. A nonzero stored size or frame rate from cameraSizes always wins
     * over the computed one. id is the camera id, and continuous focus is set only when it is 0.
     */
    public final Camera.Parameters configureParameters(Camera camera, int id) {
        Camera.Parameters parameters = null;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            // A stored frame rate is set as both the minimum and the maximum of the preview range.
            int framerate = this.cameraSizes.getframeRate(this.cameraId);
            if (framerate != 0) {
                params.setPreviewFpsRange(framerate, framerate);
            }
            if (!this.videoMode) {
                params.setPictureFormat(ImageFormat.JPEG);
                Camera.Size pictureSize = params.getPictureSize();
                List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
                // Preview search example: a 4000x3000 picture gives ratio 1.333, and on a
                // 1080x2340 screen the target height is 1080. 1440x1080 (ratio within 0.01,
                // distance 0) wins over 1920x1080, which fails the ratio test.
                double targetRatio = (double) pictureSize.width / pictureSize.height;
                int size = supportedPreviewSizes.size();
                Point[] points = new Point[size];
                int index = 0;
                for (Camera.Size supportedSize : supportedPreviewSizes) {
                    points[index] = new Point(supportedSize.width, supportedSize.height);
                    index++;
                }
                Point point = new Point();
                getWindowManager().getDefaultDisplay().getSize(point);
                int min = Math.min(point.x, point.y);
                double minDiff = Double.MAX_VALUE;
                int bestIndex = -1;
                // prefer a preview size with the picture's aspect ratio and a height close to the screen
                for (int j = 0; j < size; j++) {
                    Point candidate = points[j];
                    if (!(Math.abs((double) candidate.x / candidate.y - targetRatio) > 0.01d) && Math.abs(candidate.y - min) < minDiff) {
                        minDiff = Math.abs(candidate.y - min);
                        bestIndex = j;
                    }
                }
                // Fallback when no size has the picture's ratio: take the height nearest the
                // screen's shorter side, whatever the shape.
                if (bestIndex == -1) {
                    Log.w("CameraActivity", "No preview size match the aspect ratio");
                    minDiff = Double.MAX_VALUE;
                    for (int j = 0; j < size; j++) {
                        Point candidate = points[j];
                        if (Math.abs(candidate.y - min) < minDiff) {
                            minDiff = Math.abs(candidate.y - min);
                            bestIndex = j;
                        }
                    }
                }
                Camera.Size optimalSize = bestIndex == -1 ? null : supportedPreviewSizes.get(bestIndex);
                Camera.Size previewSize = params.getPreviewSize();
                // A stored picture size is applied as it is. A stored preview size wins over
                // optimalSize; otherwise the preview changes only when it differs from
                // optimalSize.
                if (this.cameraSizes.getPictureSizeWidth(this.cameraId) != 0) {
                    params.setPictureSize(this.cameraSizes.getPictureSizeWidth(this.cameraId), this.cameraSizes.getPictureSizeHeight(this.cameraId));
                }
                if (this.cameraSizes.getPreviewSizeWidth(this.cameraId) != 0) {
                    params.setPreviewSize(this.cameraSizes.getPreviewSizeWidth(this.cameraId), this.cameraSizes.getPreviewSizeHeight(this.cameraId));
                } else if (!previewSize.equals(optimalSize)) {
                    params.setPreviewSize(optimalSize.width, optimalSize.height);
                }
                // Written and read back so the logged sizes, and the parameters returned, reflect
                // what the driver accepted. The focus mode set further down is applied only when
                // the caller writes the returned parameters, as openCamera does.
                camera.setParameters(params);
                params = camera.getParameters();
                System.out.println("PreviewSize----------:" + params.getPreviewSize().width + ":" + params.getPreviewSize().height);
                StringBuilder sb = new StringBuilder("PictureSize----------:");
                sb.append(params.getPictureSize().width);
                sb.append(":");
                sb.append(params.getPictureSize().height);
                System.out.println(sb.toString());
            } else {
                // Video branch: the profile is the first of qualities 1, 6, 5 and 4 that
                // hasProfile reports, else 1. Its frame size is used unless the camera lists video
                // sizes, in which case the preferred preview size for video replaces it.
                // startVideoRecording repeats the same selection.
                CamcorderProfile camcorderProfile = CamcorderProfile.hasProfile(1) ? CamcorderProfile.get(this.cameraId, 1) : CamcorderProfile.hasProfile(6) ? CamcorderProfile.get(this.cameraId, 6) : CamcorderProfile.hasProfile(5) ? CamcorderProfile.get(this.cameraId, 5) : CamcorderProfile.hasProfile(4) ? CamcorderProfile.get(this.cameraId, 4) : CamcorderProfile.get(this.cameraId, 1);
                int videoWidth = camcorderProfile.videoFrameWidth;
                int videoHeight = camcorderProfile.videoFrameHeight;
                if (params.getSupportedVideoSizes() != null) {
                    Camera.Size preferredSize = params.getPreferredPreviewSizeForVideo();
                    videoWidth = preferredSize.width;
                    videoHeight = preferredSize.height;
                }
                CameraResolution bestMatch = this.sizeSelector.findBestMatch(CameraResolution.fromCameraSizes(params.getSupportedPictureSizes()), videoWidth, videoHeight);
                if (this.cameraSizes.getVideoSizeWidth(this.cameraId) != 0) {
                    params.setPreviewSize(this.cameraSizes.getVideoSizeWidth(this.cameraId), this.cameraSizes.getVideoSizeHeight(this.cameraId));
                    params.setPictureSize(this.cameraSizes.getVideoSizeWidth(this.cameraId), this.cameraSizes.getVideoSizeHeight(this.cameraId));
                } else {
                    params.setPreviewSize(videoWidth, videoHeight);
                    params.setPictureSize(bestMatch.width, bestMatch.height);
                }
                // This branch writes through the camera field, so the field must already hold the
                // camera being configured, as openCamera ensures. A rejected stored video size is
                // retried once with the computed sizes; rejected computed sizes are only logged.
                try {
                    this.camera.setParameters(params);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (this.cameraSizes.getVideoSizeWidth(this.cameraId) != 0) {
                            params.setPreviewSize(videoWidth, videoHeight);
                            params.setPictureSize(bestMatch.width, bestMatch.height);
                            this.camera.setParameters(params);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            // Focus support is recorded for either camera, but continuous-picture is requested
            // only for id 0.
            if (params.getSupportedFocusModes().contains("continuous-picture")) {
                this.continuousFocus = true;
                if (id == 0) {
                    params.setFocusMode("continuous-picture");
                }
            } else {
                this.continuousFocus = false;
            }
            parameters = params;
        }
        return parameters;
    }

    /**
     * Portrait: the two control bars become full-width rows, leftLayout at the top and rightLayout
     * at the bottom. Back, camera switch and start are centered in their rows, the video switch
     * and thumbnail sit at the right end, and the start frame uses the portrait drawable.
     */
    public final void applyPortraitLayout() {
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.leftLayout.setLayoutParams(leftParams);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.backButton.setLayoutParams(backParams);
        RelativeLayout.LayoutParams switchVideoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchVideoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        switchVideoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.switchVideoButton.setLayoutParams(switchVideoParams);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.rightLayout.setLayoutParams(rightParams);
        RelativeLayout.LayoutParams switchCameraParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchCameraParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.switchCameraButton.setLayoutParams(switchCameraParams);
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        startParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.startButton.setLayoutParams(startParams);
        RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        photoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        photoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.photoLayout.setLayoutParams(photoParams);
        this.startButtonLayout.setBackgroundResource(R.drawable.ic_paizhaokuang2);
    }

    /**
     * Expects mediaRecorder and camera to be non-null. A stop that throws is retried through
     * message 1110 after 200 ms. The camera is then relocked and the counters reset, which also
     * ends recordTimerTask. The wake lock is left to the caller.
     */
    public final void stopVideoRecording() {
        Handler handler = this.handler;
        try {
            this.mediaRecorder.setOnErrorListener(null);
            this.mediaRecorder.stop();
        } catch (Exception e) {
            handler.sendEmptyMessageDelayed(1110, 200L);
        }
        handler.removeCallbacks(this.recordTimeoutTask);
        this.camera.lock();
        this.recording = false;
        this.recordSeconds = 0;
        // Before API 29 the video is registered by inserting a row with its _data path: for
        // /a/b/clip.mp4 the display name is clip.mp4 and the title clip. On API 29+ the row
        // already exists from startVideoRecording, so only the broadcast goes out, with
        // lastFilePath parsed as a URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String path = lastFilePath;
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            String title = fileName.substring(0, fileName.lastIndexOf("."));
            ContentValues contentValues = new ContentValues(7);
            contentValues.put("title", title);
            contentValues.put("_display_name", fileName);
            contentValues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
            contentValues.put("mime_type", "video/mp4");
            contentValues.put("_data", lastFilePath);
            contentValues.put("orientation", Integer.valueOf(this.cameraDegree));
            Uri uri = Uri.parse("content://media/external/video/media");
            Uri videoUri = this.contentResolver.insert(uri, contentValues);
            if (videoUri != null) {
                sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", videoUri));
            }
        } else if (lastFilePath != null) {
            sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", Uri.parse(lastFilePath)));
        }
        // Restores the controls that startOrStopRecording hid; the camera switch reappears only
        // when there is more than one camera.
        showVideoThumbnail();
        if (this.cameraCount <= 1) {
            this.switchCameraButton.setVisibility(View.INVISIBLE);
        } else {
            this.switchCameraButton.setVisibility(View.VISIBLE);
        }
        this.switchVideoButton.setVisibility(View.VISIBLE);
        this.photoLayout.setVisibility(View.VISIBLE);
        this.photoThumb.setVisibility(View.VISIBLE);
        this.photoBackground.setVisibility(View.VISIBLE);
        this.backButton.setVisibility(View.VISIBLE);
        this.timeText.setVisibility(View.INVISIBLE);
        this.timeText.setText("");
        this.startButton.setImageResource(R.drawable.btn_camera_start);
    }

    /**
     * Landscape: the bars become full-height columns at the left and right edges with their
     * controls centered horizontally. The video switch and thumbnail sit at the bottom of their
     * columns, and the start frame uses the landscape drawable.
     */
    public final void applyLandscapeLayout() {
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.leftLayout.setLayoutParams(leftParams);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.backButton.setLayoutParams(backParams);
        RelativeLayout.LayoutParams switchVideoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchVideoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        switchVideoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.switchVideoButton.setLayoutParams(switchVideoParams);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.rightLayout.setLayoutParams(rightParams);
        RelativeLayout.LayoutParams switchCameraParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchCameraParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.switchCameraButton.setLayoutParams(switchCameraParams);
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        startParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.startButton.setLayoutParams(startParams);
        RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        photoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        photoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.photoLayout.setLayoutParams(photoParams);
        this.startButtonLayout.setBackgroundResource(R.drawable.ic_paizhaokuang);
    }

    // Derives the EXIF orientation (cameraAngle) and rotation in degrees (cameraDegree) of a capture.
    public final void updateCameraAngles() {
        // Both inputs are multiples of 90, so angle is always 0, 90, 180 or 270. Example: uiRotation 0
        // with displayOrientation 90 gives 90, which sets EXIF 6 and 90 degrees for the back
        // camera, or EXIF 8 and 270 for the front. At 270 these pairs swap between back and front.
        int angle = (this.uiRotation + this.displayOrientation) % 360;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraId, cameraInfo);
        boolean isBack = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
        System.out.println("back：" + isBack);
        System.out.println("orientation：" + angle);
        if (angle == 0) {
            this.cameraAngle = 1;
            this.cameraDegree = 0;
            return;
        }
        if (angle != 90) {
            if (angle != 180) {
                if (angle != 270) {
                    this.cameraAngle = 1;
                    return;
                }
                this.cameraAngle = !isBack ? 6 : 8;
                this.cameraDegree = !isBack ? 90 : 270;
                return;
            }
            this.cameraAngle = 3;
            this.cameraDegree = 180;
            return;
        }
        this.cameraAngle = isBack ? 6 : 8;
        this.cameraDegree = isBack ? 90 : 270;
    }

    /**
     * Ignores presses within 2000 ms of the last accepted one; a non-positive elapsed time, as
     * after a clock change, is accepted. The camera must be open: the start button and the
     * camera key check this.
     */
    public final void takePhoto() {
        // Example: with lastClickTime 10000, a press at 11500 (1500 ms later) is ignored; one at
        // 12100 is taken and becomes the new reference.
        long now = System.currentTimeMillis();
        long elapsed = now - lastClickTime;
        if (0 >= elapsed || elapsed >= 2000) {
            lastClickTime = now;
            // In video mode a press toggles recording. Without microphone permission it asks under
            // request code 11, and onRequestPermissionsResult repeats the toggle once permission
            // is granted.
            if (this.videoMode) {
                if (hasPermission("android.permission.RECORD_AUDIO")) {
                    startOrStopRecording(false);
                    return;
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 11);
                    return;
                }
            }
            // Photo path: it hides the controls, blocks back and disables the start button so no
            // second takePicture can start. PictureSaveTask.onPostExecute undoes all of this, and
            // PictureTakenCallback calls it even when no data arrives.
            this.switchCameraButton.setVisibility(View.INVISIBLE);
            this.switchVideoButton.setVisibility(View.INVISIBLE);
            this.photoLayout.setVisibility(View.INVISIBLE);
            this.backButton.setVisibility(View.INVISIBLE);
            this.flashButton.setVisibility(View.INVISIBLE);
            this.canExit = false;
            this.startButton.setClickable(false);
            this.startButton.setImageResource(R.drawable.ic_paizhao_pressed);
            System.out.println("开始拍照");
            this.camera.takePicture(this.shutterCallback, null, this.pictureCallback);
        }
    }

    /**
     * Maps flashMode 0, 1 and 2 to auto, on and off, sets the matching icon and writes the
     * parameters. Any exception from the camera calls is caught and only logged.
     */
    public final void applyFlashMode() {
        int mode = this.flashMode;
        String flashModeName = mode == 0 ? "auto" : mode == 1 ? "on" : mode == 2 ? "off" : null;
        TextUtil.printLine("flashModes:", flashModeName, System.out);
        try {
            Camera.Parameters parameters = this.camera.getParameters();
            if (parameters != null) {
                if (flashModeName.equals("on")) {
                    parameters.setFlashMode("on");
                    this.flashButton.setImageResource(R.drawable.btn_camera_flash_on);
                } else if (flashModeName.contains("auto")) {
                    parameters.setFlashMode("auto");
                    this.flashButton.setImageResource(R.drawable.btn_camera_flash_auto);
                } else if (flashModeName.contains("off")) {
                    parameters.setFlashMode("off");
                    this.flashButton.setImageResource(R.drawable.btn_camera_flash_off);
                }
                this.camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the album folder path under volumePath without creating it: the active kid's images
     * album when the kid has a name, otherwise the shared images folder plus a Camera subfolder.
     * createOutputFile creates the folder when needed.
     */
    public final String resolveStorageDir(String volumePath) {
        Kid kid = this.kid;
        if (kid != null && !TextUtils.isEmpty(kid.getName())) {
            return AlbumPaths.albumDir(volumePath, this.kid.getName(), AlbumPaths.IMAGES).getAbsolutePath();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(AlbumPaths.getFolder(volumePath, AlbumPaths.IMAGES).getAbsolutePath());
        return sb.append(File.separator).append("Camera").toString();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1070 is the gallery opened from the thumbnail with its delete option enabled; on
        // RESULT_OK the thumbnail is recomputed from storage.
        if (requestCode == 1070 && resultCode == RESULT_OK) {
            refreshLatestThumbnail();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.camera_back == id) {
            finish();
            return;
        }
        // Each press advances the mode by one modulo 3, so off (2) goes to auto (0), auto to on,
        // and on back to off. When auto is unsupported, off goes straight to on.
        if (R.id.camera_flash == id) {
            if (app.util2.AppUtils.isDoubleClick()) {
                return;
            }
            int mode = this.flashMode;
            int next = (mode + 1) % 3;
            this.flashMode = next;
            if (!this.autoFlashSupported && next == 0) {
                this.flashMode = 1;
            }
            applyFlashMode();
            return;
        }
        // Mode switch: the camera is released and reopened in both directions so
        // configureParameters runs again for the new mode. Leaving video mode while recording
        // stops the recorder first and refreshes the video thumbnail.
        if (R.id.camera_switch_video == id) {
            if (app.util2.AppUtils.isDoubleClick()) {
                return;
            }
            if (this.videoMode) {
                this.startButton.setImageResource(R.drawable.btn_paizhao_);
                this.switchVideoButton.setImageResource(R.drawable.btn_switch_camera);
                // The flash button's final state comes from message 294, which openCamera posts
                // after reopening.
                if (!this.videoMode && isFlashSupported() && this.cameraId == 0) {
                    this.flashButton.setVisibility(View.VISIBLE);
                }
                if (this.cameraCount <= 1) {
                    this.switchCameraButton.setVisibility(View.GONE);
                } else {
                    this.switchCameraButton.setImageResource(R.drawable.btn_switch);
                }
                if (this.recording) {
                    this.mediaRecorder.stop();
                    this.handler.removeCallbacks(this.recordTimeoutTask);
                    showVideoThumbnail();
                    this.recording = false;
                }
                this.videoMode = false;
                releaseRecorder();
                releaseCamera();
                openCamera(this.cameraId);
            } else {
                this.videoMode = true;
                releaseRecorder();
                releaseCamera();
                openCamera(this.cameraId);
                this.startButton.setImageResource(R.drawable.btn_camera_start);
                this.switchVideoButton.setImageResource(R.drawable.btn_switch_video);
                this.handler.sendEmptyMessage(564);
                if (this.cameraCount <= 1) {
                    this.switchCameraButton.setVisibility(View.GONE);
                } else {
                    this.switchCameraButton.setImageResource(R.drawable.btn_switch_1);
                }
                this.flashButton.setVisibility(View.GONE);
            }
            this.handler.sendEmptyMessageDelayed(291, 500L);
            return;
        }
        // Toggles between ids 0 and 1 after freeing recorder and camera. With one camera or none,
        // startOrStopRecording(true) has already made this button hidden and unclickable.
        if (R.id.camera_switch == id) {
            if (app.util2.AppUtils.isDoubleClick()) {
                return;
            }
            releaseRecorder();
            releaseCamera();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            if (Camera.getNumberOfCameras() > 0) {
                Camera.getCameraInfo(0, cameraInfo);
                if (this.cameraId == 0) {
                    this.cameraId = 1;
                    openCamera(1);
                    return;
                } else {
                    this.cameraId = 0;
                    openCamera(0);
                    return;
                }
            }
            return;
        }
        if (R.id.camera_photo == id) {
            if (app.util2.AppUtils.isDoubleClick()) {
                return;
            }
            // Set before launching so that onPause leaves the camera and any recording alone while
            // the gallery is on top; onResume clears it again.
            this.launchingGallery = true;
            Intent intent = new Intent(this, (Class<?>) GalleryHorizontalActivity.class);
            // The type carries the album directory with a trailing slash.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setType(resolveStorageDir(StorageVolumes.volumePaths.get(0)) + "/");
            intent.putExtra("extra.media_type", 14);
            intent.putExtra("is_video", true);
            intent.putExtra("gallery_select", lastFilePath);
            intent.putExtra("grallery_show_delete", true);
            try {
                startActivityForResult(intent, 1070);
                return;
            } catch (ActivityNotFoundException e) {
                Log.e("CameraActivity", "Could not start gallery activity", e);
                return;
            }
        }
        if (R.id.camera_start_button == id) {
            // Refuses with a toast when no camera is open or free space is under minStorageBytes;
            // otherwise it captures or toggles recording through takePhoto.
            if (this.camera == null) {
                Toast.makeText(this, R.string.message_error_unknown, Toast.LENGTH_SHORT).show();
            } else if (AppContextHolder.getFreeSpace() < this.minStorageBytes) {
                Toast.makeText(this, R.string.low_internal_storage, Toast.LENGTH_SHORT).show();
            } else {
                takePhoto();
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        System.out.println("onConfigurationChanged---------------");
        // While recording, rotation is locked and the layout is left as it is. Otherwise the bars
        // are rearranged and the preview rotation recomputed for the new display rotation.
        if (this.recording) {
            return;
        }
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPortraitLayout();
        }
        if (this.camera != null) {
            int displayOrientation = computeDisplayOrientation(this.cameraId);
            this.displayOrientation = displayOrientation;
            this.camera.setDisplayOrientation(displayOrientation);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sensor-driven orientation until onResume widens it to full sensor; starting a recording
        // locks it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.activity_camera);
        this.sizeSelector = new AppUtils();
        this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        this.contentResolver = getContentResolver();
        // The wake lock is held only during recording.
        this.wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        // The raw setting strings, possibly null, are handed to CameraSize unparsed.
        // configureParameters and startVideoRecording read the resulting per-camera values through
        // cameraId.
        this.cameraSizes = new CameraSize();
        String previewSizeBack = getDataManager().getSetting("key_camera_preview_size_back");
        String pictureSizeBack = getDataManager().getSetting("key_camera_picture_size_back");
        String videoSizeBack = getDataManager().getSetting("key_camera_video_size_back");
        String previewSizeFront = getDataManager().getSetting("key_camera_preview_size_front");
        String pictureSizeFront = getDataManager().getSetting("key_camera_picture_size_front");
        String videoSizeFront = getDataManager().getSetting("key_camera_video_size_front");
        String frameRateFront = getDataManager().getSetting("key_camera_frame_rate_front");
        String frameRateBack = getDataManager().getSetting("key_camera_frame_rate_back");
        this.cameraSizes.setPreviewSizeBack(previewSizeBack);
        this.cameraSizes.setPreviewSizeFront(previewSizeFront);
        this.cameraSizes.setPictureSizeBack(pictureSizeBack);
        this.cameraSizes.setPictureSizeFront(pictureSizeFront);
        this.cameraSizes.setVideoSizeBack(videoSizeBack);
        this.cameraSizes.setVideoSizeFront(videoSizeFront);
        this.cameraSizes.setFrameRateFront(frameRateFront);
        this.cameraSizes.setFrameRateBack(frameRateBack);
        this.previewFrame = findViewById(R.id.preview_frame);
        this.rightLayout = findViewById(R.id.camera_rightlayout);
        this.leftLayout = findViewById(R.id.camera_leftlayout);
        this.startButtonLayout = findViewById(R.id.rl_camera_start_button);
        this.surfaceView = findViewById(R.id.camera_surface);
        this.backButton = findViewById(R.id.camera_back);
        this.flashButton = findViewById(R.id.camera_flash);
        this.switchVideoButton = findViewById(R.id.camera_switch_video);
        this.startButton = findViewById(R.id.camera_start_button);
        this.switchCameraButton = findViewById(R.id.camera_switch);
        this.photoThumb = findViewById(R.id.camera_photo);
        this.photoBackground = findViewById(R.id.camera_photo_bg);
        this.timeText = findViewById(R.id.camera_video_time);
        this.photoLayout = findViewById(R.id.camera_photo_layout);
        this.backButton.setOnClickListener(this);
        this.flashButton.setOnClickListener(this);
        this.switchCameraButton.setOnClickListener(this);
        this.startButton.setOnClickListener(this);
        this.switchVideoButton.setOnClickListener(this);
        this.photoThumb.setOnClickListener(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPortraitLayout();
        } else {
            applyLandscapeLayout();
        }
        // Rotation settings must hold decimal integers when present; otherwise Integer.valueOf
        // throws and onCreate fails.
        String rotationBack = getDataManager().getSetting("key_camera_rotation_back");
        if (rotationBack != null) {
            this.backRotation = Integer.valueOf(rotationBack).intValue();
        }
        String videoRotationBack = getDataManager().getSetting("key_camera_video_rotation_back");
        if (videoRotationBack != null) {
            this.backVideoRotation = Integer.valueOf(videoRotationBack).intValue();
        }
        String rotationFront = getDataManager().getSetting("key_camera_rotation_front");
        if (rotationFront != null) {
            this.frontRotation = Integer.valueOf(rotationFront).intValue();
        }
        String videoRotationFront = getDataManager().getSetting("key_camera_video_rotation_front");
        if (videoRotationFront != null) {
            this.frontVideoRotation = Integer.valueOf(videoRotationFront).intValue();
        }
        this.backPictureFlip = getDataManager().getSetting("key_camera_picture_flip_back");
        this.frontPictureFlip = getDataManager().getSetting("key_camera_picture_flip_front");
        ((RelativeLayout.LayoutParams) this.backButton.getLayoutParams()).topMargin = 0;
        ((RelativeLayout.LayoutParams) this.switchVideoButton.getLayoutParams()).bottomMargin = 0;
        ((RelativeLayout.LayoutParams) this.switchCameraButton.getLayoutParams()).topMargin = 0;
        ((RelativeLayout.LayoutParams) this.photoLayout.getLayoutParams()).bottomMargin = 0;
        // Posted late so leftLayout has been measured when the time label is placed.
        this.handler.sendEmptyMessageDelayed(564, 500L);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
        intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        // Volume events carry file URIs; the receiver compares their path with storagePath.
        intentFilter.addDataScheme("file");
        // From API 34 a runtime receiver must declare whether it is exported; this one is not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(this.storageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.storageReceiver, intentFilter);
        }
        // Fills StorageVolumes.volumePaths, which onResume and the storage fallbacks read at index
        // 0, so it must run before them.
        StorageVolumes.discoverVolumes(this);
        Log.d("CameraActivity", "onCreate");
        // With camera permission the preview surface is set up now. Otherwise
        // onRequestPermissionsResult does it when request 10 is granted.
        if (hasPermission("android.permission.CAMERA")) {
            startOrStopRecording(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 10);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        System.out.println("CameraActivity---onDestroy()");
        // The receiver registered in onCreate is removed first. Then the listener, recorder and
        // camera are released, the captured bitmap recycled, and every pending handler message and
        // runnable dropped, so none of them touches the views after destruction.
        unregisterReceiver(this.storageReceiver);
        OrientationListener orientationListener = this.orientationListener;
        if (orientationListener != null) {
            orientationListener.disable();
        }
        releaseRecorder();
        releaseCamera();
        this.photoThumb.setImageResource(0);
        this.photoThumb = null;
        this.photoBackground = null;
        this.photoLayout = null;
        Bitmap bitmap = this.capturedBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            this.capturedBitmap = null;
        }
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is blocked while a photo is being saved. The camera key captures.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!this.canExit) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            if (this.camera != null) {
                takePhoto();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        StringBuilder sb = new StringBuilder("isStartCamera:");
        sb.append(this.launchingGallery);
        System.out.println(sb.toString());
        System.out.println("isStartCamera:" + this.recording);
        // While the gallery is opening, the camera and any recording stay as they are. Otherwise a
        // running recording is finished and registered and its wake lock released before the
        // recorder and camera are freed.
        if (this.launchingGallery) {
            return;
        }
        if (this.recording) {
            stopVideoRecording();
            this.wakeLock.release();
        }
        releaseRecorder();
        releaseCamera();
        this.handler.removeMessages(291);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 10 is the camera permission from onCreate and 11 the microphone permission from
        // takePhoto; other codes are ignored. An empty grantResults, as when the dialog is
        // cancelled, counts as a denial.
        if (requestCode != 10) {
            if (requestCode != 11) {
                return;
            }
            // The second dialog argument is true only for a denied camera.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startOrStopRecording(false);
                return;
            } else {
                showPermissionDialog(getResources().getString(R.string.permisson_dlg_msg_microphone), false);
                return;
            }
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startOrStopRecording(true);
        } else {
            showPermissionDialog(getResources().getString(R.string.permisson_dlg_msg_camera), true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloaded on every resume, because the save paths and the relative path on API 29+ depend
        // on the active kid.
        this.kid = getDataManager().getActiveKid();
        this.storagePath = getDataManager().getSetting("key_storage");
        String defaultPath = StorageVolumes.volumePaths.get(0);
        String current = this.storagePath;
        // Any stored path other than the first volume, or none, is replaced and saved, so after
        // this storagePath always equals StorageVolumes.volumePaths.get(0).
        if (current == null || !current.equals(defaultPath)) {
            this.storagePath = defaultPath;
            getDataManager().setSetting("key_storage", this.storagePath);
        }
        if (!this.launchingGallery) {
            // Coming back while still recording leaves the camera, recorder and thumbnail
            // untouched.
            if (this.videoMode && this.recording) {
                return;
            }
            refreshLatestThumbnail();
            int id = this.cameraId;
            // The first resume only sets cameraId to 0 without opening a camera; later resumes
            // reopen the camera that onPause released.
            if (id != -1) {
                openCamera(id);
            } else {
                this.cameraId = 0;
            }
            this.handler.sendEmptyMessageDelayed(291, 1000L);
        }
        // Orientation is unlocked on every resume, and the gallery flag is cleared even when the
        // gallery's return skipped the reopen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        this.launchingGallery = false;
    }

    @Override
    public final void onStart() {
        System.out.println("onStart");
        super.onStart();
    }

    @Override
    public final void onStop() {
        System.out.println("onStop");
        super.onStop();
    }

    /**
     * Combines display rotation with the sensor's mounting angle. Front cameras are mirrored:
     * sensor 270 at rotation 0 gives (360 - 270) % 360 = 90. A back sensor at 90 gives (90 - 90 +
     * 360) % 360 = 0 at rotation 90 and 90 at rotation 0.
     */
    public final int computeDisplayOrientation(int id) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(id, cameraInfo);
        int rotation = this.windowManager.getDefaultDisplay().getRotation();
        int degrees = 90;
        if (rotation == Surface.ROTATION_0) {
            degrees = 0;
        } else if (rotation != Surface.ROTATION_90) {
            degrees = rotation != Surface.ROTATION_180 ? rotation != Surface.ROTATION_270 ? 0 : 270 : 180;
        }
        if (degrees % 90 != 0) {
            Log.e("CameraActivity", "Provided display orientation is not divisible by 90");
            return 0;
        }
        if (degrees < 0 || degrees > 270) {
            Log.e("CameraActivity", "Provided display orientation is outside expected range");
            return 0;
        }
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - ((degrees + cameraInfo.orientation) % 360)) % 360 : ((cameraInfo.orientation - degrees) + 360) % 360;
    }

    /**
     * Sizes the thumbnail to seven eighths of the frame drawable, dividing first: a 160 px frame
     * gives 140, a 100 px frame gives 84. Glide then loads lastFilePath, a file path or a content
     * URI string, center-cropped, and the three views are shown when the layout is not already
     * visible.
     */
    public final void showPhotoThumbnail() {
        int intrinsicWidth = (this.photoBackground.getBackground().getIntrinsicWidth() / 8) * 7;
        int intrinsicHeight = (this.photoBackground.getBackground().getIntrinsicHeight() / 8) * 7;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.photoThumb.getLayoutParams();
        layoutParams.width = intrinsicWidth;
        layoutParams.height = intrinsicHeight;
        RequestBuilder<Drawable> request = Glide.with(ApplicationImpl.instance).load(lastFilePath);
        CenterCrop transformation = new CenterCrop();
        request.apply(new RequestOptions().transform(transformation)).into(this.photoThumb);
        if (this.photoLayout.getVisibility() != 0) {
            this.photoThumb.setVisibility(View.VISIBLE);
            this.photoBackground.setVisibility(View.VISIBLE);
            this.photoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new timestamped file in the current album folder, creating the folder if needed.
     * Type 1 gives .jpg and 2 gives .mp4; any other type, or a folder that cannot be created,
     * gives null. Only a returned file updates lastFilePath. Names have one-second resolution, so
     * two captures in the same second get the same name.
     */
    public final File createOutputFile(int type) {
        File dir = new File(resolveStoragePath());
        if (!dir.exists() && !dir.mkdirs()) {
            System.out.println("FILE_NAME\u65e0\u6cd5\u521b\u5efa\u6587\u4ef6\u5939:" + resolveStoragePath());
            return null;
        }
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file;
        if (type == 1) {
            file = new File(new StringBuilder().append(dir.getPath()).append(File.separator).append(timestamp).append(".jpg").toString());
        } else {
            if (type != 2) {
                return null;
            }
            file = new File(new StringBuilder().append(dir.getPath()).append(File.separator).append(timestamp).append(".mp4").toString());
        }
        lastFilePath = file.getPath();
        System.out.println("FILE_NAME:" + lastFilePath);
        return file;
    }

    /**
     * An empty storagePath, or one that is neither the first volume nor reported available by
     * AlbumPaths, is replaced by the first volume and saved; the first volume itself is never
     * checked. Returns the album folder on the chosen volume.
     */
    public final String resolveStoragePath() {
        if (TextUtils.isEmpty(this.storagePath)) {
            this.storagePath = StorageVolumes.volumePaths.get(0);
            getDataManager().setSetting("key_storage", this.storagePath);
        } else if (!StorageVolumes.volumePaths.get(0).equals(this.storagePath) && !AlbumPaths.isStorageAvailable(this, this.storagePath)) {
            this.storagePath = StorageVolumes.volumePaths.get(0);
            getDataManager().setSetting("key_storage", this.storagePath);
        }
        return resolveStorageDir(this.storagePath);
    }

    /**
     * Shows the newest video by date_added in the current kid's album on primary external storage,
     * whatever storagePath holds. On API 29+ it loads a content URI built from _id, earlier the
     * _data path. No match changes nothing, and any exception, such as a missing current kid, is
     * logged with the thumbnail unchanged.
     */
    public final void showVideoThumbnail() {
        try {
            String bucketId = String.valueOf(FileUtils.getBucketId(AlbumPaths.albumDir(Environment.getExternalStorageDirectory().getAbsolutePath(), getCurrentKid().getName(), AlbumPaths.IMAGES).getAbsolutePath() + File.separator));
            int intrinsicWidth = (this.photoBackground.getBackground().getIntrinsicWidth() / 8) * 7;
            int intrinsicHeight = (this.photoBackground.getBackground().getIntrinsicHeight() / 8) * 7;
            Cursor cursor = FileUtils.buildQuery(1, bucketId, Video.PROJECTION, "date_added DESC").query(this.contentResolver);
            System.out.println("FILE_NAME:" + lastFilePath);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    int mediaId = cursor.getInt(cursor.getColumnIndex("_id"));
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(mediaId)).build().toString();
                } else {
                    uri = cursor.getString(cursor.getColumnIndex("_data"));
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.photoThumb.getLayoutParams();
                layoutParams.width = intrinsicWidth;
                layoutParams.height = intrinsicHeight;
                Glide.with(ApplicationImpl.instance).load(uri).into(this.photoThumb);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no camera is open, the current flash mode is null, or the supported list
     * is missing, empty or only off; otherwise true. As a side effect it sets autoFlashSupported
     * when auto is listed, and callers read that flag right after calling.
     */
    public final boolean isFlashSupported() {
        if (this.camera == null) {
            return false;
        }
        Camera.Parameters parameters = this.camera.getParameters();
        if (parameters.getFlashMode() == null) {
            return false;
        }
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() || (supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals("off"))) {
            return false;
        }
        Iterator<String> it = supportedFlashModes.iterator();
        while (it.hasNext()) {
            if (it.next().equals("auto")) {
                this.autoFlashSupported = true;
                break;
            }
        }
        return true;
    }

    /**
     * Finds the newest photo or video to show. MediaStore is queried first in the kid's album on
     * primary external storage; if that yields nothing, the album folders on the other volumes are
     * scanned. If nothing is found anywhere, the thumbnail views are hidden.
     */
    public final void refreshLatestThumbnail() {
        // The trailing separator stays in the string passed to FileUtils.getBucketId, the same
        // form showVideoThumbnail uses, so both look in the same bucket.
        String dir = AlbumPaths.albumDir(Environment.getExternalStorageDirectory().getAbsolutePath(), getCurrentKid().getName(), AlbumPaths.IMAGES).getAbsolutePath() + File.separator;
        String latestPath;
        search:
        {
            String bucketId;
            try {
                bucketId = String.valueOf(FileUtils.getBucketId(dir));
            } catch (Exception e) {
                e.printStackTrace();
                latestPath = null;
                break search;
            }
            int imageTime;
            String imagePath;
            int videoTime;
            String videoPath;
            if (bucketId != null) {
                Cursor imageCursor = FileUtils.buildQuery(2, bucketId, Image.PROJECTION, "date_added DESC").query(this.contentResolver);
                // Only the first row of each date_added DESC query is read, which is the newest
                // item of that type; a missing cursor or an empty result counts as time 0 with no
                // path.
                if (imageCursor != null && imageCursor.moveToNext()) {
                    imageTime = imageCursor.getInt(imageCursor.getColumnIndex("date_added"));
                    imagePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(imageCursor.getInt(imageCursor.getColumnIndex("_id")))).build().toString() : imageCursor.getString(imageCursor.getColumnIndex("_data"));
                } else {
                    imagePath = null;
                    imageTime = 0;
                }
                if (imageCursor != null) {
                    imageCursor.close();
                }
                Cursor videoCursor = FileUtils.buildQuery(1, bucketId, Video.PROJECTION, "date_added DESC").query(this.contentResolver);
                if (videoCursor != null && videoCursor.moveToNext()) {
                    videoTime = videoCursor.getInt(videoCursor.getColumnIndex("date_added"));
                    videoPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(videoCursor.getInt(videoCursor.getColumnIndex("_id")))).build().toString() : videoCursor.getString(videoCursor.getColumnIndex("_data"));
                } else {
                    videoPath = null;
                    videoTime = 0;
                }
                if (videoCursor != null) {
                    videoCursor.close();
                }
            } else {
                videoPath = null;
                imagePath = null;
                videoTime = 0;
                imageTime = 0;
            }
            // show whichever of the newest photo and the newest video was added last
            if (imageTime >= videoTime) {
                this.latestIsVideo = false;
                latestPath = imagePath;
            } else {
                this.latestIsVideo = true;
                latestPath = videoPath;
            }
        }
        lastFilePath = latestPath;
        System.out.println("initPhoto-------FILE_NAME：" + lastFilePath);
        if (lastFilePath == null) {
            // Fallback scan: volumes other than storagePath are tried in order, and the first that
            // holds a .jpg or .mp4 (any case) wins. Within a folder the last match in listFiles
            // order is taken; a missing or empty folder leaves lastFilePath null and the scan goes
            // on.
            for (String volume : StorageVolumes.volumePaths) {
                if (!volume.equals(this.storagePath)) {
                    Kid kid = this.kid;
                    String absolutePath = (kid == null || TextUtils.isEmpty(kid.getName())) ? new StringBuilder().append(AlbumPaths.getFolder(volume, AlbumPaths.IMAGES).getAbsolutePath()).append(File.separator).append("Camera").toString() : AlbumPaths.albumDir(volume, this.kid.getName(), AlbumPaths.IMAGES).getAbsolutePath();
                    File[] listFiles = new File(absolutePath).listFiles();
                    String path;
                    if (listFiles == null || listFiles.length == 0) {
                        path = null;
                    } else {
                        int index = listFiles.length - 1;
                        while (true) {
                            if (index < 0) {
                                path = null;
                                break;
                            }
                            path = listFiles[index].getPath();
                            // A name without a dot yields the whole path as its extension, which
                            // never matches jpg or mp4.
                            String extension = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase(Locale.US);
                            if (extension.equals("jpg") || extension.equals("mp4")) {
                                break;
                            } else {
                                index--;
                            }
                        }
                    }
                    lastFilePath = path;
                    if (path != null) {
                        break;
                    }
                }
            }
        }
        if (lastFilePath != null) {
            if (this.latestIsVideo) {
                showVideoThumbnail();
                return;
            } else {
                showPhotoThumbnail();
                return;
            }
        }
        this.photoLayout.setVisibility(View.INVISIBLE);
        this.photoThumb.setVisibility(View.INVISIBLE);
        this.photoBackground.setVisibility(View.INVISIBLE);
    }

    // With init set, prepares the orientation listener and preview surface; otherwise toggles video recording.
    public final void startOrStopRecording(boolean init) {
        Handler cameraMessageHandler = this.handler;
        // Runs once permission is granted: it starts the orientation listener, counts cameras,
        // disables the camera switch with one camera or none, and registers PreviewSurfaceCallback
        // on the preview surface.
        if (init) {
            this.orientationListener = new OrientationListener(this);
            this.orientationListener.enable();
            cameraMessageHandler.sendEmptyMessageDelayed(291, 500L);
            int numberOfCameras = Camera.getNumberOfCameras();
            this.cameraCount = numberOfCameras;
            if (numberOfCameras <= 1) {
                this.switchCameraButton.setClickable(false);
                this.switchCameraButton.setVisibility(View.GONE);
            }
            this.surfaceHolder = this.surfaceView.getHolder();
            this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            this.surfaceHolder.addCallback(new PreviewSurfaceCallback(this));
            return;
        }
        // Stopping restores free rotation, finishes and registers the video, and releases the wake
        // lock taken when recording started.
        if (this.recording) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            stopVideoRecording();
            this.wakeLock.release();
        } else {
            // Starting locks rotation for the whole recording and schedules the first timer tick a
            // second out. recording is set before startVideoRecording so the timer keeps going.
            // The wake lock is taken only if a recorder survived startVideoRecording, because a
            // failed start clears it through releaseRecorder.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            cameraMessageHandler.postDelayed(this.recordTimerTask, 1000L);
            this.switchCameraButton.setVisibility(View.INVISIBLE);
            this.switchVideoButton.setVisibility(View.INVISIBLE);
            this.photoLayout.setVisibility(View.INVISIBLE);
            this.backButton.setVisibility(View.INVISIBLE);
            this.timeText.setVisibility(View.VISIBLE);
            this.recording = true;
            startVideoRecording();
            this.startButton.setImageResource(R.drawable.btn_camera_stop);
            if (this.mediaRecorder != null) {
                this.wakeLock.acquire();
            }
        }
    }

    /**
     * Opens camera id on the surfaceHolder taken in startOrStopRecording(true), applies
     * configureParameters, matches the frame's aspect to the preview, sets display orientation and
     * starts the preview. Any exception is logged and ends the method before the flash-button
     * message is posted.
     */
    public final void openCamera(int id) {
        releaseCamera();
        try {
            Camera newCamera = Camera.open(id);
            this.camera = newCamera;
            newCamera.setPreviewDisplay(this.surfaceHolder);
            Camera.Parameters parameters = configureParameters(this.camera, id);
            // Example: a 1440x1080 preview gives the frame an aspect of 1.333.
            this.previewFrame.setAspectRatio((double) parameters.getPreviewSize().width / parameters.getPreviewSize().height);
            this.camera.setParameters(parameters);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(this.cameraId, cameraInfo);
            this.displayOrientation = computeDisplayOrientation(id);
            this.camera.setDisplayOrientation(this.displayOrientation);
            System.out.println("mDisplayOrientation:" + this.displayOrientation);
            Log.e("CameraActivity", this.cameraId + " mFrontRotation =" + this.frontRotation);
            this.camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Handler cameraMessageHandler = this.handler;
        try {
            cameraMessageHandler.sendEmptyMessageDelayed(291, 500L);
            // Code 294 shows or hides the flash button for the new camera and mode 200 ms later.
            cameraMessageHandler.sendEmptyMessageDelayed(294, 200L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens camera cameraId for video, configures it like configureParameters' video branch, and
     * hands it unlocked to a new MediaRecorder. Recording goes into a new MediaStore row on API
     * 29+ or a new file before that. On failure everything is torn down, the partial output
     * deleted and the activity finished.
     */
    public final void startVideoRecording() {
        releaseRecorder();
        releaseCamera();
        this.mediaRecorder = new MediaRecorder();
        Camera camera = this.camera;
        FileDescriptor fileDescriptor = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        Uri videoUri = null;
        if (camera != null) {
            camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
        updateCameraAngles();
        // Orientation hint example: camera 0 with a stored video rotation of 90 and a cameraDegree
        // of 270 gives (90 + 270) % 360 = 0.
        int videoDegree = this.cameraId == 0 ? this.backVideoRotation : this.frontVideoRotation;
        if (videoDegree == 0) {
            videoDegree = 0;
        }
        System.out.println("configvideoDegree:" + videoDegree);
        this.mediaRecorder.setOrientationHint((videoDegree + this.cameraDegree) % 360);
        this.camera = Camera.open(this.cameraId);
        this.displayOrientation = computeDisplayOrientation(this.cameraId);
        this.camera.setDisplayOrientation(this.displayOrientation);
        Camera.Parameters parameters = this.camera.getParameters();
        int framerate = this.cameraSizes.getframeRate(this.cameraId);
        if (framerate != 0) {
            parameters.setPreviewFpsRange(framerate, framerate);
        }
        // Focus applies to camera 0 only. It uses continuous-picture when supported; otherwise it
        // makes one autoFocus call if continuousFocus is already false, ignoring failures.
        if (this.cameraId == 0) {
            if (parameters.getSupportedFocusModes().contains("continuous-picture")) {
                this.continuousFocus = true;
                parameters.setFocusMode("continuous-picture");
                this.camera.setParameters(parameters);
            } else if (!this.continuousFocus) {
                try {
                    this.camera.autoFocus(new FocusCallback(this));
                } catch (Exception unused) {
                }
            }
        }
        CamcorderProfile camcorderProfile = CamcorderProfile.hasProfile(1) ? CamcorderProfile.get(this.cameraId, 1) : CamcorderProfile.hasProfile(6) ? CamcorderProfile.get(this.cameraId, 6) : CamcorderProfile.hasProfile(5) ? CamcorderProfile.get(this.cameraId, 5) : CamcorderProfile.hasProfile(4) ? CamcorderProfile.get(this.cameraId, 4) : CamcorderProfile.get(this.cameraId, 1);
        int videoWidth = camcorderProfile.videoFrameWidth;
        int videoHeight = camcorderProfile.videoFrameHeight;
        if (parameters.getSupportedVideoSizes() != null) {
            Camera.Size preferredSize = parameters.getPreferredPreviewSizeForVideo();
            videoWidth = preferredSize.width;
            videoHeight = preferredSize.height;
        }
        CameraResolution bestMatch = this.sizeSelector.findBestMatch(CameraResolution.fromCameraSizes(parameters.getSupportedPictureSizes()), videoWidth, videoHeight);
        if (this.cameraSizes.getVideoSizeWidth(this.cameraId) != 0) {
            parameters.setPreviewSize(this.cameraSizes.getVideoSizeWidth(this.cameraId), this.cameraSizes.getVideoSizeHeight(this.cameraId));
            parameters.setPictureSize(this.cameraSizes.getVideoSizeWidth(this.cameraId), this.cameraSizes.getVideoSizeHeight(this.cameraId));
        } else {
            parameters.setPreviewSize(videoWidth, videoHeight);
            parameters.setPictureSize(bestMatch.width, bestMatch.height);
        }
        // As in configureParameters, a rejected stored video size falls back once to the computed
        // sizes.
        try {
            this.camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (this.cameraSizes.getVideoSizeWidth(this.cameraId) != 0) {
                    parameters.setPreviewSize(videoWidth, videoHeight);
                    parameters.setPictureSize(bestMatch.width, bestMatch.height);
                    this.camera.setParameters(parameters);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // The camera must be unlocked before MediaRecorder.setCamera can use it; releaseRecorder
        // locks it again afterwards.
        this.camera.unlock();
        this.mediaRecorder.setCamera(this.camera);
        this.mediaRecorder.setVideoSource(1);
        this.mediaRecorder.setAudioSource(1);
        this.mediaRecorder.setProfile(camcorderProfile);
        // The output size is the picture size configured above: the stored video size when one is
        // set, otherwise bestMatch. Because it is set after setProfile, it replaces the profile's
        // frame size.
        this.mediaRecorder.setVideoSize(parameters.getPictureSize().width, parameters.getPictureSize().height);
        System.out.println("setVideoSize:" + bestMatch.width + "," + bestMatch.height);
        this.mediaRecorder.setPreviewDisplay(this.surfaceHolder.getSurface());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29+ the video row is inserted under DCIM/zalvoVex/<kid name>, so kid must be
            // non-null. lastFilePath gets a file path in the storage dir, not the inserted content
            // URI.
            String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", fileName);
            contentValues.put("mime_type", "video/mp4");
            contentValues.put("title", fileName);
            contentValues.put("orientation", Integer.valueOf(this.cameraDegree));
            contentValues.put("relative_path", "DCIM/zalvoVex/" + this.kid.getName());
            videoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (videoUri != null) {
                try {
                    lastFilePath = new File(resolveStoragePath() + File.separator + fileName).toString();
                    parcelFileDescriptor = getContentResolver().openFileDescriptor(videoUri, "w");
                    fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Without a descriptor on API 29+, or a file before that, the activity is finished.
            if (fileDescriptor != null) {
                this.mediaRecorder.setOutputFile(fileDescriptor);
            } else {
                finish();
            }
        } else {
            File outputFile = createOutputFile(2);
            if (outputFile != null) {
                this.mediaRecorder.setOutputFile(outputFile.toString());
            } else {
                lastFilePath = null;
                finish();
            }
        }
        // Sends the music service pause command as a broadcast before the recorder starts.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        sendBroadcast(intent);
        try {
            // After a successful start, the storage check first runs 10 s later.
            this.mediaRecorder.prepare();
            this.mediaRecorder.start();
            this.handler.postDelayed(this.recordTimeoutTask, 10000L);
        } catch (Exception e) {
            // On failure the partial output is removed: first the MediaStore row, then the file at
            // lastFilePath. launchingGallery is set so the onPause caused by finish skips its own
            // teardown, and the activity closes.
            e.printStackTrace();
            TextUtil.printError(e, new StringBuilder("IOException:"), System.out);
            Toast.makeText(this, getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
            releaseRecorder();
            releaseCamera();
            try {
                if (videoUri != null) {
                    getContentResolver().delete(videoUri, null, null);
                }
                new File(lastFilePath).delete();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            this.launchingGallery = true;
            this.handler.removeCallbacks(this.recordTimeoutTask);
            finish();
        }
        // The descriptor is closed once prepare and start have run, whether or not they succeeded.
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the preview and releases the camera when one is held, and does nothing otherwise, so
     * callers invoke it unconditionally before reopening or on teardown.
     */
    public final void releaseCamera() {
        if (this.camera != null) {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * Turns raw sensor degrees into uiRotation and, while a camera is open, keeps the preview
     * rotation in step with the display.
     */
    public final class OrientationListener extends OrientationEventListener {
        public OrientationListener(CameraActivity cameraActivity) {
            super(cameraActivity);
        }

        @Override
        public final void onOrientationChanged(int degrees) {
            // ORIENTATION_UNKNOWN, reported when the device lies flat, is ignored.
            if (degrees != OrientationEventListener.ORIENTATION_UNKNOWN) {
                CameraActivity cameraActivity = CameraActivity.this;
                // Hysteresis of 50 degrees that works across the 0/360 seam. From 90, a reading of
                // 130 keeps 90, while 145 snaps to (145 + 45) / 90 * 90 = 180. From 0, a reading
                // of 340 is only 20 away and keeps 0, while 300 snaps to 270.
                int snapped = cameraActivity.lastOrientation;
                // snap to the nearest multiple of 90 once the device turned far enough
                if (snapped == -1 || Math.min(Math.abs(degrees - snapped), 360 - Math.abs(degrees - cameraActivity.lastOrientation)) >= 50) {
                    snapped = ((degrees + 45) / 90) * 90 % 360;
                }
                cameraActivity.lastOrientation = snapped;
                int orientation = cameraActivity.lastOrientation;
                int rotation = cameraActivity.windowManager.getDefaultDisplay().getRotation();
                int rotationDegrees = rotation != Surface.ROTATION_90 ? rotation != Surface.ROTATION_180 ? rotation != Surface.ROTATION_270 ? 0 : 270 : 180 : 90;
                // The snapped orientation plus the display rotation: a device at 90 on a display
                // rotated 90 gives 180, and 270 plus 90 wraps to 0.
                cameraActivity.uiRotation = (orientation + rotationDegrees) % 360;
                if (cameraActivity.camera != null) {
                    int newOrientation = cameraActivity.computeDisplayOrientation(cameraActivity.cameraId);
                    // setDisplayOrientation is called only when the computed value changes.
                    if (cameraActivity.displayOrientation != newOrientation) {
                        cameraActivity.displayOrientation = newOrientation;
                        cameraActivity.camera.setDisplayOrientation(newOrientation);
                    }
                }
            }
        }
    }
}
