// Stand-in for ARouter's API (com.alibaba:arouter-api; its routes come from an annotation processor and a scan
// of the installed APK, neither of which works on this host). Routes here come from the app itself: the
// Activities declared in the manifest, each read for its @Route path (from the class file, see
// ClassFileAnnotations). navigation() opens the Activity routed at the postcard's path with its extras, from
// the Application given to init; a path with no Activity is logged and nothing opens. inject() fills a
// target's @Autowired fields from its Intent extras (Activity) or arguments (Fragment), by the annotation's
// name or else the field's name.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.alibaba.android.arouter.facade.Postcard;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final String ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;";
    private static final String AUTOWIRED = "Lcom/alibaba/android/arouter/facade/annotation/Autowired;";
    private static final ARouter INSTANCE = new ARouter();

    private static volatile Application application;
    private Map<String, String> routes;
    /** Class name to its annotations (null when it has no class file), read once each. */
    private static final Map<String, ClassFileAnnotations> read = new HashMap<>();

    private ARouter() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static ARouter getInstance() {
        if (application == null) {
            throw new IllegalStateException("ARouter::Init::Invoke init(context) first!");
        }
        return INSTANCE;
    }

    public Postcard build(String path) {
        if (path == null || !path.startsWith("/")) {
            throw new IllegalArgumentException("ARouter::Parameter is invalid! path = " + path);
        }
        return new Postcard(path);
    }

    /** Opens the routed Activity; returns null, as for every Activity route. */
    public Object navigation(Postcard postcard) {
        String activity = routes().get(postcard.getPath());
        if (activity == null) {
            Log.w(TAG, "There's no route matched! Path = [" + postcard.getPath() + "]");
            return null;
        }
        Context context = application;
        Intent intent = new Intent().setClassName(context, activity).putExtras(postcard.getExtras())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            context.startActivity(intent);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
        }
        return null;
    }

    public void inject(Object target) {
        Bundle values = null;
        if (target instanceof Activity) {
            values = ((Activity) target).getIntent().getExtras();
        } else if (target instanceof android.support.v4.app.Fragment) {
            values = ((android.support.v4.app.Fragment) target).getArguments();
        }
        if (values == null) {
            return;
        }
        for (Class<?> type = target.getClass(); type != null && type.getName().startsWith(application.getPackageName());
             type = type.getSuperclass()) {
            ClassFileAnnotations annotations = readAnnotations(type.getName());
            if (annotations == null) {
                continue;
            }
            for (Map.Entry<String, Map<String, Map<String, String>>> field : annotations.onFields.entrySet()) {
                Map<String, String> autowired = field.getValue().get(AUTOWIRED);
                if (autowired == null) {
                    continue;
                }
                String key = autowired.containsKey("name") && !autowired.get("name").isEmpty()
                        ? autowired.get("name") : field.getKey();
                if (values.containsKey(key)) {
                    setField(target, type, field.getKey(), values.get(key));
                }
            }
        }
    }

    private static void setField(Object target, Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            Log.w(TAG, "Autowired field " + type.getName() + "." + name + " not set from " + value, e);
        }
    }

    /** Path to Activity class name, from the manifest's Activities and their @Route paths; read once. */
    private synchronized Map<String, String> routes() {
        if (routes == null) {
            Map<String, String> found = new HashMap<>();
            try {
                ActivityInfo[] activities = application.getPackageManager()
                        .getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                for (ActivityInfo activity : activities == null ? new ActivityInfo[0] : activities) {
                    ClassFileAnnotations annotations = readAnnotations(activity.name);
                    Map<String, String> route = annotations == null ? null : annotations.onClass.get(ROUTE);
                    if (route != null && route.get("path") != null) {
                        found.put(route.get("path"), activity.name);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "no package info for " + application.getPackageName(), e);
            }
            routes = found;
        }
        return routes;
    }

    private static ClassFileAnnotations readAnnotations(String className) {
        synchronized (read) {
            if (!read.containsKey(className)) {
                try {
                    read.put(className, ClassFileAnnotations.read(ARouter.class.getClassLoader(), className));
                } catch (IOException e) {
                    Log.w(TAG, "class file of " + className + " unreadable", e);
                    read.put(className, null);
                }
            }
            return read.get(className);
        }
    }
}
