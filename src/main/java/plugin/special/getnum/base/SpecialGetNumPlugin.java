/*
 * Exposes one JavaScript-callable method that starts a PhoneNumberTask with the page's app key and
 * ID. The task reports back through the shared handler, which forwards the message text to the
 * page's cbgetNum callback on the tmbSpecialGetNum object.
 */
package plugin.special.getnum.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.dalretra.mdm.util.JSUtil;
import com.nornezo.phonenumber.PhoneNumberTask;

import mdm.plugin.base.BasePlugin;

/**
 * 获取本机号码
 */
public class SpecialGetNumPlugin extends BasePlugin {
	/** javascript 驱动类 */
	public static final String JS_OBJ = "tmbSpecialGetNum";
	/** javascript 获取本机号码的回调函数 */
	public static final String CB_RESULT = "cbgetNum";

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the plugin, and
	 * handleMessage runs on that thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only messages with what == 1 reach the page; any other code is dropped without a
			// callback.
			if (msg.what == 1) {
				String val = msg.obj.toString();
				JSUtil.loadJS(JS_OBJ, CB_RESULT, val);
			}
		}
	};

	@Override
	public void initContext(Context context) {
		super.initContext(context);
	}


	@JavascriptInterface
	public void getPhoneNum(String appKey, String appID){
		PhoneNumberTask task = new PhoneNumberTask(handler, appID, appKey);
		task.execute();
	}
}
