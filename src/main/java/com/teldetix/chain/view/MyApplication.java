/*
 * onCreate stores the Application in a static field, and getInstance returns that field. Screens
 * register themselves with addActivity. exit() finishes each registered activity in the order it
 * was added and then empties the list, which is the only place entries are removed.
 */
package com.teldetix.chain.view;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/** The Application: keeps the open screens so that exit() can finish them all. */
public class MyApplication extends Application {

    private static MyApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
