/*
 * Keeps one process-wide callbacks object. Once register is called with an activity, it gets every
 * lifecycle event of that activity's application and writes a debug log line for each one except
 * save-instance-state. register compares the application with the one it last recorded, so
 * repeated calls from the same application add the callbacks only once.
 */
package app.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import timber.log.Timber;

/**
 * Follows the lifecycle of the app's activities once the SDK is created, and logs it.
 */
public class LifecycleHook implements Application.ActivityLifecycleCallbacks {
    public static LifecycleHook instance;

    /**
     * The application the callbacks are registered with, so a second onCreate does not register
     * them twice.
     */
    public Application application = null;

    /**
     * Creates the single instance on the first call and checks again under the class lock, so two
     * threads racing here build only one.
     */
    public static LifecycleHook getInstance() {
        if (instance == null) {
            synchronized (LifecycleHook.class) {
                if (instance == null) {
                    instance = new LifecycleHook();
                }
            }
        }
        return instance;
    }

    /**
     * A first call always registers, since application starts null; after that, only a different
     * application is registered.
     */
    public void register(Activity activity) {
        Application app = activity.getApplication();
        if (app != application) {
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // getLocalClassName gives the activity's class name relative to the app package, and the
        // same form is used by every log line here.
        Timber.d("%s created", activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Timber.d("%s started", activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Timber.d("%s resumed", activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Timber.d("%s paused", activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Timber.d("%s stopped", activity.getLocalClassName());
    }

    /**
     * Left empty, so saving state is not logged.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Timber.d("%s destroyed", activity.getLocalClassName());
    }
}
