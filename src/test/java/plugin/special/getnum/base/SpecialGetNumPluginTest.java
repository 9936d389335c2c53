/*
 * Checks that a page's request for the phone number ends in the plugin's result callback. A
 * StandInServer on two local ports is set up once for the class with an app key and a number. Each
 * test launches the app, calls getPhoneNum as a page would, and polls until the result callback
 * URL appears. With the matching key the callback carries the configured number. With any other
 * key it carries '0'.
 */
package plugin.special.getnum.base;

import static org.junit.Assert.assertEquals;

import com.dalretra.mdm.TestApp;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SpecialGetNumPluginTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The expected URLs in both tests depend on this key and this number, so change them
        // together.
        server = new StandInServer(18084, 18085, "app-key", "13800138000");
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // The server is shared by both tests, so it is stopped only after the last one.
        server.stop();
    }

    /** Asks for the number as a page would and waits for the callback. */
    private static String getPhoneNum(String appKey) throws InterruptedException {
        TestApp.launch();
        ((SpecialGetNumPlugin) TestApp.plugin(SpecialGetNumPlugin.JS_OBJ)).getPhoneNum(appKey, "app-id");
        // Tries up to 200 times, about 10 seconds in all. The sleep lets background work go on,
        // and the idle runs whatever it posted to the main looper. On timeout the last URL is
        // returned as it is, and the assertion then shows what arrived instead.
        for (int i = 0; i < 200 && !TestApp.lastUrl().contains(SpecialGetNumPlugin.CB_RESULT); i++) {
            Thread.sleep(50);
            TestApp.idle(Duration.ofMillis(50));
        }
        return TestApp.lastUrl();
    }

    @Test
    public void rightKeyGetsTheNumber() throws Exception {
        assertEquals("javascript:tmbSpecialGetNum.cbgetNum('13800138000')", getPhoneNum("app-key"));
    }

    @Test
    public void wrongKeyFailsTheSign() throws Exception {
        assertEquals("javascript:tmbSpecialGetNum.cbgetNum('0')", getPhoneNum("other-key"));
    }
}
