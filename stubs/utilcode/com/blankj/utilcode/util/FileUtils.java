// Stand-in for AndroidUtilCode (com.blankj.utilcode), whose android.support build no registry serves:
// file checks by path.
package com.blankj.utilcode.util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** The file for the path, or null for a blank path. */
    public static File getFileByPath(String filePath) {
        return StringUtils.isTrimEmpty(filePath) ? null : new File(filePath);
    }

    public static boolean isFileExists(String filePath) {
        File file = getFileByPath(filePath);
        return file != null && file.exists();
    }

    /** True when the folder exists afterwards (made with its parents if missing). */
    public static boolean createOrExistsDir(String dirPath) {
        File dir = getFileByPath(dirPath);
        if (dir == null) {
            return false;
        }
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }
}
