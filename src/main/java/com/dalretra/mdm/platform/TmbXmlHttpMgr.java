package com.dalretra.mdm.platform;

import android.content.Context;

// WIP issue 6
public class TmbXmlHttpMgr {
	public TmbXmlHttpMgr(Context context) {
	}

	public void open(int inXmlHttpID, String inMethod, String inUrl, int inTimeOut) {
	}
}
