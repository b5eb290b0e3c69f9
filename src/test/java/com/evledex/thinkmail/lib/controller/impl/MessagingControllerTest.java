/*
 * Runs the IMAP/SMTP messaging controller end to end against an in-process GreenMail with SMTP and
 * IMAP on dynamic ports and two users. account() saves an account whose store URI and transport
 * URI point at those ports with the given password. Each controller call is asynchronous: the
 * listener writes a marker and await pumps the main looper until it appears. count() reads folder
 * totals straight from GreenMail to verify what reached the server. Steps run in order, because
 * reading, moving and deleting all need local messages from an earlier synchronization.
 */
package com.evledex.thinkmail.lib.controller.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The IMAP/SMTP controller against GreenMail on loopback: list the folders, synchronize the inbox,
 * read a message, send one and find it delivered, move and delete; a wrong password reaches the
 * listener.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingControllerTest {

    /**
     * Recreated for each test, so every test starts with empty mailboxes.
     */
    private GreenMail mail;
    private Application app;

    @Before
    public void setUp() {
        // dynamicPort makes both servers bind free ports; account() reads them back through
        // getImap and getSmtp.
        mail = new GreenMail(new ServerSetup[]{ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.IMAP.dynamicPort()});
        mail.start();
        // The arguments are e-mail, login and password; the URIs carry the login alice, not the
        // address.
        mail.setUser("alice@example.test", "alice", "secret");
        mail.setUser("bob@example.test", "bob", "secret");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mail.stop();
    }

    /**
     * The account comes from Preferences.newAccount and is saved before it is returned, so every
     * test starts from a stored account.
     */
    private Account account(String password) {
        Account account = Preferences.getPreferences(app).newAccount();
        account.setEmail("alice@example.test");
        // The two URIs put the auth type in different places: first in the IMAP user part, last in
        // the SMTP one. The password sits in both.
        account.setStoreUri("imap://PLAIN:alice:" + password + "@127.0.0.1:" + mail.getImap().getPort() + "/");
        account.setTransportUri("smtp://alice:" + password + ":PLAIN@127.0.0.1:" + mail.getSmtp().getPort());
        account.setSentFolderName("Sent");
        account.setTrashFolderName("Trash");
        account.save(Preferences.getPreferences(app));
        return account;
    }

    /**
     * Polls for up to 20 seconds, idling the main looper between checks so that listener callbacks
     * run.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Reads the server-side count of a user's folder directly through GreenMail's managers,
     * bypassing the controller; the folder is named as on the server, e.g. INBOX.
     */
    private int count(String user, String folder) throws Exception {
        return mail.getManagers().getImapHostManager()
                .getFolder(mail.getManagers().getUserManager().getUserByEmail(user), folder).getMessageCount();
    }

    @Test
    public void mailRoundTrip() throws Exception {
        // The arguments are to, from, subject and body, so this message lands in alice's INBOX
        // before the account exists.
        GreenMailUtil.sendTextEmail("alice@example.test", "bob@example.test", "Hello Alice", "first body",
                mail.getSmtp().getServerSetup());
        final Account account = account("secret");
        IMessagingController controller = IMessagingControllerFactory.create(account, app);
        assertTrue(controller instanceof MessagingController);

        final AtomicReference<String> state = new AtomicReference<String>("");
        final AtomicReference<Message> read = new AtomicReference<Message>();
        MessagingListener listener = new MessagingListener() {
            @Override
            public void listFolders(Account a, Folder[] folders) { state.set("folders:" + folders.length); }
            @Override
            public void synchronizeMailboxFinished(Account a, String folder, int total, int numNew) { state.set("synced:" + numNew); }
            @Override
            public void loadMessageForViewBodyAvailable(Account a, String folder, String uid, Message message) { read.set(message); }
            @Override
            public void sendPendingMessagesCompleted(Account a) { state.set("sent"); }
        };

        controller.listFolders(account, true, listener);
        await(() -> state.get().startsWith("folders:"));

        controller.synchronizeMailbox(account, account.getInboxFolderName(), listener, null);
        await(() -> state.get().startsWith("synced:"));
        // One message is in the inbox and it is new, so numNew is 1.
        assertEquals("synced:1", state.get());

        LocalStore.LocalFolder inbox = account.getLocalStore().getFolder(account.getInboxFolderName());
        inbox.open(Folder.OpenMode.READ_WRITE);
        // The uid comes from the local inbox filled by the sync; index 0 is its only message.
        final Message header = inbox.getMessages(null)[0];
        controller.loadMessageForView(account, account.getInboxFolderName(), header.getUid(), listener);
        await(() -> read.get() != null);
        assertEquals("Hello Alice", read.get().getSubject());
        assertTrue(read.get().getPreview().contains("first body"));

        MimeMessage out = new MimeMessage();
        out.setFrom(new Address("alice@example.test"));
        out.setRecipients(Message.RecipientType.TO, Address.parse("Bob <bob@example.test>"));
        out.setSubject("Report");
        // No body is set; the test checks only where copies arrive.
        controller.sendMessage(account, account.getEmail(), out, listener);
        await(() -> state.get().equals("sent"));
        // Waits up to 5 seconds for the server to have received two messages before the counts are
        // read.
        assertTrue(mail.waitForIncomingEmail(5000, 2));
        assertEquals(1, count("bob@example.test", "INBOX"));
        // Besides delivering to bob, sending stores a copy in alice's server folder named by
        // getSentFolderName.
        assertEquals(1, count("alice@example.test", account.getSentFolderName()));

        Message message = inbox.getMessage(header.getUid());
        assertNotNull(message);
        // The target Archive is not a configured folder; the move counts as done when alice's
        // INBOX count falls to 0, and Archive must then hold 1.
        controller.moveMessages(account, account.getInboxFolderName(), Collections.singletonList(message), "Archive", listener);
        await(() -> count("alice@example.test", "INBOX") == 0);
        assertEquals(1, count("alice@example.test", "Archive"));

        // Cleared so the await below waits for this synchronization instead of matching an older
        // marker.
        state.set("");
        // Archive is synchronized locally first, because the delete takes a local Message from
        // that folder.
        controller.synchronizeMailbox(account, "Archive", listener, null);
        await(() -> state.get().startsWith("synced:"));
        LocalStore.LocalFolder archive = account.getLocalStore().getFolder("Archive");
        archive.open(Folder.OpenMode.READ_WRITE);
        // With false, the message leaves Archive and ends up in the account's Trash on the server,
        // as the two counts below show.
        controller.deleteMessages(Collections.singletonList(archive.getMessages(null)[0]), account, false, listener);
        await(() -> count("alice@example.test", "Archive") == 0);
        assertEquals(1, count("alice@example.test", account.getTrashFolderName()));
    }

    @Test
    public void wrongPasswordIsReported() throws Exception {
        // The saved account carries the wrong password. Synchronizing is the first call that
        // reaches the server, and the listener records either outcome so the wait always ends.
        Account account = account("wrong");
        final AtomicReference<String> state = new AtomicReference<String>("");
        IMessagingControllerFactory.create(account, app).synchronizeMailbox(account, account.getInboxFolderName(),
                new MessagingListener() {
                    @Override
                    public void synchronizeMailboxFailed(Account a, String folder, String message) { state.set("failed"); }
                    @Override
                    public void synchronizeMailboxFinished(Account a, String folder, int total, int numNew) { state.set("ok"); }
                }, null);
        await(() -> !state.get().isEmpty());
        assertEquals("failed", state.get());
    }
}
