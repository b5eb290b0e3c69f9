/*
 * Walks the sign-in screens and checks that the recorded log is uploaded once the log server has
 * collection on for the user. One MailApiServer on a free port serves the account API and, through
 * mountOn, the UpgradeServer's log endpoints; server_hosts maps mail.corp.example to it. The test
 * writes a log line, fills the login form, runs the check screen until it finishes, hands its OK
 * result back to setup and opens the account home. It then polls for the upload, and the finally
 * block closes all screens that OpenScreens started.
 */
package com.evledex.thinkmail.lib.logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.util.RecordLogUtil;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.setup.AccountHttpSetupCheckSettings;
import com.evledex.thinkmail.ui.setup.AccountSetupBasics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.mail.MailApiServer;
import standin.upgrade.UpgradeServer;

/** T11: once the log server opens collection for a user, signing in delivers the day's log. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadManagerTest {

    @Test
    public void signingInDeliversTheDaysLogWhenTheServerAsksForIt() throws Exception {
        MailApiServer mail = MailApiServer.start("127.0.0.1", 0);
        UpgradeServer server = new UpgradeServer(0);
        server.mountOn(mail.getHttpServer()); // as StandIns runs them: the log calls go to the account's host
        OpenScreens screens = new OpenScreens();
        try {
            mail.addUser("alice@corp.example", "secret");
            // Collection is switched on before sign-in, so the upload must follow from signing in
            // itself.
            server.setLogState("alice@corp.example", true);
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                    .putString("mail.corp.example", "127.0.0.1:" + mail.getPort()).commit();
            // A known line is logged before sign-in and followed by releaseDatas; the uploaded
            // file must contain this exact text.
            RecordLogUtil.getInstance().addToLog("send failed: 554");
            RecordLogUtil.getInstance().releaseDatas();

            AccountSetupBasics setup = screens.start(AccountSetupBasics.class, null);
            ((EditText) setup.findViewById(R.id.login_account_email)).setText("alice@corp.example");
            ((EditText) setup.findViewById(R.id.login_account_password)).setText("secret");
            setup.findViewById(R.id.next).performClick();
            // Robolectric does not launch activities started for a result, so the check screen's
            // Intent is taken from the shadow and started by hand.
            Intent check = Shadows.shadowOf(setup).getNextStartedActivityForResult().intent;
            AccountHttpSetupCheckSettings checking = screens.start(AccountHttpSetupCheckSettings.class, check);
            // Up to 400 rounds of 50 ms, about 20 seconds, idling the main looper so the check's
            // callbacks run, until the check screen finishes itself.
            for (int i = 0; i < 400 && !checking.isFinishing(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // The OK result is delivered to the setup screen by hand; the home screen Intent it
            // then starts is again taken from the shadow.
            Shadows.shadowOf(setup).receiveResult(check, Activity.RESULT_OK, null);
            screens.start(Accounts.class, Shadows.shadowOf(setup).getNextStartedActivity()); // the mail home
            List<UpgradeServer.UploadedLog> logs = server.getLogs("alice@corp.example");
            for (int i = 0; i < 400 && logs.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                logs = server.getLogs("alice@corp.example");
            }
            assertEquals(1, logs.size());
            // Exactly one upload, of type SENDMAILlOGS, whose file holds the line logged above.
            assertEquals("SENDMAILlOGS", logs.get(0).fields.get("logsType"));
            assertTrue(new String(logs.get(0).file, "UTF-8").contains("send failed: 554"));
        } finally {
            // Screens are closed before the servers stop.
            screens.closeAll();
            mail.stop();
            server.stop();
        }
    }
}
