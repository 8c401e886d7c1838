/*
 * A single process-wide list of weak references to the activities that register themselves, used
 * to finish one class of activity or all of them. The methods that change the list are
 * synchronized, and entries that are cleared or already finishing are dropped as the list is
 * walked.
 */
package com.caltario.medicalwasteapp.Utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the open activities (weakly held), to finish some or all of them.
 */
public class FinishActivityManager {
    private static final FinishActivityManager manager = new FinishActivityManager();
    /**
     * Weak references do not keep closed activities in memory, and cleared entries are removed by
     * finishActivity.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private FinishActivityManager() {
    }

    public static FinishActivityManager getManager() {
        return manager;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /** Finishes every open activity of the given class. */
    public synchronized void finishActivity(Class<?> cls) {
        // The loop walks backwards so remove(i) does not shift entries that have not been checked
        // yet. The class must match exactly, so subclasses are not finished.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity == null || activity.isFinishing()) {
                activities.remove(i);
            } else if (activity.getClass() == cls) {
                activities.remove(i);
                activity.finish();
            }
        }
    }

    public synchronized void finishAllActivity() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied after finishing, so activities created later must call addActivity
        // again to be tracked.
        activities.clear();
    }

    /** Leaves the app by closing every screen. */
    public void exitApp() {
        finishAllActivity();
    }
}
