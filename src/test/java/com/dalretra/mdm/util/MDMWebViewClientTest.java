/*
 * Robolectric tests of the WebViewClient installed on the top web view. A load error shows an
 * error page through loadDataWithBaseURL, with the failing URL kept as the base URL. mailto links
 * open a send intent, or show a toast when no mail app exists. http links are checked with a real
 * request before they load or show the error page, and other schemes go straight to the web view.
 * launch fetches the activity, web view and client fresh for each test.
 */
package com.dalretra.mdm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalretra.mdm.TestApp;
import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.platform.TmbWindow;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MDMWebViewClientTest {

    private MDMActivity activity;
    private WebView webView;
    private WebViewClient client;

    private void launch() {
        activity = TestApp.launch().get();
        webView = TmbWindow.getTopWebView();
        // The client is taken from the web view's shadow, so the tests drive the exact instance
        // the app installed.
        client = shadowOf(webView).getWebViewClient();
    }

    private String errorPageData() {
        // Throws if nothing has been loaded through loadDataWithBaseURL yet.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void failedLoadShowsErrorPage() {
        launch();
        // The callback is invoked directly, so no network lookup takes place.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://bad.invalid/");
        assertTrue(errorPageData().contains("页面加载失败"));
        assertEquals("http://bad.invalid/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void mailtoOpensMailClientOrToasts() {
        launch();
        // true means the client handled the link itself instead of letting the web view load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:someone@example.org"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertArrayEquals(new String[] { "someone@example.org" }, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // When Robolectric checks activities, starting an intent that nothing resolves fails,
        // which drives the client into its toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(webView, "mailto:someone@example.org");
        assertEquals("没有找到邮件客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpLinksAreStatusCheckedOtherSchemesLoad() throws Exception {
        launch();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            // Status 200 with length -1 sends a response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The status check runs off the test thread, so the load is waited for rather than
            // read at once.
            assertTrue(client.shouldOverrideUrlLoading(webView, base + "/ok"));
            assertEquals(base + "/ok", waitForUrl(base + "/ok"));
            // No context is registered for /missing, so the server answers 404 and the client
            // shows the error page.
            client.shouldOverrideUrlLoading(webView, base + "/missing");
            waitForErrorPage(base + "/missing");
            assertTrue(errorPageData().contains("页面加载失败"));
        } finally {
            server.stop(0);
        }
        // A tel link is handled and passed to the web view unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals("tel:10086", TestApp.lastUrl());
    }

    private String waitForUrl(String url) throws InterruptedException {
        // Polls up to 100 times at 50 ms and returns whatever the last URL is, leaving the
        // mismatch to the caller's assertEquals.
        for (int i = 0; i < 100 && !url.equals(TestApp.lastUrl()); i++) {
            Thread.sleep(50);
        }
        return TestApp.lastUrl();
    }

    /**
     * Waits up to about 5 seconds for an error page whose base URL is the given link, and returns
     * quietly on timeout so the caller's check fails.
     */
    private void waitForErrorPage(String url) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            TestApp.lastUrl();
            if (shadowOf(webView).getLastLoadDataWithBaseURL() != null
                    && url.equals(shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl)) {
                return;
            }
            Thread.sleep(50);
        }
    }
}
