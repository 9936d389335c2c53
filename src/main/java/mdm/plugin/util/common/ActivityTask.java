/*
 * A process-wide singleton holding a stack of live activities, which callers push when an activity
 * starts and remove by identity when it ends.
 */
package mdm.plugin.util.common;

import android.app.Activity;

import java.util.Stack;

/**
 * 保存存活的Activity
 */
public final class ActivityTask {
	private static final ActivityTask INSTANCE = new ActivityTask();
	private final Stack<Activity> activities = new Stack<Activity>();

	private ActivityTask() {
	}

	public static ActivityTask getInstance() {
		return INSTANCE;
	}

	public void pushActivity(Activity activity) {
		activities.push(activity);
	}

	/**
	 * Removes that instance wherever it sits in the stack, not only from the top; an instance that
	 * is not present is ignored.
	 */
	public void popActivity(Activity activity) {
		activities.remove(activity);
	}
}
