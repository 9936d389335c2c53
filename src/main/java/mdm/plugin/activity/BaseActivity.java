/*
 * Base activity that, on creation, sets the log debug flag from whether the installed package is
 * debuggable, registers itself with the shared ActivityTask stack and measures the screen through
 * Screen.init; on destruction it removes itself from that stack. Subclasses also get helpers to
 * inflate layouts and to toggle fullscreen or the action bar.
 */
package mdm.plugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import mdm.plugin.hardware.Screen;
import mdm.plugin.util.common.ActivityTask;
import mdm.plugin.util.common.LogUtil;

public abstract class BaseActivity extends Activity {

	/** 构造加载界面View对象但不显示，通过makeView来设置resId获取相应的View对象: */
	protected View makeView(int resId) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// With a null parent, the root view's layout_ attributes are not applied until the view is
		// added to a parent.
		return layoutInflater.inflate(resId, null);
	}

	public BaseActivity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断当前apk是否为debug apk
		LogUtil.setIsDebug(isApkDebuggable(this));

		// Paired with popActivity in onDestroy, so each created instance stays on the stack until
		// it is destroyed.
		ActivityTask.getInstance().pushActivity(this);
		Screen.init(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTask.getInstance().popActivity(this);

	}

	/**
	 * 判断当前的APK是不是debug包
	 * 
	 * @param
	 * @return boolean 返回类型 true: debug false:release
	 */
	private boolean isApkDebuggable(Context context) {
		boolean result = false;
		try {
			ApplicationInfo info = context.getApplicationInfo();
			result = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e) {
		}
		// Stays false if reading the application info throws, so the log debug flag is then set to
		// false.
		return result;
	}

	/**
	 * 显示、隐藏顶部状态栏
	 * 
	 * @param Boolean
	 *            isShow 是否显示
	 * @return void 返回类型
	 */
	protected final void showNotificationBar(boolean isShow) {
		if (isShow) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * 显示、隐藏顶部ActionBar
	 * 
	 * @param Boolean
	 *            isShow 是否显示
	 * @return void 返回类型
	 */
	protected final void showActionBar(boolean isShow) {
		if (isShow) {
			// requestWindowFeature must be called before any content is set, or Android throws.
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

}
