// Stand-in for AndroidUtilCode (com.blankj.utilcode), whose android.support build no registry serves:
// the application's default SharedPreferences behind a small typed API.
package com.blankj.utilcode.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;

public final class SPUtils {
    private static SPUtils sInstance;
    private final Application app;
    private final SharedPreferences sp;

    private SPUtils(Application app) {
        this.app = app;
        this.sp = app.getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance() {
        Application app = Utils.getApp();
        if (sInstance == null || sInstance.app != app) {
            sInstance = new SPUtils(app);
        }
        return sInstance;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, Set<String> value) {
        sp.edit().putStringSet(key, value).apply();
    }

    /** The saved string, or "" when the key was never saved. */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    /** The saved int, or -1 when the key was never saved. */
    public int getInt(String key) {
        return sp.getInt(key, -1);
    }

    /** The saved set, or an empty set when the key was never saved. */
    public Set<String> getStringSet(String key) {
        return sp.getStringSet(key, Collections.<String>emptySet());
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
