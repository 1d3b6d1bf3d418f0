package com.ralnoro.iwawahome2.ui;

import com.ralnoro.iwawahome2.beans.MediaBucket;

/** Row events of the older media management list: a row tapped open or shut, a folder's preview asked for. */
public interface MediaEditListener {
    void onItemSelected(int position);

    void onBucketOpened(MediaBucket bucket);
}
