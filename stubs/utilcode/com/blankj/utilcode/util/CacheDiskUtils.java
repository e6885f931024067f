// Stand-in for AndroidUtilCode (com.blankj.utilcode), whose android.support build no registry serves:
// a disk cache of serialized values in the application's cache folder.
package com.blankj.utilcode.util;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class CacheDiskUtils {
    private static CacheDiskUtils sInstance;
    private final Application app;
    private final File dir;

    private CacheDiskUtils(Application app) {
        this.app = app;
        this.dir = new File(app.getCacheDir(), "cacheUtils");
    }

    public static synchronized CacheDiskUtils getInstance() {
        Application app = Utils.getApp();
        if (sInstance == null || sInstance.app != app) {
            sInstance = new CacheDiskUtils(app);
        }
        return sInstance;
    }

    private File fileOf(String key) {
        return new File(dir, "cdu_" + Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    /** Writes the value under the key; a null value removes the key. */
    public void put(String key, Serializable value) {
        File file = fileOf(key);
        if (value == null) {
            file.delete();
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (IOException e) {
            file.delete();
        }
    }

    /** Bytes the cache holds on disk. */
    public long getCacheSize() {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    public boolean clear() {
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                ok &= file.delete();
            }
        }
        return ok;
    }
}
