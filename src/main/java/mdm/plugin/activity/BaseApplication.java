/*
 * Keeps the running Application in a static field so code without a Context can reach it.
 */
package mdm.plugin.activity;

import android.app.Application;

/**
 * Base for the application class: keeps the running instance for code without a Context.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
