/*
 * Shows a toast on the given Context, passing duration straight to Toast.makeText.
 */
package mdm.plugin.log;

import android.content.Context;
import android.widget.Toast;

/**
 * 调试日志状态提示
 */
public class ToastUtil {

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
