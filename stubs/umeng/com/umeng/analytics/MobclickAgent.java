// Stand-in for Umeng analytics' MobclickAgent (a vendor analytics service, not used here): records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
