package com.dalretra.mdm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.platform.TmbWindow;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Launches the app as the host would and reads what the plugins send back to the top page. */
public final class TestApp {

    private TestApp() {
    }

    /** Starts MDMActivity, waits out the welcome image and returns it with the root window open. */
    public static ActivityController<MDMActivity> launch() {
        resetOpenGuard();
        TmbWindow.clearAllWindows();
        TmbWindow.setQuit(false);
        ActivityController<MDMActivity> controller = Robolectric.buildActivity(MDMActivity.class).setup();
        idle(Duration.ofSeconds(3));
        return controller;
    }

    /** Clears the one-second guard of TmbWindow.open, so the next open is not ignored. */
    public static void resetOpenGuard() {
        try {
            Field start = TmbWindow.class.getDeclaredField("start");
            start.setAccessible(true);
            start.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The plugin a page reaches under this JS name in the top window. */
    public static Object plugin(String jsName) {
        return shadowOf(TmbWindow.getTopWebView()).getJavascriptInterface(jsName);
    }

    /** The last URL (page or javascript:) loaded in the top window, after pending UI work ran. */
    public static String lastUrl() {
        return lastUrl(TmbWindow.getTopWebView());
    }

    public static String lastUrl(WebView webView) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Does the host's part when a page finishes loading: tells the WebView's client. */
    public static void pageFinished(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }
}
