package com.ralnoro.zalvovex.iwawagames.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip (a file or a stream) into a folder; an entry that would land outside the folder is refused. */
public class Unzipper {
    private final String zipPath;
    private final InputStream stream;
    private final String dest;

    public Unzipper(String zipPath, String dest) {
        this.zipPath = zipPath;
        this.stream = null;
        this.dest = dest;
    }

    public Unzipper(InputStream stream, String dest) {
        this.zipPath = null;
        this.stream = stream;
        this.dest = dest;
    }

    public void unzip() throws IOException {
        InputStream in = stream != null ? stream : new FileInputStream(zipPath);
        File root = new File(dest).getCanonicalFile();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
