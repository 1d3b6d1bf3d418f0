/*
 * Fetches an image over HTTP, re-encodes it as a PNG named after the URL's host under the app's
 * files/image/favicon/ directory, and returns that path, or null on any failure. buildFaviconPath
 * supplies the file name, and listCachedFavicons returns the paths of all files saved in that
 * directory.
 */
package app.config.xml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class FaviconUtils {
	
	public static String downloadFavicon(Context context, String url) {
	    if (url == null) {
	        return null;
	    }
	
	    HttpURLConnection conn = null;
	    InputStream is = null;
	    BufferedOutputStream bos = null;
	    try {
	        URL favIconUrl = new URL(url);
	        conn = (HttpURLConnection) favIconUrl.openConnection();
	        // Only the connect step is limited, to 3000 ms; no read timeout is set. getInputStream
	        // is called before the status check, and HttpURLConnection throws there for error
	        // statuses, which the catch turns into null.
	        conn.setConnectTimeout(3000);
	        conn.setRequestMethod("GET");
	        is = conn.getInputStream();
	        String path;
	
	        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	
	            Bitmap image = BitmapFactory.decodeStream(is);
	
	            if (image != null) {
	                // The file name depends only on the host, so images fetched from different
	                // URLs on one domain overwrite each other.
	                path = buildFaviconPath(context, url);
	                File favoriteFile = new File(path);
		            bos = new BufferedOutputStream(new FileOutputStream(favoriteFile));
		            image.compress(Bitmap.CompressFormat.PNG, 80, bos);
		            bos.flush();
		            bos.close();
	                return path;
	            }
	        }
	
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    } finally {
	        closeQuietly(bos);
	        closeQuietly(is);
	        if (conn != null) {
	            conn.disconnect();
	        }
	    }
	
	    return null;
	}

	private static void closeQuietly(Closeable c) {
	    if (c == null) {
	        return;
	    }
	    try {
	        c.close();
	    } catch (IOException ignored) {
	    }
	}

	public static ArrayList listCachedFavicons(HomeBaseActivity2 activity){
		ArrayList favIconEntries;
		// Creates the directory if it is missing, then returns the full path of each entry, for
		// example dirPath + "example.com.png", in the order File.list gives.
		String dirPath = activity.getFilesDir().toString() + "/image/favicon/";
		File f = new File(dirPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		String[] fileNames = f.list();

		favIconEntries = new ArrayList();
		for (int i = 0; i < fileNames.length; i++) {
			// /data/data/.../files/image/favicon/domain.png
			favIconEntries.add(new StringBuilder(dirPath).append(fileNames[i]).toString());
		}
		return favIconEntries;
	}
	
    public static String buildFaviconPath(Context context, String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String domain;
        try {
            URL u = new URL(url);
            domain = u.getHost();
            // remove www for domain
            if (domain.length() > 3 && domain.substring(0, 4).equalsIgnoreCase("www.")) {
                domain = domain.substring(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String dirPath = context.getFilesDir().toString() + "/image/favicon/";

        return dirPath + domain + ".png";
    }
}
