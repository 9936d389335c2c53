/*
 * End-to-end tests of crash reporting. An exception handed to ACRA must arrive as a mail at a
 * local SMTP server and be stored as a row that CrashSQLiteOpenHelper.querysql reads back. When a
 * server listens on ports 18084 and 18085, the report must also be posted to it with the trace and
 * the app version. The second test starts no such server and checks that mail and storage still
 * work. GreenMail is started and stopped around every test with the account from EmailMessage, so
 * the app's sender can log in.
 */
package com.dalretra.mdm.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalretra.mdm.error.mail.lib.EmailMessage;
import com.dalretra.mdm.error.mail.sender.CrashData;
import com.dalretra.mdm.error.mail.sender.CrashSQLiteOpenHelper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private GreenMail greenMail;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        greenMail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        greenMail.setUser(EmailMessage.Email_User, EmailMessage.Email_Password);
    }

    @After
    public void tearDown() throws Exception {
        greenMail.stop();
        // Only the first test starts a server; the null check lets the other test skip stopping
        // it.
        if (server != null) {
            server.stop();
        }
    }

    /** Reports the exception through ACRA's own path and waits for the mail; returns its body. */
    private String report(Exception crash) throws Exception {
        ACRA.getErrorReporter().handleSilentException(crash);
        // The report is sent apart from the test thread, so this waits up to 20 seconds for one
        // message.
        assertTrue(greenMail.waitForIncomingEmail(20000, 1));
        MimeMessage[] mails = greenMail.getReceivedMessages();
        // Exactly one mail; a second would mean the report went out twice.
        assertEquals(1, mails.length);
        return GreenMailUtil.getBody(mails[0]);
    }

    private CrashData storedRow() {
        CrashData row = new CrashSQLiteOpenHelper(RuntimeEnvironment.getApplication()).querysql();
        assertNotNull(row);
        return row;
    }

    @Test
    public void crashIsStoredMailedAndPosted() throws Exception {
        server = new StandInServer(18084, 18085, "appkey", "13800000000");
        server.start();
        // nanoTime makes the marker unique, so the assertions cannot match text from another
        // report.
        String marker = "crash-" + System.nanoTime();
        String body = report(new IllegalStateException(marker));
        assertTrue(body, body.contains(marker));
        CrashData row = storedRow();
        assertTrue(row.trace.contains(marker));
        // the manifest's versionCode
        assertEquals("1", row.appVersion);
        // The post is checked separately from the mail: poll up to 200 × 50 ms = 10 s until the
        // server has recorded it.
        for (int i = 0; i < 200 && server.crashLog.received.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, server.crashLog.received.size());
        assertTrue(server.crashLog.received.get(0).get("trace").getAsString().contains(marker));
        assertEquals("1", server.crashLog.received.get(0).get("appVersion").getAsString());
    }

    @Test
    public void crashIsStoredAndMailedWithServerDown() throws Exception {
        String marker = "down-" + System.nanoTime();
        assertTrue(report(new IllegalStateException(marker)).contains(marker));
        assertTrue(storedRow().trace.contains(marker));
    }
}
