/*
 * Shows a centered alert with a custom layout holding a title, a message and up to two buttons.
 * The setters only store values in fields. onCreate applies them to the views when the dialog is
 * first created, so calls made after that do not change what is shown.
 */
package com.dalretra.mdm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import mdm.plugin.util.engine.ResourcesUtil;

public class MDMAlertButtonDialog extends AlertDialog {

    private Button button_confim;
    private Button button_cancel;
    private TextView tv_title;
    private TextView tv_info;
    private String mConfirmStr;
    private String mCancelStr;
    private String mtitleString;
    private String mmessageString;
    private View.OnClickListener mOnNegativeClickListener;
    private View.OnClickListener mOnPositiveClickListener;
    private boolean isNegativeshow = false;
    private boolean isPositiveshow = false;

    public MDMAlertButtonDialog(Context context) {
        super(context);
        setProperty();
    }

    public MDMAlertButtonDialog(Context context, String inType, int inDuration) {
        super(context);
        setProperty();
    }

    private void setProperty() {
        Window window = getWindow();
        // Centers the window before any content exists; the layout itself is attached later in
        // onCreate.
        WindowManager.LayoutParams wl = window.getAttributes();
        //居中显示
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 指定Dialog使用我们自定义的Layout
        View contentView = getLayoutInflater().inflate(ResourcesUtil.getLayoutResIdentifier("mdm_alert_button_dialog"), null);
        // Replaces AlertDialog's built-in layout, so the buttons here are plain views and tapping
        // one does not dismiss the dialog unless its listener does.
        setContentView(contentView);
        tv_title = (TextView) findViewById(ResourcesUtil.getIDResIdentifier("tv_title"));
        tv_info = (TextView) findViewById(ResourcesUtil.getIDResIdentifier("tv_info"));
        button_confim = (Button) findViewById(ResourcesUtil.getIDResIdentifier("button_confim"));
        button_cancel = (Button) findViewById(ResourcesUtil.getIDResIdentifier("button_cancel"));

        // A null label keeps the text defined in the layout.
        if (mConfirmStr != null) {
            button_confim.setText(mConfirmStr);
        }
        if (mCancelStr != null) {
            button_cancel.setText(mCancelStr);
        }
        // If no title or message was set, the TextView receives null and shows empty text.
        tv_title.setText(mtitleString);
        tv_info.setText(mmessageString);

        // Each button stays hidden unless its setter was called, even when that setter got a null
        // listener.
        if (isNegativeshow) {
            button_confim.setVisibility(View.VISIBLE);
        } else {
            button_confim.setVisibility(View.GONE);
        }

        if (isPositiveshow) {
            button_cancel.setVisibility(View.VISIBLE);
        } else {
            button_cancel.setVisibility(View.GONE);
        }
        if (mOnNegativeClickListener != null) {
            button_confim.setOnClickListener(mOnNegativeClickListener);
        }
        if (mOnPositiveClickListener != null) {
            button_cancel.setOnClickListener(mOnPositiveClickListener);
        }
    }

    /**
     * Overloads Dialog.setTitle rather than overriding it, so a String argument stores text for
     * tv_title and leaves the window title alone. A call through a CharSequence reference reaches
     * the inherited method instead.
     */
    public void setTitle(String title) {
        mtitleString = title;
    }

    public void setMessage(String message) {
        mmessageString = message;
    }

    /**
     * Controls the view with id button_confim, as the existing comment marks it.
     */
    public void setNegativeButton(String button, View.OnClickListener clickListener) {
        mConfirmStr = button;
        //确定按钮
        isNegativeshow = true;
        mOnNegativeClickListener = clickListener;
    }

    /**
     * Controls the view with id button_cancel.
     */
    public void setPositiveButton(String button, View.OnClickListener clickListener) {
        mCancelStr = button;
        //取消按钮
        isPositiveshow = true;
        mOnPositiveClickListener = clickListener;

    }
}
