// Stand-in for AndroidUtilCode (com.blankj.utilcode), whose android.support build no registry serves:
// starts and finishes activities, from the top activity when no Activity is given.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static void startActivity(Class<? extends Activity> clz) {
        Context context = context();
        startActivity(context, new Intent(context, clz));
    }

    public static void startActivity(Intent intent) {
        startActivity(context(), intent);
    }

    public static void startActivity(Bundle extras, Class<? extends Activity> clz) {
        Context context = context();
        Intent intent = new Intent(context, clz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(context, intent);
    }

    public static void startActivity(Activity activity, Class<? extends Activity> clz) {
        startActivity(activity, new Intent(activity, clz));
    }

    public static void startActivity(Activity activity, Intent intent) {
        startActivity((Context) activity, intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<? extends Activity> clz, int requestCode) {
        activity.startActivityForResult(new Intent(activity, clz), requestCode);
    }

    /** Finishes every tracked activity that is not of the given class. */
    public static void finishOtherActivities(Class<? extends Activity> clz) {
        for (Activity activity : Utils.getActivities()) {
            if (!activity.getClass().equals(clz)) {
                activity.finish();
            }
        }
    }

    private static Context context() {
        Activity top = Utils.getTopActivity();
        return top != null ? top : Utils.getApp();
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
