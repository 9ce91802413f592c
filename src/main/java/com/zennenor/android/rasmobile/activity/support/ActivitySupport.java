/*
 * Keeps a static list of live activities by registering lifecycle callbacks on the application,
 * adding activities when created and removing them when destroyed. init must run before isAlive
 * can see anything. Every access to the list, from the static methods or from the callbacks, is
 * synchronized on the class.
 */
package com.zennenor.android.rasmobile.activity.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities from creation to destruction, so that others can ask which are
 * alive.
 */
public class ActivitySupport {
    private static final List<Activity> alive = new ArrayList<Activity>();
    private static Application application = null;

    public static synchronized void init(Context context) {
        // Calling init again with the same application does nothing, so the callbacks are
        // registered once; a different application clears the list and registers anew.
        if (application == context.getApplicationContext()) {
            return;
        }
        application = (Application) context.getApplicationContext();
        alive.clear();
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // The callbacks lock the class itself, the same monitor the synchronized
                        // static methods hold, so isAlive never iterates while the list changes.
                        synchronized (ActivitySupport.class) {
                            alive.add(activity);
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        synchronized (ActivitySupport.class) {
                            alive.remove(activity);
                        }
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }
                });
    }

    public static synchronized boolean isAlive(Class<?> cls) {
        for (Activity activity : alive) {
            // An activity counts only if it is an instance of cls, subclasses included, and is not
            // finishing; a null cls always gives false.
            if (cls != null && cls.isInstance(activity) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
