package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.gallery.GalleryActivity;
import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;
import com.ralnoro.iwawahome2.enums.MediaPathType;

import app.util2.AppUtils;

/**
 * Item click listener for GalleryActivity: returns the selected item when picking,
 * otherwise opens it in GalleryHorizontalActivity.
 */
public final class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    public final GalleryActivity activity;

    public GalleryItemClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rapid repeated taps are dropped, so one tap cannot open the viewer or return a result
        // twice.
        if (AppUtils.isDoubleClick()) {
            return;
        }
        // With requestSource 1012, the tap sends back the chosen URI under gallery_select as
        // RESULT_OK and finishes. Nothing is opened. The progress bar covers the content
        // until the activity closes.
        if (activity.requestSource == 1012) {
            activity.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            activity.contentView.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.putExtra("gallery_select", activity.galleryInfos.get(position).getUri());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return;
        }

        Intent intent = new Intent(activity, GalleryHorizontalActivity.class);
        // An existing GalleryHorizontalActivity in the task is brought forward and the activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType(activity.folderPath);
        intent.putExtra("extra.media_type", activity.mediaType);
        intent.putExtra(MediaPathType.RECURSION.toString(), activity.pathType);
        intent.putExtra("gallery_select", activity.galleryInfos.get(position).getUri());
        intent.putExtra("is_video", activity.isVideo);
        intent.putExtra("grallery_show_delete", false);
        // The position indexes this activity's galleryInfos.
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }
}
