package app.config.xml;

import app.data.HomeDataStore;

import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.MediaPathType;

import java.io.File;
import java.util.ArrayList;

/**
 * Gives a kid one public album folder (photo, video, music or story) of the default storage
 * root: the folder is made if missing, stored as a media bucket with its subfolders, and enabled
 * for the kid.
 */
public final class KidContentCopier {

    public static void doCopy(HomeDataStore data, String kidId, String folder) {
        try {
            File dir = AlbumPaths.getFolder(AlbumPaths.ROOT, folder);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            String path = dir.getAbsolutePath() + File.separator;
            ArrayList<MediaBucket> buckets = new ArrayList<MediaBucket>();
            buckets.add(new MediaBucket(null, String.valueOf(FileUtils.getBucketId(path)), folder, folder, path,
                    MediaPathType.RECURSION.toString(), 0));
            ArrayList ids = data.insertMediaBuckets(buckets);
            if (ids != null && ids.size() > 0) {
                data.insertKidMediaList(kidId, ids, AccessStatus.ENABLE.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
