package com.dalretra.mdm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.dalretra.mdm.TestApp;
import com.dalretra.mdm.platform.TmbWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MDMActivityTest {

    @Test
    public void launchOpensIndexAndInjectsPlugins() {
        TestApp.launch();
        assertNotNull(MDMActivity.getLaunchView());
        WebView webView = TmbWindow.getTopWebView();
        assertEquals("file:///android_asset/www/index.html", TestApp.lastUrl());
        for (String name : new String[] {"tmbWindow", "tmbWidgetOne", "tmbWidget", "tmbLog", "tmbSqlite",
                "tmbBaiduMap", "tmbLocation", "tmbSpecialGetNum"}) {
            assertNotNull(name, TestApp.plugin(name));
        }
        TestApp.pageFinished(webView, "file:///android_asset/www/index.html");
        assertTrue(MDMActivity.mGlobalLayout.indexOfChild(MDMActivity.getLaunchView()) < 0);
    }
}
