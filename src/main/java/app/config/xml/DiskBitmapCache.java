/*
 * Keeps bitmaps as JPEG files at quality 70 in one directory, keyed by URL, and evicts the least
 * recently used files when an entry-count or byte limit is passed. putBitmap writes the file,
 * records it in an access-ordered map and then calls trimToLimits, all while holding the map's
 * lock. entryCount and currentSize track the map size and the total file bytes alongside the map.
 */
package app.config.xml;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DiskBitmapCache {
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    /**
     * Maximum number of files to keep in the cache
     */
    private static final int MAX_ENTRY_COUNT = 64;
    public final Map<String, String> entries;
    public int entryCount = 0;
    /**
     * Running sum of cached file lengths in bytes, held as an int.
     */
    public int currentSize = 0;

    /**
     * Max cache size
     */
    public long maxSize = 1024 * 1024 * 5;
    /**
     * Default quality image
     */
    private static final int DEFAULT_COMPRESS_QUALITY = 70;
    public final int quality = DEFAULT_COMPRESS_QUALITY;
    /**
     * Default buffer size
     */
    private static final int DEFAULT_BUFFER_SIZE = 4096;
    /**
     * Cache dir
     */
    public final File directory;
    /**
     * Compressformat: jpeg, png...
     */
    public final Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;

    /**
     * Initialisation cache
     *
     * @param storeLocation  local path for storing images
     */
    public DiskBitmapCache(File storeLocation) {
        // With accessOrder true, every get or put moves the key to the end, so trimToLimits evicts
        // from the front. The wrapper synchronizes single calls, and putBitmap also locks the map
        // across its whole sequence.
        entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(32,0.75f, true));
        directory = storeLocation;
        // Replaces the 5 MiB field default, so the byte limit is 20 * 1024 * 1024 = 20,971,520.
        maxSize = 1024 * 1024 * 20;
    }

    /**
     * Put file into cache
     *
     * @param bitmap   put bitmap into cache
     * @param url 	   cache key
     */
    public void putBitmap(Bitmap bitmap, String url) {
    	synchronized (entries) {
    		if (entries.get(url) != null) return;
        	
        	String path = null;
            try {
                path = buildCacheFilePath(directory, url);
                // Only a successful compress records the entry and adds its file length. An
                // IOException leaves the map and counters unchanged and is ignored.
                if (writeBitmap(bitmap, path)) {
                    entries.put(url, path);
                    entryCount = entries.size();
                    currentSize += new File(path).length();
                    trimToLimits();
                }
            } catch (IOException e) {
            }
		}
    }
    
    /**
     * Returns the result of compress. try-with-resources closes the stream, and a
     * FileNotFoundException for an unwritable path reaches the caller.
     */
    public boolean writeBitmap(Bitmap bitmap, String path) throws IOException, FileNotFoundException {
        boolean savedSuccessfully = false;
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path),
				DEFAULT_BUFFER_SIZE)) {
			savedSuccessfully = bitmap.compress(compressFormat, quality, out);
		}
		return savedSuccessfully;
	}

    /**
     * Find to which cache file key belongs
     *
     * @param cacheDir  path
     * @param key cache key
     * @return String path for cache file
     */
    public static String buildCacheFilePath(File cacheDir, String key) {
        try {
        	key = key.replace("*", "");
            return cacheDir.getAbsolutePath() + File.separator + "cache_" + URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public void trimToLimits() {
        int tryCount = 0;
        // Removes at most four front entries per call, so a single put can leave the cache above
        // 64 entries or maxSize. Each removal reads the file length before deleting the file, then
        // subtracts that length.
        while (tryCount < 4 && (entryCount > MAX_ENTRY_COUNT
                || currentSize > maxSize)) {
            Map.Entry<String, String> toRemove = entries.entrySet().iterator().next();
            File file = new File(toRemove.getValue());
            long fileLength = file.length();
            entries.remove(toRemove.getKey());
            file.delete();
            entryCount = entries.size();
            currentSize -= fileLength;
            tryCount++;
        }
    }
}
