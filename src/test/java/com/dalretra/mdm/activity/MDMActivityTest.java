/*
 * Robolectric tests of MDMActivity as a whole. Launching shows the launch view, loads the asset
 * index page into the root window and exposes each plugin under its JS name. Finishing that page
 * removes the launch view and calls window.tmbOnload(0). The other tests check that the single
 * debug menu item reloads the top page, and that stop and resume send cbEnterBackGround and
 * cbBecomeActive to the page unless the quit flag is set.
 */
package com.dalretra.mdm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;

import com.dalretra.mdm.TestApp;
import com.dalretra.mdm.platform.TmbWindow;
import com.dalretra.mdm.util.PluginManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MDMActivityTest {

    private static final String INDEX = "file:///android_asset/www/index.html";

    @Test
    public void launchOpensIndexAndInjectsPlugins() {
        TestApp.launch();
        assertNotNull(MDMActivity.getLaunchView());
        WebView webView = TmbWindow.getTopWebView();
        assertEquals(INDEX, TestApp.lastUrl());
        for (String name : new String[] {"tmbWindow", "tmbWidgetOne", "tmbWidget", "tmbLog", "tmbSqlite",
                "tmbBaiduMap", "tmbLocation", "tmbSpecialGetNum"}) {
            assertNotNull(name, TestApp.plugin(name));
        }
        TestApp.pageFinished(webView, INDEX);
        // indexOfChild returns -1 once the launch view is no longer a child of the global layout.
        assertTrue(MDMActivity.mGlobalLayout.indexOfChild(MDMActivity.getLaunchView()) < 0);
        assertEquals("javascript:window.tmbOnload(0)", TestApp.lastUrl());
        // a plugin project's list (test assets/plugin.xml): after a duplicate entry the rest still load
        PluginManager.getInstance().initPlugins(true);
        WebView page = new WebView(webView.getContext());
        PluginManager.getInstance().loadPlugins(webView.getContext(), page, true);
        // Zero-length idle runs whatever loadPlugins queued on the main looper before the
        // interface is looked up.
        TestApp.idle(Duration.ZERO);
        assertNotNull(shadowOf(page).getJavascriptInterface("tmbSqlite"));
        // The flag is set back to false so the plugin project's list does not carry into other
        // tests in this process.
        PluginManager.getInstance().initPlugins(false);
    }

    @Test
    public void debugMenuReloadsTopPage() {
        MDMActivity activity = TestApp.launch().get();
        TestApp.pageFinished(TmbWindow.getTopWebView(), INDEX);
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals(INDEX, TestApp.lastUrl());
    }

    @Test
    public void resumeAndStopReachThePage() {
        ActivityController<MDMActivity> controller = TestApp.launch();
        controller.pause().stop();
        assertEquals("javascript:tmbWidgetOne.cbEnterBackGround()", TestApp.lastUrl());
        controller.restart().start().resume();
        assertEquals("javascript:tmbWidgetOne.cbBecomeActive()", TestApp.lastUrl());
        TmbWindow.setQuit(true);
        controller.pause().stop();
        // With the quit flag set, stopping sends nothing; the last URL is still the cbBecomeActive
        // from the resume.
        assertEquals("javascript:tmbWidgetOne.cbBecomeActive()", TestApp.lastUrl());
        // the user starts the app again in the same process
        TestApp.launch().pause().stop();
        // The test expects a new launch not to inherit the earlier quit, so its stop reaches the
        // page again.
        assertEquals("javascript:tmbWidgetOne.cbEnterBackGround()", TestApp.lastUrl());
    }
}
