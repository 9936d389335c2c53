/*
 * Base class for web plugins in which lifecycle and WebView callbacks are empty hooks for
 * subclasses to override. The context and WebView are kept in static fields, so the static getters
 * serve every plugin. Any constructor taking a context, initContext or initWebView overwrites that
 * shared state, and the most recent call wins. initContext stores the context before calling init,
 * so the hook already sees getContext return it. Result codes and flags are exposed as int and
 * string constants marked with runtime-retained annotations.
 */
package mdm.plugin.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BasePlugin {

	/**
	 * Runtime retention lets these marker annotations be read by reflection on the constant
	 * fields.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface DataInt {
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface DataBoolean {
	}

	/** 操作成功(1) ： 统一处理OpCode。 */
	@DataInt
	public static final int OPCODE_SUCCESS = 1;
	/** 操作失败(0)： 统一处理OpCode。 */
	@DataInt
	public static final int OPCODE_FAILURE = 0;

	/**
	 * 返回值为1，代表真
	 */
	@DataBoolean
	public static final String DATA_TRUE = "1";
	
	/**
	 * 返回值为0，代表假
	 */
	@DataBoolean
	public static final String DATA_FALSE = "0";

	/**
	 * Unlike DATA_TRUE and DATA_FALSE, success is "0" and failure is "1", so values from the two
	 * string families cannot be swapped.
	 */
	public static final String DATA_SUCCESS = "0";

	public static final String DATA_FAILURE = "1";
	
	public static final int DATATYPE_TEXT = 0;
	public static final int DATATYPE_JSON = 1;
	public static final int DATATYPE_INT = 2;

	/** 当前WebView对象 */
	private static WebView mCurrWebView;
	/** 当前活动上下文 */
	private static Context mContext;

	public BasePlugin() {
	}

	public BasePlugin(Context context) {
		this.mContext = context;
	}

	public BasePlugin(Context context, WebView currWebView) {
		this.mContext = context;
		this.mCurrWebView = currWebView;
	}

	public static final WebView getWebView() {
		return mCurrWebView;
	}

	public void initWebView(WebView webView) {
		this.mCurrWebView = webView;
	}

	public static final Context getContext() {
		return mContext;
	}

	public void initContext(Context context) {
		this.mContext = context;
		init(context);
	}

	public void init(Context context) {

	}

	public void onPageStarted(WebView view, String currUrl, String url,
			Bitmap favicon, boolean isForward, boolean isOpenWindow) {
	}

	public void onPageFinished(WebView view, String url, int animInID,
			int animOutID, int animDuration, boolean isForward,
			boolean isOpenWindow, boolean isIndex) {

	}

	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {

	}
	
	public void onCreate(Context context,Bundle savedInstanceState){
		
	};
	public void onStart(Context context){
		
	}
	public void onResume(Context context){
		
	};
	public void onPause(Context context){
		
	};
	public void onStop(Context context){
		
	}
	public void onDestroy(Context context){
		
	}
	
	@Deprecated
	public Dialog onCreateDialog(int id){
		// The default returns null, meaning no dialog is created for any id.
		return null;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}

	public void onAppCreate(Context context) {
		
	}

	public void onAppTerminate(Context context) {
		
	}

	public void onScreenSwitched(boolean isLandScape){
		
	}
}
