/*
 * Describes one window on the window stack: the name and URL it was opened with, its animation
 * settings, the views built for it and the popovers open on it. The views are set after
 * construction through setters, so they are null until the window is built. popoverList is created
 * empty with the object and is changed directly by callers through getPopoverList.
 */
package com.dalretra.mdm.pojo;

import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗口栈中的一个窗口：页面WebView、容器、页面头脚、Popover和动画参数
 */
public class WebPageVO {

	private String inWndName;
	private int inDataType;
	private String url;
	private int inAniId;
	private int outAniId;
	private int width;
	private int height;
	private int aniDuration;
	private WebView webView;
	private RelativeLayout relativeLayout;
	private WebView headerWebView;
	private WebView footerWebView;
	/**
	 * Final and returned as is, so WindowMsgHandler adds and removes popovers on this very list,
	 * whose order is the order they were opened.
	 */
	private final List<PopoverVO> popoverList = new ArrayList<PopoverVO>();

	public WebPageVO(String inWndName, int inDataType, String url, int inAniId, int outAniId, int width,
			int height, int aniDuration) {
		this.inWndName = inWndName;
		this.inDataType = inDataType;
		this.url = url;
		this.inAniId = inAniId;
		this.outAniId = outAniId;
		this.width = width;
		this.height = height;
		this.aniDuration = aniDuration;
	}

	/**
	 * Single-animation form: aniId becomes the in-animation and the out-animation is 0.
	 */
	public WebPageVO(String inWndName, int inDataType, String url, int aniId, int width, int height,
			int aniDuration) {
		this(inWndName, inDataType, url, aniId, 0, width, height, aniDuration);
	}

	public String getInWndName() {
		return inWndName;
	}

	/**
	 * A popover opened with inline data uses this value up to its last slash as its base URL.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getInAniId() {
		return inAniId;
	}

	public int getOutAniId() {
		return outAniId;
	}

	public int getAniDuration() {
		return aniDuration;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public RelativeLayout getRelativeLayout() {
		return relativeLayout;
	}

	public void setRelativeLayout(RelativeLayout relativeLayout) {
		this.relativeLayout = relativeLayout;
	}

	public WebView getHeaderWebView() {
		return headerWebView;
	}

	public void setHeaderWebView(WebView headerWebView) {
		this.headerWebView = headerWebView;
	}

	public WebView getFooterWebView() {
		return footerWebView;
	}

	public void setFooterWebView(WebView footerWebView) {
		this.footerWebView = footerWebView;
	}

	public List<PopoverVO> getPopoverList() {
		return popoverList;
	}
}
