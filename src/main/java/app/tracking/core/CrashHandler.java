/*
 * Becomes the process's default uncaught-exception handler and records the crashing thread and
 * throwable in fields. It then forwards both to the handler that was the default before it.
 * install creates the single instance only when given an Activity; any other context is stored but
 * installs nothing.
 */
package app.tracking.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {

	public final UncaughtExceptionHandler defaultHandler;

	public static CrashHandler instance = null;

	public static Context appContext;

	public Throwable crashCause;

	public Thread crashThread;

	public void uncaughtException(Thread thread, Throwable ex) {
		crashThread = thread;
		crashCause = ex;

		if (defaultHandler != null) {
			defaultHandler.uncaughtException(crashThread, crashCause);
		}
	}

	public static void install(Context context) {

		appContext = context;

		if (instance == null) {
			if (appContext instanceof Activity) {
				Activity activity = (Activity) appContext;
				instance = new CrashHandler(activity.getApplication());
			}

		}
	}

	public CrashHandler(Application app) {

		// Saved before replacing, so uncaughtException can chain to it; it is null when no default
		// was set.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
}
