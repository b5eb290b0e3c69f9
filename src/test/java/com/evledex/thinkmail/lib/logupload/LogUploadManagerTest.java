package com.evledex.thinkmail.lib.logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.util.RecordLogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.upgrade.UpgradeServer;

/** T11: the day's log reaches the log server once the server opens collection for the user. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadManagerTest {

    @Test
    public void openUserUploadsTheDaysLog() throws Exception {
        UpgradeServer server = new UpgradeServer(0);
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Preferences prefs = Preferences.getPreferences(app);
            Account account = prefs.newAccount();
            account.setEmail("alice@corp.example");
            account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::pw");
            account.save(prefs);
            RecordLogUtil.getInstance().addToLog("send failed: 554");
            RecordLogUtil.getInstance().releaseDatas();
            server.setLogState("alice@corp.example", true);

            LogUploadManager.getInstance().getUpdateLogState(app, account);
            List<UpgradeServer.UploadedLog> logs = server.getLogs("alice@corp.example");
            for (int i = 0; i < 100 && logs.isEmpty(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                logs = server.getLogs("alice@corp.example");
            }
            assertEquals(1, logs.size());
            assertEquals("SENDMAILlOGS", logs.get(0).fields.get("logsType"));
            assertTrue(new String(logs.get(0).file, "UTF-8").contains("send failed: 554"));
        } finally {
            server.stop();
        }
    }
}
