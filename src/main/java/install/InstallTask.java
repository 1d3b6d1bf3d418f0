package install;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Installs a game package (a zip): unpacks it into cacheDir, then puts that folder in place of appDir, and deletes
 * the package when deleteSrc is set. The listener hears the progress (0 to 100) and the outcome on the main thread.
 */
public class InstallTask extends Thread {
    public interface InstallListener {
        void onProgress(int progress);

        void onCompleted();

        void onFailed();
    }

    private final File src;
    private final File appDir;
    private final File cacheDir;
    private final boolean deleteSrc;
    private final InstallListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public InstallTask(File src, File appDir, File cacheDir, boolean deleteSrc, InstallListener listener) {
        this.src = src;
        this.appDir = appDir;
        this.cacheDir = cacheDir;
        this.deleteSrc = deleteSrc;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean done = false;
        try {
            delete(cacheDir);
            unzip();
            delete(appDir);
            appDir.getParentFile().mkdirs();
            done = cacheDir.renameTo(appDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        delete(cacheDir);
        if (deleteSrc) {
            src.delete();
        }
        if (!isInterrupted()) {
            final boolean completed = done;
            main.post(() -> {
                if (completed) listener.onCompleted();
                else listener.onFailed();
            });
        }
    }

    private void unzip() throws IOException {
        try (ZipFile zip = new ZipFile(src)) {
            String root = cacheDir.getCanonicalPath() + File.separator;
            int count = 0;
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File out = new File(cacheDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) throw new IOException("entry outside the folder: " + entry);
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                        in.transferTo(os);
                    }
                }
                final int progress = ++count * 100 / zip.size();
                main.post(() -> listener.onProgress(progress));
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }
}
