/*
 * Starts the welcome screen and then the contact screen under Robolectric, with an UpgradeServer
 * on a free port registered in server_hosts under mail.vendor.example. It then polls that server
 * until a statistics entry arrives. Only creating the welcome screen is expected to switch
 * reporting on, so that the contact screen's usage is sent.
 */
package com.evledex.thinkmail.lib.datastatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.evledex.thinkmail.ui.contact.ContactUserActivity;
import com.evledex.thinkmail.ui.setup.WelcomeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.addressbook.ContactsEnv;
import standin.upgrade.UpgradeServer;

/** X5: once the app's start switches reporting on, the screens' usage reaches the statistics server. */
@RunWith(RobolectricTestRunner.class)
public class DataStatisticsScreensTest {

    private ContactsEnv env;
    private UpgradeServer stats;

    @Before
    public void setUp() throws Exception {
        env = new ContactsEnv();
        // Port 0 chooses a free port; getPort gives the real one for the host mapping.
        stats = new UpgradeServer(0);
        stats.start();
        env.app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                .putString("mail.vendor.example", "127.0.0.1:" + stats.getPort()).commit();
    }

    @After
    public void tearDown() {
        stats.stop();
        env.close();
    }

    @Test
    public void openingContactsIsReportedAfterTheAppStarts() throws Exception {
        // Order matters: the contact screen's report should reach the server only after this start
        // has switched reporting on.
        Robolectric.buildActivity(WelcomeMessage.class).create();
        Robolectric.buildActivity(ContactUserActivity.class, new Intent(env.app, ContactUserActivity.class)).setup();

        // Polls for up to 10 seconds without idling the looper, because the check reads the
        // server's list; the first entry must be the tag ADDRESS.
        long end = System.currentTimeMillis() + 10000;
        while (stats.getStatistics().isEmpty()) {
            assertTrue("nothing reported", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertEquals("ADDRESS", stats.getStatistics().get(0));
    }
}
