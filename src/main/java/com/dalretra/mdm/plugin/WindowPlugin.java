/*
 * Exposes a JavaScript bridge object that lets web pages open and close windows, popovers and
 * sibling views, show alerts and toasts, run animations and bounce views, control the soft
 * keyboard and progress dialogs, and start HTTP requests. Nearly every bridge method first records
 * the call through LogHttpUtlis, then forwards to a TmbWindow or TmbXmlHttpMgr that init creates.
 * init must run before initWebView or any bridge call, because both helpers are built there and
 * initWebView hands the WebView to the TmbWindow. Calls that touch views are posted with
 * ActivityUtil.runOnUIThread, because JavascriptInterface methods are called off the UI thread;
 * the rest call the helper directly on the calling thread. The two progress-dialog fields hold the
 * dialog on screen, so the matching dismiss call can find and cancel it.
 */
package com.dalretra.mdm.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalretra.mdm.platform.TmbWindow;
import com.dalretra.mdm.platform.TmbXmlHttpMgr;
import com.dalretra.mdm.util.JSUtil;
import com.dalretra.mdm.view.CusProgressDialog;
import com.dalretra.mdm.view.CusProgressDialog3D;

import mdm.plugin.activity.BaseActivity;
import mdm.plugin.activity.OrientationManager;
import mdm.plugin.base.BasePlugin;
import mdm.plugin.log.LogHttpUtlis;
import mdm.plugin.util.common.ActivityUtil;
import mdm.plugin.util.common.LogUtil;

public class WindowPlugin extends BasePlugin {

	private static final String TAG = WindowPlugin.class.getSimpleName();
	/**
	 * Callback names used with JS_OBJ when calling back into script; getDecorViewHeight sends its
	 * result through CB_GETDECORVIEWHEIGHT.
	 */
	public static final String CB_ONLOAD = "tmbOnload";
	public static final String CB_STARTLOAD = "tmbStartload";
	public static final String CB_KEY_PRESSED = "onKeyPressed";
	public static final String CB_ONBOUNCE_STATE_CHANGE = "onBounceStateChange";
	public static final String CB_CLOSE = "close";
	public static final String CB_GETDECORVIEWHEIGHT = "cbGetDecorViewHeight";
	public static final String CB_OPEN_HTTP = "cbOpenHttp";
	/**
	 * Object name passed to JSUtil.loadJS and to some log calls; most methods log under the same
	 * literal "tmbWindow".
	 */
	public static final String JS_OBJ = "tmbWindow";

	/**
	 * Handles openHttp requests; null until init runs.
	 */
	private TmbXmlHttpMgr txhm;
	/**
	 * Receives every window, popover, animation and bounce call; null until init runs, so a bridge
	 * call before init throws NullPointerException.
	 */
	private TmbWindow tw;
	/**
	 * Context given to init, later cast to Activity by holdPortraitMode, so it must be an Activity
	 * or that cast throws ClassCastException.
	 */
	private Context mMainActivityCtx;

	@Override
	public void init(Context context) {
		LogUtil.i(TAG, "执行窗口插件初始化方法");
		txhm = new TmbXmlHttpMgr(context);
		tw = new TmbWindow(context);
		mMainActivityCtx = context;
	}

	@Override
	public void initContext(Context context) {
		super.initContext(context);
	}

	@Override
	public void initWebView(WebView webView) {
		super.initWebView(webView);
		// Uses tw, so init must already have run; the WebView given here becomes the current one
		// for TmbWindow.
		tw.setCurrWebView(webView);
	}

	@JavascriptInterface
	public void holdPortraitMode(boolean isHold) {
		// true locks the screen to portrait; false switches back to full sensor rotation.
		if (isHold) {
			OrientationManager.gotoPortrait((Activity) mMainActivityCtx);
		} else {
			OrientationManager.gotoFullSensorMode((Activity) mMainActivityCtx);
		}

	}

	@JavascriptInterface
	public void getDecorViewHeight() {
		LogHttpUtlis.getInstance().Httplog(WindowPlugin.JS_OBJ,
				"getDecorViewHeight");
		// getContext must be a BaseActivity for this cast to succeed.
		View frame = ((BaseActivity) getContext()).getWindow().getDecorView();
		int statusBarHeight;
		Rect rect = new Rect();
		frame.getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame is the space the system takes above the app window,
		// normally the status bar; for a frame from 72 to 1920, 72 is sent.
		statusBarHeight = rect.top;
		// The height reaches script through the callback, not through a return value, so script
		// must handle cbGetDecorViewHeight to read it.
		JSUtil.loadJS(WindowPlugin.JS_OBJ, WindowPlugin.CB_GETDECORVIEWHEIGHT,
				statusBarHeight);

	}

	@JavascriptInterface
	public void openWindow(String inWinName, String inData, String inAniID,
			String outAniID, String animDuration) {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "openWindow", inWinName,
				inData, inAniID, outAniID, animDuration);
		// Zero is the fallback for any value that fails to parse.
		int inID = 0;
		int outID = 0;
		int duration = 0;
		// All three values parse in one try, so the first failure stops the rest; ("3", "x",
		// "300") gives inID 3, outID 0 and duration 0, and the window still opens.
		try {
			inID = Integer.parseInt(inAniID);
			outID = Integer.parseInt(outAniID);
			duration = Integer.parseInt(animDuration);
		} catch (Exception e) {
			LogUtil.e(WindowPlugin.TAG, "参数转换异常", e);
		}
		// Copies into final locals so the Runnable can capture them.
		final int tmpID = inID;
		final int tmpOut = outID;
		final int tmpDuration = duration;

		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.open(inWinName, inData, tmpID, tmpOut, tmpDuration, false);
			}
		});
	}

	@JavascriptInterface
	public void open(String inWndName, String inDataType, String inData,
			String inAniID, String inWidth, String inHeight, String inFlag,
			String animDuration) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "open", inWndName,
				inDataType, inData, inAniID, inWidth, inHeight, inFlag,
				animDuration);
		// Packs the arguments into eight fixed slots in the order the private open reads them
		// back.
		String[] parms = new String[8];
		// 把参数放到字符串当中，再调用open方法进行处理
		parms[0] = inWndName;
		parms[1] = inDataType;
		parms[2] = inData;
		parms[3] = inAniID;
		// Null or empty width, height, flag and duration become "0" so the later parseInt
		// succeeds; the window name, data type, data and animation id are passed through
		// unchanged.
		if (inWidth == null || inWidth.equalsIgnoreCase("")) {
			inWidth = "0";
		}
		parms[4] = inWidth;
		if (inHeight == null || inHeight.equalsIgnoreCase("")) {
			inHeight = "0";
		}
		parms[5] = inHeight;
		if (inFlag == null || inFlag.equalsIgnoreCase("")) {
			inFlag = "0";
		}
		parms[6] = inFlag;
		if (animDuration == null || animDuration.equalsIgnoreCase("")) {
			animDuration = "0";
		}
		parms[7] = animDuration;
		open(parms);
	}

	/**
	 * Turns the packed strings into numbers and opens the window on the UI thread; any failure
	 * ends the call with a log line and no window.
	 */
	private void open(String[] paramList) {
		LogUtil.i(TAG, "---打开窗口1---");
		// A null or wrong-length array stops the open here.
		if (paramList == null || paramList.length != 8) {
			LogUtil.i(TAG, "参数不正确，打开窗口终止");
			return;
		}
		try {
			final String inWndName = paramList[0];
			final String inData = paramList[2];
			// The animation id stays a string and is not parsed.
			final String inAniID = paramList[3];
			// Any non-numeric width, height, flag or duration throws NumberFormatException, which
			// the catch below takes, so nothing opens; a width of "100px" aborts the whole call.
			final int inWidth = Integer.parseInt(paramList[4]);
			final int inHeight = Integer.parseInt(paramList[5]);
			final int inFlag = Integer.parseInt(paramList[6]);
			final int animDuration = Integer.parseInt(paramList[7]);
			ActivityUtil.runOnUIThread(getContext(), new Runnable() {
				@Override
				public void run() {
					tw.open(inWndName, 0, inData, inAniID, inWidth, inHeight,
							inFlag, animDuration);
				}
			});
		} catch (NumberFormatException ne) {
			LogUtil.e(TAG, "打开窗口的时候参数转换数字异常", ne);
		}
	}

	@JavascriptInterface
	public void evaluateScript(String inWindowName, String inType,
			String inScript) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "evaluateScript",
				inWindowName, inType, inScript);
		// Runs on the calling thread without a switch to the UI thread.
		tw.evaluateScript(inWindowName, inType, inScript);
	}

	@JavascriptInterface
	public void openSlibing(final String inType, final String inDataType,
			final String inUrl, final String inData, final int inWidth,
			final int inHeight) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "openSlibing", inType,
				inDataType, inUrl, inData, String.valueOf(inWidth),
				String.valueOf(inHeight));
		// 这个是直接操作控件的，因此需要另外放入线程当中去执行
		LogUtil.i(TAG, "打开三窗口");
		// The sibling view is built and attached on the UI thread because it changes views
		// directly.
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.openSlibing(inType, inDataType, inUrl, inData, inWidth,
						inHeight);
			}
		});
	}

	@JavascriptInterface
	public void showSlibing(final String inType) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "showSlibing", inType);
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.showSlibing(inType);
			}
		});
	}

	@JavascriptInterface
	public void goForward() {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "goForward");
		// Called on the bridge thread, not posted to the UI thread.
		tw.goForward();
	}

	@JavascriptInterface
	public void close(int id) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "close", String.valueOf(id));
		// Runs the same tw.goBack call as goBack on the UI thread; the id is written to the log.
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.goBack();
			}
		});
	}

	@JavascriptInterface
	public void back() {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "back");
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				// back and goBack call two different TmbWindow methods.
				tw.back();
			}
		});
	}

	@JavascriptInterface
	public void goBackTo(final String windowName) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "goBackTo", windowName);
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.goBackTo(windowName);
			}
		});
	}

	@JavascriptInterface
	public void goBack() {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "goBack");
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.goBack();
			}
		});
	}

	@JavascriptInterface
	public void openPopover(final String inPopName, final String inDataType,
			final String url, final String data, final int x, final int y,
			final int width, final int height, final int fontSize,
			final String flag) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "openPopover",
				inPopName, inDataType, url, data, String.valueOf(x),
				String.valueOf(y), String.valueOf(width),
				String.valueOf(height), String.valueOf(fontSize), flag);
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				// Position, size and font size pass through unchanged as ints from script.
				tw.openPopover(inPopName, inDataType, url, data, x, y, width,
						height, fontSize, flag);
			}
		});
	}

	@JavascriptInterface
	public void closePopover(final String inPopName) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "closePopover",
				inPopName);
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.closePopover(inPopName);
			}
		});
	}

	@JavascriptInterface
	public void setPopoverFrame(final String inPopName, final int inX,
			final int inY, final int inWidth, final int inHeight) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "setPopoverFrame",
				inPopName, String.valueOf(inX), String.valueOf(inY),
				String.valueOf(inWidth), String.valueOf(inHeight));
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.setPopoverFrame(inPopName, inX, inY, inWidth, inHeight);
			}
		});
	}

	@JavascriptInterface
	public void evaluatePopoverScript(String inWndName, String inPopName,
			String inScript) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "evaluatePopoverScript",
				inWndName, inPopName, inScript);
		// Runs directly on the calling thread, like evaluateScript.
		tw.evaluatePopoverScript(inWndName, inPopName, inScript);
	}

	@JavascriptInterface
	public void bringToFront(final String inPopName) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "bringToFront",
				inPopName);
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.bringToFront(inPopName);
			}
		});
	}

	@JavascriptInterface
	public void alert(final String inTitle, final String inMessage,
			final String inButtonLable) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "alert", inTitle,
				inMessage, inButtonLable);
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.alert(inTitle, inMessage, inButtonLable);
			}
		});
	}

	@JavascriptInterface
	public void alert(final String msg) {
		LogHttpUtlis.getInstance().Httplog(JS_OBJ, "alert", msg);
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				// The one-argument form shows the message with an empty title and a single "ok"
				// button.
				tw.alert("", msg, "ok");
			}
		});
	}

	@JavascriptInterface
	public void confirm(final String inTitle, final String inMessage,
			final String[] inButtonLables) {
		// The label array is turned into a loggable value by LogHttpUtlis.getArrayByString before
		// logging.
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "confirm", inTitle,
				inMessage, LogHttpUtlis.getArrayByString(inButtonLables));
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.confirm(inTitle, inMessage, inButtonLables);
			}
		});
	}

	@JavascriptInterface
	public void actionSheet(String inTitle, String inCancel,
			String[] inButtonLables) {
		// Forwards without logging and without a switch to the UI thread.
		tw.actionSheet(inTitle, inCancel, inButtonLables);
	}

	@JavascriptInterface
	public void toast(String inType, int inLocation, String inMsg, int inDuration) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "toast", inType,
				String.valueOf(inLocation), inMsg, String.valueOf(inDuration));
		tw.toast(inType, inLocation, inMsg, inDuration);
	}

	@JavascriptInterface
	public void closeToast() {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "closeToast");
		tw.closeToast();
	}

	@JavascriptInterface
	public void beginAnimition() {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "beginAnimition");
		// This class keeps no animation state between these calls; each one forwards to tw at once
		// on the calling thread, so any collected settings are held by TmbWindow until
		// commitAnimition.
		tw.beginAnimition();
	}

	@JavascriptInterface
	public void setAnimitionDelay(int inDelay) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "setAnimitionDelay",
				String.valueOf(inDelay));
		tw.setAnimitionDelay(inDelay);
	}

	@JavascriptInterface
	public void setAnimitionDuration(int inDuration) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow",
				"setAnimitionDuration", String.valueOf(inDuration));
		tw.setAnimitionDuration(inDuration);
	}

	@JavascriptInterface
	public void setAnimitionRepeatCount(int inCount) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow",
				"setAnimitionRepeatCount", String.valueOf(inCount));
		tw.setAnimitionRepeatCount(inCount);
	}

	@JavascriptInterface
	public void setAnimitionAutoReverse(int inReverse) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow",
				"setAnimitionAutoReverse", String.valueOf(inReverse));
		tw.setAnimitionAutoReverse(inReverse);
	}

	@JavascriptInterface
	public void makeTranslation(String inPopName, int inToX, int inToY) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "makeTranslation",
				inPopName, String.valueOf(inToX), String.valueOf(inToY));
		tw.makeTranslation(inPopName, inToX, inToY);
	}

	@JavascriptInterface
	public void makeTranslation(String inPopName, int fromXType,
			float fromXValue, int toXType, float toXValue, int fromYType,
			float fromYValue, int toYType, float toYValue) {
		// This overload logs the nine type and value arguments but not inPopName.
		LogHttpUtlis.getInstance()
				.Httplog("tmbWindow", "makeTranslation",
						String.valueOf(fromXType), String.valueOf(fromXValue),
						String.valueOf(toXType), String.valueOf(toXValue),
						String.valueOf(fromYType), String.valueOf(fromYValue),
						String.valueOf(toYType), String.valueOf(toYValue));

		tw.makeTranslation(inPopName, fromXType, fromXValue, toXType, toXValue,
				fromYType, fromYValue, toYType, toYValue);
	}

	@JavascriptInterface
	public void makeScale(float inToX, float inToY, float inToZ) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "makeScale",
				String.valueOf(inToX), String.valueOf(inToY),
				String.valueOf(inToZ));
		tw.makeScale(inToX, inToY, inToZ);
	}

	@JavascriptInterface
	public void makeRotate(int inDegrees, int inX, int inY, int inZ) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "makeRotate",
				String.valueOf(inDegrees), String.valueOf(inX),
				String.valueOf(inY), String.valueOf(inZ));
		tw.makeRotate(inDegrees, inX, inY, inZ);
	}

	@JavascriptInterface
	public void makeAlpha(float inAlpha) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "makeAlpha",
				String.valueOf(inAlpha));
		tw.makeAlpha(inAlpha);
	}

	@JavascriptInterface
	public void commitAnimition(String inPopName) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "commitAnimition",
				inPopName);
		tw.commitAnimition(inPopName);
	}

	@JavascriptInterface
	public void openHttp(final int inXmlHttpID, final String inMethod,
			final String inUrl, final int inTimeOut) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "openHttp",
				String.valueOf(inXmlHttpID), inMethod, inUrl,
				String.valueOf(inTimeOut));
		// Any exception from txhm.open is logged with its message and not passed on, so script
		// gets no error from this call.
		try {
			txhm.open(inXmlHttpID, inMethod, inUrl, inTimeOut);
		} catch (Exception e) {
			LogUtil.e(WindowPlugin.TAG, "网络存在异常,"+e.getMessage());
		}
	}

	@JavascriptInterface
	public void historyBack(final String windowName, final String popName) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "historyBack",
				windowName, popName);
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.historyBack(windowName, popName);
			}
		});
	}

	@JavascriptInterface
	public void historyForward(final String windowName, final String popName) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "historyForward",
				windowName, popName);
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.historyForward(windowName, popName);
			}
		});
	}

	@JavascriptInterface
	public void exitApp() {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "exitApp");
		tw.exitApp();
	}

	@JavascriptInterface
	public void exitAppWithDialog() {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "exitAppWithDialog");
		tw.exitAppWithDialog();
	}

	@JavascriptInterface
	public String getUrlQuery() {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "getUrlQuery");
		// Returns its value to script synchronously, read on the calling thread.
		return tw.getUrlQuery();
	}

	@JavascriptInterface
	public void setReportKey(int inKeyCode, int inEnable) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "setReportKey",
				String.valueOf(inKeyCode), String.valueOf(inEnable));
		// Key code and enable flag pass through as given.
		tw.setReportKey(inKeyCode, inEnable);
	}

	@JavascriptInterface
	public void setBounce(String inPopName, String opId) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "setBounce", inPopName,
				opId);
		tw.setBounce(inPopName, opId);
	}

	@JavascriptInterface
	public void showBounceView(final String inPopName, final String inType,
			final String inColor) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "showBounceView",
				inPopName, inType, inColor);
		// Bounce view changes are posted to the UI thread, while setBounce above calls tw
		// directly.
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.showBounceView(inPopName, inType, inColor);
			}
		});
	}

	@JavascriptInterface
	public void setBounceParams(final String inPopName, final String inType,
			final String inJson) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "setBounceParams",
				inPopName, inType, inJson);
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.setBounceParams(inPopName, inType, inJson);
			}
		});
	}

	@JavascriptInterface
	public void hiddenBounceView(final String inPopName, final String inType) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "hiddenBounceView",
				inPopName, inType);
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.hiddenBounceView(inPopName, inType);
			}
		});
	}

	@JavascriptInterface
	public void notifyBounceEvent(final String inPopName, final String inType,
			final String inStatus) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "notifyBounceEvent",
				inPopName, inType, inStatus);
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.notifyBounceEvent(inPopName, inType, inStatus);
			}
		});
	}

	@JavascriptInterface
	public void resetBounceView(final String inPopName, final String inType) {
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "resetBounceView",
				inPopName, inType);
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				tw.resetBounceView(inPopName, inType);
			}
		});
	}
	@JavascriptInterface
	public void showSoftInput(){
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "showSoftInput");
		LogUtil.i(TAG, "调用弹出软键盘方法");
		// A no-argument Handler posts to the Looper of the thread that creates it; the keyboard
		// request runs 200 ms later there, not at once.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager im = (InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Asks for the keyboard on the plugin's WebView with no flags.
				im.showSoftInput(getWebView(), 0);
			}
		}, 200);
	}
	
	@JavascriptInterface
	public void hideSoftInput(){
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "hideSoftInput");
		LogUtil.i(TAG, "调用隐藏软键盘方法");
			// Hides at once, with no delay, using the WebView's window token.
			InputMethodManager im = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getWebView().getWindowToken(), 0);
	}
	
	/**
	 * Holds the dialog last shown; a second show replaces the reference, so dismissProgressDialog
	 * cancels only the newest one.
	 */
	private CusProgressDialog pd;
	@JavascriptInterface
	public void showProgressDialog(final String imgPath,String imgWidth,String imgHeight,
			String cancelable){
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "showProgressDialog",
				imgPath, imgWidth, imgHeight,cancelable);
		// cancelType starts at 1, meaning cancelable; ("200", "", "0") parses width 200, fails on
		// height, and leaves height 0 and cancelType 1.
		int cancelType = 1;
		int width=0;
		int height=0;
		try{
			width = Integer.parseInt(imgWidth);
			height = Integer.parseInt(imgHeight);
			cancelType = Integer.parseInt(cancelable);
		}catch(Exception e){
			LogUtil.e(TAG, "数据类型转换异常", e);
		}
		final int tmpWidth = width;
		final int tmpHeight = height;
		final int tmpCancelType = cancelType;
		// 对话框在UI线程中创建和显示
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				// Built and shown on the UI thread because dialogs must be created there.
				pd = new CusProgressDialog(getContext());
				pd.setDialogImage(imgPath);
				pd.setDialogImageLayout(tmpWidth, tmpHeight);
				// Only the value 1 makes the dialog cancelable; 0, 2 or any other number makes it
				// non-cancelable.
				pd.setCancelable(tmpCancelType == 1 ? true : false);
				pd.show();
			}
		});
	}
	
	@JavascriptInterface
	public void dismissProgressDialog(){
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "dismissProgressDialog");
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				// The null check makes dismiss harmless when nothing is shown or it was already
				// dismissed; clearing the field stops a second cancel on the same dialog.
				if(pd != null){
					pd.cancel();
					pd = null;
				}
			}
		});
	}
	
	/**
	 * Separate from pd, so the 3D dialog is shown and dismissed independently of the plain one.
	 */
	private CusProgressDialog3D pd3d;
	@JavascriptInterface
	public void showProgressDialog3D(final String imgPath,final String imgReversePath,
			String imgWidth,String imgHeight,
			String cancelable){
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "showProgressDialog3D",
				imgPath, imgReversePath, imgWidth, imgHeight,cancelable);
		// Same parsing and defaults as showProgressDialog: width and height fall back to 0 and
		// cancelability to 1.
		int cancelType = 1;
		int width=0;
		int height=0;
		try{
			width = Integer.parseInt(imgWidth);
			height = Integer.parseInt(imgHeight);
			cancelType = Integer.parseInt(cancelable);
		}catch(Exception e){
			LogUtil.e(TAG, "数据类型转换异常", e);
		}
		final int tmpWidth = width;
		final int tmpHeight = height;
		final int tmpCancelType = cancelType;
		// 对话框在UI线程中创建和显示
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				pd3d = new CusProgressDialog3D(getContext());
				// Both image paths go to the dialog unchanged, with no null or empty check.
				pd3d.setDialogImage(imgPath,imgReversePath);
				pd3d.setDialogImageLayout(tmpWidth, tmpHeight);
				// As with pd, only a cancelable value of 1 lets the user cancel.
				pd3d.setCancelable(tmpCancelType == 1 ? true : false);
				pd3d.show();
			}
		});
	}
	@JavascriptInterface
	public void dismissProgressDialog3D(){
		LogHttpUtlis.getInstance().Httplog("tmbWindow", "dismissProgressDialog3D");
		ActivityUtil.runOnUIThread(getContext(), new Runnable() {
			@Override
			public void run() {
				// Cancels and clears only the 3D dialog; a plain dialog from showProgressDialog
				// stays open.
				if(pd3d != null){
					pd3d.cancel();
					pd3d = null;
				}
			}
		});
	}
}
