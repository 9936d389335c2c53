/*
 * Serializable request sent in a Bundle to WindowMsgHandler, where inType chooses which web view
 * runs the script; inWindowName is used only for type -1.
 */
package com.dalretra.mdm.pojo;

import java.io.Serializable;

/**
 * 要在窗口中执行的脚本
 */
public class WindowScriptVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 窗口名称 */
	public String inWindowName;
	/** 0 当前窗口 1 页面头 2 页面脚 -1 指定名称的窗口 */
	public String inType;
	/** 以javascript:开头的脚本 */
	public String script;

	public WindowScriptVO(String inWindowName, String inType, String script) {
		this.inWindowName = inWindowName;
		this.inType = inType;
		this.script = script;
	}
}
