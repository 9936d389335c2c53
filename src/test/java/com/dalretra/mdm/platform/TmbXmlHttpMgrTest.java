package com.dalretra.mdm.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalretra.mdm.TestApp;
import com.dalretra.mdm.plugin.WindowPlugin;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** tmbWindow.openHttp. */
@RunWith(RobolectricTestRunner.class)
public class TmbXmlHttpMgrTest {

    @Test
    public void openHttpGivesStatusAndBodyToThePage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestMethod().getBytes("UTF-8");
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            TestApp.launch();
            WindowPlugin window = (WindowPlugin) TestApp.plugin("tmbWindow");
            window.openHttp(7, "post", "http://127.0.0.1:" + server.getAddress().getPort() + "/echo", 5000);
            assertEquals("javascript:tmbWindow.cbOpenHttp(7,1,'{\\u0022status\\u0022:201,"
                    + "\\u0022responseText\\u0022:\\u0022POST\\u0022}')", awaitCallback("cbOpenHttp(7,"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void openHttpToADeadAddressGivesTheFailure() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        TestApp.launch();
        ((WindowPlugin) TestApp.plugin("tmbWindow")).openHttp(8, "GET", "http://127.0.0.1:" + port + "/", 2000);
        String url = awaitCallback("cbOpenHttp(8,");
        assertTrue(url, url.startsWith("javascript:tmbWindow.cbOpenHttp(8,1,'{\\u0022status\\u0022:-1,"));
    }

    private static String awaitCallback(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String url = TestApp.lastUrl();
            if (url.contains(part)) {
                return url;
            }
            Thread.sleep(50);
        }
        return TestApp.lastUrl();
    }
}
