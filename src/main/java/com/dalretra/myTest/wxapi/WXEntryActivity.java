/*
 * Receives the WeChat share result through the Umeng callback activity, reports it to the page's
 * tmbSocial share callback, and closes.
 */
package com.dalretra.myTest.wxapi;

import com.dalretra.mdm.util.JSUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    public final String JS_OBJ = "tmbSocial";

    public final String CB_DIRECT_SHARE = "cbDirectShare";// 开放接口分享

    @Override
    public void onResp(BaseResp resp) {

        // WeChat's success code 0 is passed on as 0. Every other code, such as a user cancel, is
        // reported as -1.
        if (resp.errCode == 0) {
            JSUtil.loadJS(JS_OBJ, CB_DIRECT_SHARE, 0);
        } else {
            JSUtil.loadJS(JS_OBJ, CB_DIRECT_SHARE, -1);
        }

        finish();
    }


}
