/*
 * Checks that WXEntryActivity, started with an error code extra, sends the share result to the top
 * page and finishes itself. The expected mapping is 0 to cbDirectShare(0) and -2 to
 * cbDirectShare(-1). The app is launched first so a top page exists to receive the script.
 */
package com.dalretra.mdm.jinqiaowh.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalretra.mdm.TestApp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private static WXEntryActivity respond(int errCode) {
        Intent intent = new Intent().putExtra(WXCallbackActivity.EXTRA_ERR_CODE, errCode);
        // setup() runs create through resume, so the response has been handled before get returns.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void shareResponseReachesPageThenActivityFinishes() {
        TestApp.launch();
        WXEntryActivity shared = respond(0);
        assertEquals("javascript:tmbSocial.cbDirectShare(0)", TestApp.lastUrl());
        assertTrue(shared.isFinishing());
        WXEntryActivity cancelled = respond(-2);
        assertEquals("javascript:tmbSocial.cbDirectShare(-1)", TestApp.lastUrl());
        assertTrue(cancelled.isFinishing());
    }
}
