/*
 * Stand-in for the share SDK's WeChat callback activity, which no registry serves. It builds a
 * BaseResp from the "errCode" extra of the intent that started it and hands it to onResp, as the
 * share service would when it returns to the app.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

    public static final String EXTRA_ERR_CODE = "errCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseResp resp = new BaseResp();
        resp.errCode = getIntent().getIntExtra(EXTRA_ERR_CODE, 0);
        onResp(resp);
    }

    /**
     * The body is empty in this stub. The share SDK's version passes the response on to its own
     * share handling.
     */
    public void onResp(BaseResp resp) {
    }
}
