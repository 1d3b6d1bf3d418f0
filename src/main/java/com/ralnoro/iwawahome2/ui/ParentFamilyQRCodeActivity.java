package com.ralnoro.iwawahome2.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.ralnoro.zalvovex.iwawahome.R;

import java.util.HashMap;

/**
 * The family's QR code (route parent_family_qrcode, from the family page): the family id (the
 * signed-in parent's uid) that another parent's device scans to send an add-family request, with the
 * parent's picture (loaded through QrCodeTarget) in its middle.
 */
public class ParentFamilyQRCodeActivity extends HomeBaseActivity implements TitleBar.OnBackClickListener {

    public Bitmap qrCodeBitmap;
    public AsyncTask<Void, Void, Bitmap> qrCodeTask;
    public ImageView qrCodeView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_parent_family_qrcode);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.family_qrcode);
        titleBar.setOnBackClickListener(this);
        qrCodeView = findViewById(R.id.iv_qrcode);
        qrCodeTask = new QrCodeTask(this, user.getUid());
        // loaded once: an activity's request would run again on each start, and the task runs only once
        Glide.with(getApplicationContext()).asBitmap().load(user.getPhotoUrl()).into(new QrCodeTarget(this));
    }

    @Override
    public final boolean onBackClick() {
        finish();
        return false;
    }

    /** Draws the code of the family id, with the picture (when one loaded) in the middle. */
    public static final class QrCodeTask extends AsyncTask<Void, Void, Bitmap> {
        public final ParentFamilyQRCodeActivity activity;
        public final String content;

        public QrCodeTask(ParentFamilyQRCodeActivity activity, String content) {
            this.activity = activity;
            this.content = content;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            // the highest correction, so that the code still reads under the picture
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix;
            try {
                matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 480, 480, hints);
            } catch (WriterException e) {
                e.printStackTrace();
                return null;
            }
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap code = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            code.setPixels(pixels, 0, width, 0, 0, width, height);
            Bitmap picture = activity.qrCodeBitmap;
            if (picture != null) {
                new Canvas(code).drawBitmap(picture, (width - picture.getWidth()) / 2f,
                        (height - picture.getHeight()) / 2f, null);
            }
            return code;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                activity.qrCodeView.setImageBitmap(bitmap);
            }
        }
    }
}
