package com.dalretra.mdm.view;

import android.content.Context;
import android.widget.LinearLayout;

// WIP issue 4
public class PullToRefreshWebView extends LinearLayout {
	public boolean isAllowForPull, isAllowForPullDown, isAllowForPullUp, isAllowNotify, isAllowNotifyDown, isAllowNotifyUp;
	public Labels headerLayout = new Labels(), footerLayout = new Labels();

	public static class Labels {
		public String levelLabel, pullLabel, releaseLabel, refreshingLabel;
	}

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public void setHeaderLabelColor(String c) {
	}

	public void setFooterLabelColor(String c) {
	}

	public void setHeaderBackColor(String c) {
	}

	public void setFooterBackColor(String c) {
	}

	public void setHeaderVisible(boolean v) {
	}

	public void setFooterVisible(boolean v) {
	}

	public void onComplete(String type) {
	}
}
