package com.evledex.thinkmail.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.controller.PnsPushReveiver;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.mail.MailApiServer;

/**
 * Push: the push receiver starts the mail service, which synchronizes the pushed account's inbox
 * (a push account has no polling interval) from the mail HTTP API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MailServiceTest {

    @Test
    public void pushedMailIsFetched() throws Exception {
        MailApiServer server = MailApiServer.start("127.0.0.1", 0);
        try {
            server.addUser("alice@corp.example", "secret");
            String mid = server.deliver("alice@corp.example", "bob@corp.example", "Pushed", "<p>hi</p>");
            Application app = RuntimeEnvironment.getApplication();
            Account account = Preferences.getPreferences(app).newAccount();
            account.setEmail("alice@corp.example");
            account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::secret");
            // An interval of -1 turns off polling, so only the push can start the synchronization.
            account.setAutomaticCheckIntervalMinutes(-1);
            account.save(Preferences.getPreferences(app));

            Intent push = new Intent("com.evledex.thinkmail.action.PNS_PUSH");
            // The push content is a query string. Its uid is the id the server returned for the
            // delivered message, which is what the test later looks for in the inbox.
            push.putExtra(PnsPushReveiver.EXTRA_CONTENT, "From=bob@corp.example&To=alice@corp.example&Subject=Pushed&uid=" + mid);
            // onReceive is called directly, and the service it starts is captured by the shadow
            // application below.
            new PnsPushReveiver().onReceive(app, push);
            Intent started = Shadows.shadowOf(app).getNextStartedService();
            assertEquals(MailService.class.getName(), started.getComponent().getClassName());
            // Robolectric does not run a started service by itself, so the captured intent is
            // delivered through create and startCommand.
            Robolectric.buildService(MailService.class, started).create().startCommand(0, 1);

            LocalStore.LocalFolder inbox = account.getLocalStore().getFolder(account.getInboxFolderName());
            // The inbox is opened for writing so getMessage can be polled while the sync writes to
            // it.
            inbox.open(Folder.OpenMode.READ_WRITE);
            long end = System.currentTimeMillis() + 20000;
            while (inbox.getMessage(mid) == null) {
                assertTrue("inbox not synchronized", System.currentTimeMillis() < end);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            server.stop();
        }
    }
}
