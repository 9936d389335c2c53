/*
 * Tests of TmbWindow's window stack and its page-facing calls, driven through the tmbWindow plugin
 * after setUp launches the app fresh. The helper open clears the one-second open guard before each
 * call, so consecutive opens in a test are not dropped; direct calls to window.open rely on that
 * guard instead. The tests cover URL resolution against the current page, popping back to an
 * existing name, goBack, close and goBackTo with their callback, and header and footer pages. They
 * also cover script targets, the back-key order, the exit dialog and toast, orientation, soft
 * input and key reporting.
 */
package com.dalretra.mdm.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalretra.mdm.TestApp;
import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.plugin.WindowPlugin;
import com.dalretra.mdm.pojo.WebPageVO;

import java.time.Duration;
import java.util.Arrays;

import mdm.plugin.activity.OrientationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TmbWindowTest {

    private static final String WWW = "file:///android_asset/www/";
    /**
     * The script the tests expect the newly exposed top page to receive after a window above it is
     * removed.
     */
    private static final String CB_GOBACK = "javascript:tmbWindow.cbGoBack()";

    private MDMActivity activity;
    private WindowPlugin window;

    @Before
    public void setUp() {
        activity = TestApp.launch().get();
        window = (WindowPlugin) TestApp.plugin("tmbWindow");
    }

    /** Opens a window as a page does, past the one-second guard of TmbWindow.open. */
    private void open(String name, String url) {
        TestApp.allowOpen();
        window.openWindow(name, url, "0", "0", "0");
    }

    private void pressBack() {
        // Calls onKeyDown directly, as the framework would for a back press, without dispatching
        // through views.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void openStacksWindowsResolvesUrlsAndPopsBackToAnExistingName() {
        open("a", "pages/a.html?id=7");
        // The query is split off a local asset URL and kept for getUrlQuery: pages/a.html?id=7
        // loads www/pages/a.html and returns id=7.
        assertEquals(WWW + "pages/a.html", TestApp.lastUrl());
        assertEquals("id=7", window.getUrlQuery());
        RelativeLayout a = TmbWindow.getTopPageLayout();
        // Resolved against pages/a.html, ../b.html climbs out of pages to www/b.html.
        open("b", "../b.html");
        assertEquals(WWW + "b.html", TestApp.lastUrl());
        WebView b = TmbWindow.getTopWebView();
        // A direct call within a second of the previous open is ignored, so b stays the top
        // WebView.
        window.open("b", "0", "c.html", "", "", "", "", "");
        assertSame(b, TmbWindow.getTopWebView());
        open("a", "/c.html");
        assertEquals(Arrays.asList("root", "a"), TmbWindow.windowNames);
        assertNull(a.getParent());
        assertEquals(WWW + "c.html", TestApp.lastUrl());
        // a second open within one second is ignored
        window.open("d", "0", "d.html", "", "", "", "", "");
        assertEquals(Arrays.asList("root", "a"), TmbWindow.windowNames);
        // a remote page keeps its query
        open("r", "http://127.0.0.1:1/r.html?id=8");
        // Remote URLs load unchanged, query included, and getUrlQuery still reports the query.
        assertEquals("http://127.0.0.1:1/r.html?id=8", TestApp.lastUrl());
        assertEquals("id=8", window.getUrlQuery());
    }

    @Test
    public void generateUrlPathRules() {
        open("a", "pages/sub/a.html");
        assertEquals(WWW + "b.html", TmbWindow.generateUrlPath("../../b.html"));
        assertEquals(WWW + "pages/c/d.html", TmbWindow.generateUrlPath("../c/d.html"));
        assertEquals(WWW + "pages/sub/e.html", TmbWindow.generateUrlPath("e.html"));
        assertEquals(WWW + "f.html", TmbWindow.generateUrlPath("/f.html"));
        String sd = Environment.getExternalStorageDirectory().getPath() + "/w/index.html";
        assertEquals("file://" + sd, TmbWindow.generateUrlPath(sd));
        assertEquals(null, TmbWindow.generateUrlPath(""));
        TmbWindow.clearAllWindows();
        // With no windows open, relative names resolve against www itself.
        assertEquals(WWW + "g.html", TmbWindow.generateUrlPath("g.html"));
    }

    @Test
    public void goBackCloseAndGoBackToPopTheStackAndTellThePage() {
        WebView root = TmbWindow.getTopWebView();
        open("a", "a.html");
        open("b", "b.html");
        RelativeLayout b = TmbWindow.getTopPageLayout();
        open("c", "c.html");
        // goBackTo("a") removes c and b, which detaches b's layout.
        window.goBackTo("a");
        assertEquals(Arrays.asList("root", "a"), TmbWindow.windowNames);
        assertNull(b.getParent());
        // An unknown name leaves the stack unchanged.
        window.goBackTo("nowhere");
        assertEquals(Arrays.asList("root", "a"), TmbWindow.windowNames);
        assertEquals(CB_GOBACK, TestApp.lastUrl());
        open("b", "b.html");
        window.goBack();
        assertEquals(Arrays.asList("root", "a"), TmbWindow.windowNames);
        // close(0) removes the top window a, and root then receives cbGoBack.
        window.close(0);
        assertEquals(Arrays.asList("root"), TmbWindow.windowNames);
        assertEquals(CB_GOBACK, TestApp.lastUrl(root));
        shadowOf(root).pushEntryToHistory(WWW + "a.html");
        shadowOf(root).pushEntryToHistory(WWW + "b.html");
        // With only root left, back and goForward act on root's own WebView history.
        window.back();
        assertEquals(1, shadowOf(root).getGoBackInvocations());
        window.goForward();
        assertEquals(1, shadowOf(root).getGoForwardInvocations());
        // On the root, an empty name brings up the exit dialog, and closing the last window
        // finishes the activity.
        window.goBackTo("");
        assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        window.close(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headerAndFooterLoadTheAssetPageWithDataAndShow() {
        open("a", "a.html");
        // Type "1" is the header and "2" the footer; the last argument is the height in pixels.
        window.openSlibing("1", "0", "index.html", "<p>head</p>", 0, 80);
        window.openSlibing("2", "0", "index.html", "<p>foot</p>", 0, 60);
        WebPageVO page = TmbWindow.getTopWebPage();
        WebView header = page.getHeaderWebView();
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(header).getLastLoadDataWithBaseURL();
        assertEquals(WWW, data.baseUrl);
        assertTrue(data.data, data.data.startsWith("<!DOCTYPE html>"));
        // The data is wrapped in a full HTML page that already holds <p>MDM</p>, and is placed
        // just before </body></html>.
        assertTrue(data.data.contains("<p>MDM</p>") && data.data.endsWith("<p>head</p></body></html>"));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(80, lp.height);
        assertSame(page.getRelativeLayout(), header.getParent());
        WebView footer = page.getFooterWebView();
        lp = (RelativeLayout.LayoutParams) footer.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertTrue(shadowOf(footer).getLastLoadDataWithBaseURL().data.endsWith("<p>foot</p></body></html>"));
        window.showSlibing("2");
        // The window's own page is told which sibling was shown.
        assertEquals("javascript:window.tmbOnshow(2)", TestApp.lastUrl());
    }

    @Test
    public void evaluateScriptRunsInWindowHeaderFooterOrNamedWindow() {
        WebView root = TmbWindow.getTopWebView();
        open("a", "a.html");
        window.openSlibing("1", "0", "index.html", "", 0, 80);
        window.openSlibing("2", "0", "index.html", "", 0, 60);
        WebPageVO page = TmbWindow.getTopWebPage();
        // evaluateScript(name, type, script): an empty name means the top window, type 0, 1 or 2
        // picks the page, header or footer, and "root" with -1 targets root's WebView.
        window.evaluateScript("", "0", "f(0)");
        assertEquals("javascript:f(0)", TestApp.lastUrl());
        window.evaluateScript("", "1", "f(1)");
        assertEquals("javascript:f(1)", TestApp.lastUrl(page.getHeaderWebView()));
        window.evaluateScript("", "2", "f(2)");
        assertEquals("javascript:f(2)", TestApp.lastUrl(page.getFooterWebView()));
        window.evaluateScript("root", "-1", "f(3)");
        assertEquals("javascript:f(3)", TestApp.lastUrl(root));
        // The script for root did not reach the top window, whose last URL is still f(0).
        assertEquals("javascript:f(0)", TestApp.lastUrl());
    }

    @Test
    public void backKeyUsesHistoryThenReportKeyThenWindowsThenTheExitDialog() {
        WebView root = TmbWindow.getTopWebView();
        open("a", "a.html");
        WebView a = TmbWindow.getTopWebView();
        // The back key first uses WebView history; when that is off, it reports to the page, then
        // closes the window, then shows the exit dialog on root.
        shadowOf(a).setCanGoBack(true);
        pressBack();
        assertEquals(1, shadowOf(a).getGoBackInvocations());
        shadowOf(a).setCanGoBack(false);
        window.setReportKey(0, 1);
        pressBack();
        // With key 0 reported, the page gets keyCode 4, KEYCODE_BACK, instead of the window
        // closing.
        assertEquals("javascript:tmbWindow.onKeyPressed(4)", TestApp.lastUrl());
        window.setReportKey(0, 0);
        pressBack();
        assertEquals(Arrays.asList("root"), TmbWindow.windowNames);
        assertEquals(CB_GOBACK, TestApp.lastUrl(root));
        pressBack();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗？", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so any finish the click queued on the looper has run before the check.
        TestApp.idle(Duration.ZERO);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pressAgainToastThenExit() {
        TmbWindow tw = new TmbWindow(activity);
        // On a TmbWindow made directly on the activity, the first call only shows the toast, and a
        // second call with no looper time passed finishes the activity.
        tw.exitAppPressAgainBack();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        TestApp.idle(Duration.ZERO);
        assertFalse(activity.isFinishing());
        tw.exitAppPressAgainBack();
        TestApp.idle(Duration.ZERO);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAppWithDialogCancelsOrExits() {
        window.exitAppWithDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Negative dismisses the dialog and leaves the activity running; exitApp then finishes
        // without a dialog and sets the quit flag.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle(Duration.ZERO);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        window.exitApp();
        TestApp.idle(Duration.ZERO);
        assertTrue(TmbWindow.isQuit());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void portraitDecorHeightSoftInputAndReportKey() {
        window.holdPortraitMode(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(OrientationManager.isPortraitMode(activity));
        window.holdPortraitMode(false);
        // false switches to full sensor rotation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
        window.getDecorViewHeight();
        // The height depends on the test layout, so only its digits are checked.
        assertTrue(TestApp.lastUrl().matches("javascript:tmbWindow\\.cbGetDecorViewHeight\\(\\d+\\)"));
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        window.showSoftInput();
        // The keyboard request takes effect within 300 ms of looper time.
        TestApp.idle(Duration.ofMillis(300));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        window.hideSoftInput();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        window.setReportKey(1, 1);
        // setReportKey(1, 1) stores MDMActivity.KEY_MENU in keyFlag, and the page then receives
        // 82, KEYCODE_MENU.
        assertEquals(MDMActivity.KEY_MENU, MDMActivity.keyFlag);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("javascript:tmbWindow.onKeyPressed(82)", TestApp.lastUrl());
    }
}
