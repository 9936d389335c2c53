package com.dalretra.mdm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dalretra.mdm.platform.TmbWindow;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MDMActivityTest {

    @Test
    public void launchOpensIndexAndInjectsPlugins() {
        MDMActivity activity = Robolectric.buildActivity(MDMActivity.class).setup().get();
        assertNotNull(MDMActivity.getLaunchView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WebView webView = TmbWindow.getTopWebView();
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        for (String name : new String[] {"tmbWindow", "tmbWidgetOne", "tmbWidget", "tmbLog", "tmbSqlite",
                "tmbBaiduMap", "tmbLocation", "tmbSpecialGetNum"}) {
            assertNotNull(name, shadowOf(webView).getJavascriptInterface(name));
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/www/index.html");
        assertTrue(MDMActivity.mGlobalLayout.indexOfChild(MDMActivity.getLaunchView()) < 0);
    }
}
