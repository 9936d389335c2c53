/*
 * Robolectric tests of the tmbLog plugin. send maps numeric levels to Android log levels under the
 * page's tag. openLog connects to a LogEndpoint on a fixed local port, which then receives every
 * plugin call and its callback until closed. Without a server, openLog shows a failure toast. The
 * await helper polls and idles the main looper so that toasts posted from other threads become
 * visible.
 */
package com.dalretra.mdm.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.dalretra.mdm.TestApp;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LogEndpoint;

/** tmbLog. */
@RunWith(RobolectricTestRunner.class)
public class LogPluginTest {

    @Test
    public void sendWritesTheLogAtTheGivenLevel() {
        TestApp.launch();
        LogPlugin log = (LogPlugin) TestApp.plugin("tmbLog");
        // Clearing first keeps logs from the launch out of the counted list.
        ShadowLog.clear();
        for (int level = 0; level <= 5; level++) {
            log.send("page", "m" + level, level);
        }
        log.sendLog("hello");
        List<Integer> types = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("page")) {
            types.add(item.type);
        }
        // Levels 0 to 5 map to VERBOSE, DEBUG, INFO, WARN, ERROR, and INFO again for 5; sendLog's
        // own line goes to the "LogPlugin" tag, so it is not part of this list.
        assertEquals(List.of(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.INFO), types);
        assertEquals("hello", ShadowLog.getLogsForTag("LogPlugin").get(0).msg);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("LogPlugin").get(0).type);
    }

    @Test
    public void openLogSendsEachPluginCallToTheLogServerUntilClosed() throws Exception {
        // The port is fixed at 18085 because openLog connects there, so the test fails if another
        // process holds it.
        LogEndpoint server = new LogEndpoint(new InetSocketAddress("127.0.0.1", 18085));
        server.start();
        // The server starts on its own thread; openLog is only called once it is listening.
        assertTrue(server.started.await(10, TimeUnit.SECONDS));
        try {
            TestApp.launch();
            LogPlugin log = (LogPlugin) TestApp.plugin("tmbLog");
            WidgetPlugin widget = (WidgetPlugin) TestApp.plugin("tmbWidget");
            log.openLog("alice smith", true);
            await(() -> "调试模式打开成功".equals(ShadowToast.getTextOfLatestToast()));
            widget.isWidgetInstalled("demo");
            ((WidgetOnePlugin) TestApp.plugin("tmbWidgetOne")).getPlatform();
            // Each plugin call produces two lines, the call and then its callback, so two calls
            // make four lines in that order.
            await(() -> server.lines.size() == 4);
            assertEquals(List.of("tmbWidget.isWidgetInstalled(demo)", "tmbWidget.cbIsWidgetInstalled(0,2,1)",
                    "tmbWidgetOne.getPlatform()", "tmbWidgetOne.cbGetPlatform(0,2,1)"), server.lines);
            log.openLog("alice", false);
            await(() -> "调试模式已关闭".equals(ShadowToast.getTextOfLatestToast()));
            widget.isWidgetInstalled("demo");
            // After closing, no line may arrive; the 200 ms wait gives a stray send time to show
            // up in the count.
            Thread.sleep(200);
            assertEquals(4, server.lines.size());
        } finally {
            server.stop(1000);
        }
    }

    @Test
    public void openLogWithoutAServerToastsTheFailure() throws Exception {
        TestApp.launch();
        ((LogPlugin) TestApp.plugin("tmbLog")).openLog("alice", true);
        // With nothing listening on the port, the toast text carries the connection exception's
        // message.
        await(() -> ShadowToast.showedToast("调试模式打开失败,错误信息为java.net.ConnectException: Connection refused"));
        ((LogPlugin) TestApp.plugin("tmbLog")).openLog("alice", false);
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds, and idles the looper each round. The final
     * assertTrue carries no message, so a timeout shows only as a failed condition.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            TestApp.idle(Duration.ZERO);
        }
        assertTrue(condition.getAsBoolean());
    }
}
