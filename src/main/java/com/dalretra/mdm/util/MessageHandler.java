/*
 * Shows and dismisses toasts and dialogs on the main looper for callers on any thread, who post a
 * Message whose Bundle carries the text. At most one dialog and one toast are tracked: each new
 * prompt first closes the previous one, and closeDialog clears both. setContext must be called
 * first with an Activity, since dialogs are built from it and the exit message casts it.
 */
package com.dalretra.mdm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dalretra.mdm.view.MDMAlertButtonDialog;

import mdm.plugin.util.common.LogUtil;

/**
 * 主线程消息处理：提示框、对话框和退出应用
 * 1 打开提示(type: toast/alert/custom) 2 关闭提示 4 退出应用 7 alert对话框
 */
public final class MessageHandler extends Handler {
	private static final String TAG = "MessageHandler";
	private static final MessageHandler INSTANCE = new MessageHandler();

	public static final int MSG_SHOW_TOAST = 1;
	public static final int MSG_CLOSE_DIALOG = 2;
	public static final int MSG_EXIT_APP = 4;
	public static final int MSG_ALERT = 7;

	private Context mContext;
	/**
	 * The dialog currently shown, or null; the delayed close compares against it so an old timer
	 * cannot close a newer dialog.
	 */
	private Dialog mDialog;
	private Toast mToast;

	private MessageHandler() {
		super(Looper.getMainLooper());
	}

	public static MessageHandler getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * 关闭当前打开的提示框
	 */
	public static void sendCloseDialogMsg() {
		INSTANCE.sendEmptyMessage(MSG_CLOSE_DIALOG);
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case MSG_SHOW_TOAST:
			// Uses Bundle keys type, message and duration; duration is in milliseconds, and a
			// missing key reads as 0.
			showToast(data.getString("type"), data.getString("message"), data.getInt("duration"));
			break;
		case MSG_CLOSE_DIALOG:
			closeDialog();
			break;
		case MSG_EXIT_APP:
			LogUtil.i(TAG, "退出应用");
			((Activity) mContext).finish();
			break;
		case MSG_ALERT:
			// Any open prompt is closed first so the alert replaces it; the button has no listener
			// and simply dismisses the dialog.
			closeDialog();
			mDialog = new AlertDialog.Builder(mContext).setTitle(data.getString("alert_title"))
					.setMessage(data.getString("alert_message"))
					.setPositiveButton(data.getString("alert_button"), null).show();
			break;
		default:
			break;
		}
	}

	private void showToast(String type, String message, int duration) {
		closeDialog();
		// alert and custom, compared without case, show MDMAlertButtonDialog; any other type, null
		// included, falls back to a toast.
		if ("alert".equalsIgnoreCase(type) || "custom".equalsIgnoreCase(type)) {
			MDMAlertButtonDialog dialog = new MDMAlertButtonDialog(mContext, type, duration);
			dialog.setMessage(message);
			dialog.show();
			mDialog = dialog;
			// A positive duration closes the dialog after that many milliseconds; zero or less
			// keeps it open until something else closes it.
			if (duration > 0) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						// Compares identity so that, if another prompt replaced this dialog in the
						// meantime, the newer one stays open.
						if (mDialog == dialog) {
							closeDialog();
						}
					}
				}, duration);
			}
		} else {
			// Toasts have only two lengths: more than 2000 ms picks the long one, so 2500 gives
			// LENGTH_LONG and 2000 gives LENGTH_SHORT.
			mToast = Toast.makeText(mContext, message,
					duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	private void closeDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
