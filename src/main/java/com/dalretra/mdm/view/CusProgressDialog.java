/*
 * Shows a cancelable dialog whose single image spins without end, with style, layout and view id
 * looked up by name through ResourcesUtil. The spin is started anew on every show, and callers can
 * swap or resize the image before or while it shows.
 */
package com.dalretra.mdm.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import mdm.plugin.util.common.ImageUtil;
import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.ResourcesUtil;

/**
 * 自定义进度对话框：一张图片绕中心不停旋转
 */
public class CusProgressDialog extends Dialog {
	private static final String TAG = CusProgressDialog.class.getSimpleName();
	/** 旋转一周的时间（毫秒） */
	private static final int ROTATE_DURATION = 1000;
	private Context context;
	private ImageView progressImg;

	public CusProgressDialog(Context context) {
		super(context, ResourcesUtil.getStyleResIdentifier("MDMProgressDialog"));
		this.context = context;
		setContentView(ResourcesUtil.getLayoutResIdentifier("mdm_progressdialog"));
		// The layout must contain a view named progressImg, otherwise findViewById returns null
		// and every later method fails on it.
		progressImg = (ImageView) findViewById(ResourcesUtil.getIDResIdentifier("progressImg"));
		setCancelable(true);
	}

	@Override
	public void show() {
		// The pivot is half the image's own width and height, so it spins in place; a new
		// animation on each show restarts from 0 degrees.
		RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(ROTATE_DURATION);
		// Infinite repeats with a linear interpolator give a steady 360 degrees per second with no
		// pause between turns.
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setInterpolator(new LinearInterpolator());
		progressImg.startAnimation(rotation);
		super.show();
	}

	/**
	 * 设置进度图片，路径为空或图片读取失败时保留默认图片
	 */
	public void setDialogImage(String imgPath) {
		if (TextUtils.isEmpty(imgPath)) {
			LogUtil.i(TAG, "进度图片路径不能为空");
			return;
		}
		Bitmap bitmap = ImageUtil.getBitmap(context, imgPath);
		if (bitmap != null) {
			progressImg.setImageBitmap(bitmap);
		}
	}

	/**
	 * 设置自定义进度图片的尺寸，非正数时忽略
	 */
	public void setDialogImageLayout(int widthPx, int heightPx) {
		// Both sizes must be positive, so (48, 0) leaves the current size unchanged; values are
		// pixels and replace the size from the layout.
		if (widthPx > 0 && heightPx > 0) {
			ViewGroup.LayoutParams lp = progressImg.getLayoutParams();
			lp.width = widthPx;
			lp.height = heightPx;
			progressImg.setLayoutParams(lp);
		}
	}
}
