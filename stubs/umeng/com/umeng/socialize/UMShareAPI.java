// Stand-in for Umeng share's UMShareAPI (not served here). Sign-in through WeChat or QQ goes through the
// platform's own app, and this build has no link to either: getPlatformInfo always refuses (onStart, then
// onError), saying the platform app is not installed (as on this host) or, if it is, that the link is missing.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    /** The action code reported with a user-info request. */
    static final int ACTION_GET_PROFILE = 2;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(platform, ACTION_GET_PROFILE, refusal(context, platform));
    }

    /** Sign-in and sharing never start another Activity here, so no result is waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Why nothing can go through the platform's app. */
    static Throwable refusal(Context context, SHARE_MEDIA platform) {
        String appPackage = platform == SHARE_MEDIA.QQ ? "com.tencent.mobileqq" : "com.tencent.mm";
        try {
            context.getPackageManager().getPackageInfo(appPackage, 0);
            return new IllegalStateException("this build has no link to the " + platform + " app");
        } catch (PackageManager.NameNotFoundException e) {
            return new IllegalStateException(platform + " app is not installed");
        }
    }
}
