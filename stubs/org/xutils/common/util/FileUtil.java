// Stand-in for xUtils3's FileUtil: copies a file, making the target's folder.
package org.xutils.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtil {
    private FileUtil() {
    }

    public static boolean copy(String fromPath, String toPath) {
        File to = new File(toPath);
        to.getParentFile().mkdirs();
        try {
            Files.copy(new File(fromPath).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
