/*
 * Serializable holder sent in a Bundle to WindowMsgHandler, which finds the popover by name and
 * window and runs the script in it.
 */
package com.dalretra.mdm.pojo;

import java.io.Serializable;

/**
 * 要在Popover中执行的脚本
 */
public class PopoverScriptVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 窗口名称，为空时取顶层窗口 */
	public String inWndName;
	/** Popover名称 */
	public String inPopName;
	/** 以javascript:开头的脚本 */
	public String script;

	public PopoverScriptVO(String inWndName, String inPopName, String script) {
		this.inWndName = inWndName;
		this.inPopName = inPopName;
		this.script = script;
	}
}
