/*
 * Runs a four-frame demo animation whose hint text changes along the way, with a try-again button
 * that opens LauncherSelectionActivity again. A Handler that uses this activity as its callback
 * gets message 0 one second after creation. Each handling shows the next frame and posts the next
 * message, making a one-second loop that lasts until onDestroy clears the queue.
 */
package com.ralnoro.iwawahome2.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;

public class LauncherSelectionDemoActivity extends BaseActivity implements Handler.Callback {
    private Handler handler = new Handler(this);
    private TextView hintText;
    private ImageView demoImage;
    private Drawable[] demoImages;
    /**
     * The first tick moves this from 0 to 1, so the first frame the code sets is index 1.
     */
    private int frameIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_selection_demo);

        // The array length of 4 controls the wraparound in handleMessage.
        demoImages = new Drawable[4];
        demoImages[0] = getResources().getDrawable(R.drawable.tishi01);
        demoImages[1] = getResources().getDrawable(R.drawable.tishi02);
        demoImages[2] = getResources().getDrawable(R.drawable.tishi03);
        demoImages[3] = getResources().getDrawable(R.drawable.tishi04);

        hintText = ((TextView) findViewById(R.id.txt_hint));
        String text = getString(R.string.lock_forgot_edit_select1, getString(getApplicationInfo().labelRes));
        hintText.setText(text);

        demoImage = findViewById(R.id.iv_anim);
        findViewById(R.id.btn_try_again).setOnClickListener(new TryAgainClickListener(this));
        // The what value 0 matches the only case that handleMessage handles.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending message and callback, so no tick runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                frameIndex++;
                // The index wraps around: after frame 3 it becomes 4, which resets it to 0.
                if (frameIndex >= demoImages.length) {
                    frameIndex = 0;
                }
                demoImage.setImageDrawable(demoImages[frameIndex]);
                // The text changes only at frame 0, to the first hint with the label, and at frame
                // 2, to the second hint. Frames 1 and 3 keep the text that is already shown.
                if (frameIndex == 0) {
                    String text = getString(R.string.lock_forgot_edit_select1, getString(getApplicationInfo().labelRes));
                    hintText.setText(text);
                }else if(frameIndex==2){
                    hintText.setText(R.string.lock_forgot_edit_select2);
                }
                handler.sendEmptyMessageDelayed(0, 1000);
                return true;
            default:
                // Returning false passes any other message on to the Handler's own handling.
                return false;
        }
    }
}
