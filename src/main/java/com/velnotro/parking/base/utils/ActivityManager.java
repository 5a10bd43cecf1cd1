/*
 * Keeps the app's open activities in a list used as a stack whose last entry is the current one,
 * with synchronized access to it.
 */
package com.velnotro.parking.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the app's open activities; the last one added is the current one.
 */
public class ActivityManager {

    private static final ActivityManager manager = new ActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getManager() {
        return manager;
    }

    public synchronized Activity getCurrentActivity() {
        // Gives null when nothing is tracked.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized void addActivity(Activity activity) {
        // Removing first moves an activity that is already present to the top instead of listing
        // it twice.
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void closeAllActivity() {
        closeAllActivity(null);
    }

    /**
     * Finishes every activity except those of class keep (null keeps none).
     */
    public synchronized void closeAllActivity(Class<?> keep) {
        // Iterates over a copy so entries can be removed during the loop. The class match is
        // exact, so subclasses of keep are finished too.
        for (Activity activity : new ArrayList<>(activities)) {
            if (keep == null || activity.getClass() != keep) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    public synchronized void CloseActivity(Class<?> clazz) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Finishes and drops every tracked activity of exactly this class.
            if (activity.getClass() == clazz) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }
}
