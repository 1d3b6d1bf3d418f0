package com.ralnoro.zalvovex.iwawagames.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads a whole text file or stream as UTF-8; null when it cannot be read. */
public final class FileHelper {
    private FileHelper() {
    }

    public static String readFileToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readFileToString(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFileToString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
