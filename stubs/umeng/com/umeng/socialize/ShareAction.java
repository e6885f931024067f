// Stand-in for Umeng share's ShareAction (not served here). A share goes through the platform's own app, and
// this build has no link to WeChat or QQ (neither is installed on this host): share() reports onStart, then
// onError with the reason, without using the network; nothing is shared.
package com.umeng.socialize;

import android.app.Activity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (platform == null || web == null) {
            throw new IllegalStateException("share needs a platform and a page");
        }
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, UMShareAPI.refusal(activity, platform));
        }
    }
}
