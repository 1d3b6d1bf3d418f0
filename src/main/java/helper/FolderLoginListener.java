package helper;

import android.content.Context;
import android.content.Intent;

import com.ralnoro.iwawahome2.apps.music.FolderSelectActivity;
import com.ralnoro.iwawahome2.apps.music.MusicAddActivity;
import com.ralnoro.iwawahome2.ui.NumberLoginLayout;

/**
 * Number login callback for the music FolderSelectActivity: once the parent has logged in, "add"
 * opens MusicAddActivity, where the parent picks the music folders.
 */
public final class FolderLoginListener implements NumberLoginLayout.NumberLoginListener {
    public final FolderSelectActivity activity;

    public FolderLoginListener(FolderSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onAddClicked() {
        Context context = this.activity;
        context.startActivity(new Intent(context, MusicAddActivity.class));
    }
}
