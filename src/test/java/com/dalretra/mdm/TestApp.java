/*
 * Test helpers that start MDMActivity under Robolectric and observe the top window. launch resets
 * TmbWindow's static state (the open guard, the page client and the window stack) so every launch
 * begins from an empty stack. The other helpers run the paused main looper before reading a
 * WebView's last loaded URL, so that queued UI work has taken place.
 */
package com.dalretra.mdm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.platform.TmbWindow;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Launches the app as the host would and reads what the plugins send back to the top page. */
public final class TestApp {

    private TestApp() {
    }

    /** Starts MDMActivity, waits out the welcome image and returns it with the root window open. */
    public static ActivityController<MDMActivity> launch() {
        allowOpen();
        // a new process starts without the page client that TmbWindow keeps statically
        ReflectionHelpers.setStaticField(TmbWindow.class, "globalWVClient", null);
        TmbWindow.clearAllWindows();
        ActivityController<MDMActivity> controller = Robolectric.buildActivity(MDMActivity.class).setup();
        // idleFor advances the main looper's clock by three seconds and runs every task posted
        // with a delay up to then.
        idle(Duration.ofSeconds(3));
        return controller;
    }

    /** Lifts TmbWindow.open's guard against a second open within one second of wall time. */
    public static void allowOpen() {
        // With the last open time at 0, any current wall time is more than one second later, so
        // the next open passes the guard.
        ReflectionHelpers.setStaticField(TmbWindow.class, "start", 0L);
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
        // Loads queued on the main looper happen only when it runs; without this idle an earlier
        // URL could be returned.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Does the host's part when a page finishes loading: tells the WebView's client. */
    public static void pageFinished(WebView webView, String url) {
        // The shadow WebView never finishes a load by itself, so tests call the client's
        // onPageFinished here.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }
}
