// Stand-in for ARouter's Postcard (arouter-api; see launcher/ARouter.java): a route path and the extras to open
// it with.
package com.alibaba.android.arouter.facade;

import android.os.Bundle;
import com.alibaba.android.arouter.launcher.ARouter;
import java.io.Serializable;

public final class Postcard {
    private final String path;
    private final Bundle extras = new Bundle();

    public Postcard(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Postcard withSerializable(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    /** Opens the Activity routed at the path; see ARouter.navigation. */
    public Object navigation() {
        return ARouter.getInstance().navigation(this);
    }
}
