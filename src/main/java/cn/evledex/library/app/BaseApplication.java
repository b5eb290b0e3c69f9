/*
 * Stores the application context in a static field at startup, so library code can reach it
 * without a Context argument; the field is null before onCreate runs.
 */
package cn.evledex.library.app;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the library code; CalendarSDK.init sets CONTEXT.
 */
public class BaseApplication extends Application {

	public static Context CONTEXT;

	@Override
	public void onCreate() {
		super.onCreate();
		CONTEXT = getApplicationContext();
	}
}
