/*
 * Keeps one process-wide stack of activities behind a lazily created, synchronized singleton.
 * addActivity appends and allows duplicates; removeActivity drops the first matching entry or does
 * nothing.
 */
package com.caltario.baselibrary.base;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }
}
