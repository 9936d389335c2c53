/*
 * Receives WeChat share responses and reports success (0) or failure (-1) to the page's tmbSocial
 * cbDirectShare callback through JSUtil.loadJS.
 */
package com.unicom.idd.wxapi;

import com.dalretra.mdm.util.JSUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调配置类
 * 
 */
public class WXEntryActivity extends WXCallbackActivity {

	public final String JS_OBJ = "tmbSocial";

	public final String CB_DIRECT_SHARE = "cbDirectShare";

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0) {
			JSUtil.loadJS(JS_OBJ, CB_DIRECT_SHARE, 0);
		} else {
			JSUtil.loadJS(JS_OBJ, CB_DIRECT_SHARE, -1);

		}
		// Closes the callback activity whatever the result.
		this.finish();
	}

}
