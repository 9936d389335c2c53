package com.dalretra.mdm.view;

import android.app.Dialog;
import android.content.Context;

// WIP issue 5
public class CusProgressDialog extends Dialog {
	public CusProgressDialog(Context context) {
		super(context);
	}

	public void setDialogImage(String imgPath) {
	}

	public void setDialogImageLayout(int widthPx, int heightPx) {
	}
}
