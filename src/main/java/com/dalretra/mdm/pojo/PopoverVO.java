/*
 * Carries a popover request from caller to WindowMsgHandler through a Bundle and, once opened,
 * stays in the page's popover list as the record of its views.
 */
package com.dalretra.mdm.pojo;

import android.webkit.WebView;

import com.dalretra.mdm.view.PullToRefreshWebView;

import java.io.Serializable;

/**
 * Popover窗口：名称、内容、位置与大小，打开后持有其视图
 */
public class PopoverVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public String inPopName;
	/** 0 url 1 data */
	public String inDataType;
	public String url;
	public String data;
	public int x;
	public int y;
	public int width;
	public int height;
	public int fontSize;
	public String flag;
	/** 在所属窗口Popover列表中的位置 */
	public int listIndex;
	/**
	 * Transient because views cannot be serialized; they are null in an object that was just sent
	 * and are filled in by openPopover.
	 */
	public transient PullToRefreshWebView pullToRefreshWebView;
	public transient WebView popWebView;

	public PopoverVO(String inPopName, String inDataType, String url, String data, int x, int y, int width,
			int height, int fontSize, String flag) {
		this(inPopName, x, y, width, height);
		this.inDataType = inDataType;
		this.url = url;
		this.data = data;
		this.fontSize = fontSize;
		this.flag = flag;
	}

	/**
	 * Name and frame only, which is all setPopoverFrame reads; the other fields stay null or 0.
	 */
	public PopoverVO(String inPopName, int x, int y, int width, int height) {
		this.inPopName = inPopName;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
