/*
 * Tests the periodic upload of app usage times. setUp clears the stored records, then launches and
 * destroys the app twice, which leaves exactly two start/end records. fireAlarmAndRunService then
 * plays the host's part when the repeating alarm goes off: it delivers the alarm's broadcast to
 * the receivers the manifest declares and runs the StatisticsService they start until it stops
 * itself. The tests then check what StandInServer's statistics endpoint received and what the
 * adapter still holds. After a successful post the records are deleted. After a 500 or with no
 * server they stay.
 */
package plugin.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dalretra.mdm.TestApp;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import plugin.statistics.constants.Config;
import plugin.statistics.pojo.AppStartEnd;
import plugin.statistics.service.StatisticsService;
import plugin.statistics.util.AppStatisticsAdapter;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private AppStatisticsAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // A new server is made for each test because timesKeptWhenServerRefusesOrIsDown stops its
        // server and sets the field to null.
        server = new StandInServer(18084, 18085, "appkey", "13800000000");
        server.start();
        adapter = AppStatisticsAdapter.getInstance(app);
        // Clearing first makes the count exactly two, one record for each launch-to-destroy cycle
        // below. Records left by an earlier test would break the size checks.
        adapter.deleteAllTimes();
        TestApp.launch().pause().stop().destroy();
        TestApp.launch().pause().stop().destroy();
    }

    @After
    public void tearDown() throws Exception {
        // The field is null when the test has already stopped the server to leave it unreachable.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Does the host's part when the scheduled alarm goes off: hands its broadcast to the receivers the
     * manifest declares for it, then creates and starts the service that the started intent resolves to
     * and waits until it stops itself.
     */
    private void fireAlarmAndRunService() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class))
                .peekNextScheduledAlarm();
        // The alarm must repeat at the configured send period. If it were scheduled once or at
        // another interval, this fails before any upload runs.
        assertEquals(Config.SEND_PERIOD_TIME, alarm.getIntervalMs());
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        // Receivers are built by reflection from the class names the package manager resolves, so
        // only receivers the manifest declares for this intent get the broadcast. If none is
        // declared, no service is started and the next step finds none.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, broadcast);
        }
        Intent started = shadowOf(app).getNextStartedService();
        ResolveInfo service = app.getPackageManager().resolveService(started, 0);
        assertEquals(StatisticsService.class.getName(), service.serviceInfo.name);
        StatisticsService running = Robolectric.buildService(StatisticsService.class, started).create()
                .startCommand(0, 1).get();
        // Waits up to about 10 seconds for stopSelf. The assertion after the loop shows that the
        // service stops itself whether the upload succeeded, was refused or could not connect.
        for (int i = 0; i < 200 && !shadowOf(running).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(running).isStoppedBySelf());
    }

    @Test
    public void alarmPostsStoredTimesAndClearsThem() throws Exception {
        List<AppStartEnd> stored = adapter.filterAllTimes();
        assertEquals(2, stored.size());
        fireAlarmAndRunService();
        // The first post is taken, so its records must match the two stored before the alarm.
        JsonObject posted = server.statistics.received.get(0);
        assertEquals(2, posted.getAsJsonArray("usingTimes").size());
        // Records are posted in stored order. The second record's endTime comes back as the same
        // string.
        assertEquals(stored.get(1).endTime,
                posted.getAsJsonArray("usingTimes").get(1).getAsJsonObject().get("endTime").getAsString());
        assertEquals("MDM3.0", posted.get("mdmVersion").getAsString());
        assertTrue(adapter.filterAllTimes().isEmpty());
    }

    @Test
    public void timesKeptWhenServerRefusesOrIsDown() throws Exception {
        // With a 500 the request still reaches the endpoint once, but the service must keep the
        // records for a later alarm.
        server.statistics.returnCode = 500;
        fireAlarmAndRunService();
        assertEquals(1, server.statistics.received.size());
        assertEquals(2, adapter.filterAllTimes().size());

        // With the server stopped the post cannot connect. The two records must still be there
        // after the second alarm run.
        server.stop();
        server = null;
        fireAlarmAndRunService();
        assertEquals(2, adapter.filterAllTimes().size());
    }
}
