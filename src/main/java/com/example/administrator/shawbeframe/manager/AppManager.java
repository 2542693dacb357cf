/*
 * A process-wide record of open activities, kept in creation order. Callers add and remove entries
 * around each activity's lifetime. currentActivity reads the newest entry, and exitApp empties the
 * stack from the top.
 */
package com.example.administrator.shawbeframe.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities: ModuleActivity adds itself when created and removes itself when
 * destroyed, so the top is the current screen.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    /**
     * Stack extends Vector, so each call is synchronized. remove drops only the first matching
     * entry, so an activity added twice stays listed once.
     */
    private final Stack<Activity> activities = new Stack<>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The activity on top of the stack, or null when none is open.
     */
    public Activity currentActivity() {
        // lastElement is the most recently added entry that has not been removed.
        return activities.isEmpty() ? null : activities.lastElement();
    }

    /**
     * Finishes every open activity, which closes the app.
     */
    public void exitApp() {
        while (!activities.isEmpty()) activities.pop().finish();
    }
}
