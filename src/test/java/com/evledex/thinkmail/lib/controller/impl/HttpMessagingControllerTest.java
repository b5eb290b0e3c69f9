/*
 * Drives the HTTP messaging controller end to end against a MailApiServer on a free loopback port,
 * with two users created before each test and the server stopped after it. Every controller call
 * is asynchronous: a MessagingListener writes a marker into an AtomicReference, and await pumps
 * the main looper until that marker appears. The steps must run in order, because login comes
 * before listing, synchronizing comes before reading, and reading comes before the attachment
 * download. The password travels inside the store URI, which is how the second test gets the
 * failure callback.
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
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.internet.MimeBodyPart;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.internet.MimeMultipart;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.mail.internet.TextBody;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.mail.MailApiServer;

/**
 * The HTTP controller against the mail HTTP API stand-in on loopback: log in, list the folders,
 * synchronize the inbox, read a message, send one to a local user, move and delete; a wrong
 * password reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpMessagingControllerTest {

    /**
     * Started fresh for each test; account() reads its real port back through getPort.
     */
    private MailApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // the controller is a process-wide singleton: start from a fresh one, without the screens' listeners of earlier tests
        ReflectionHelpers.setStaticField(HttpMessagingController.class, "instance", null);
        // Port 0 lets the system choose a free port, so repeated runs do not clash; both users get
        // the password that account("secret") puts into the URI.
        server = MailApiServer.start("127.0.0.1", 0);
        server.addUser("alice@corp.example", "secret");
        // bob is the sender of the first message and the recipient whose server inbox the send
        // step checks.
        server.addUser("bob@corp.example", "secret");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so the port is always released.
        server.stop();
    }

    /**
     * Builds an unsaved account for alice whose store URI packs host, port, path, login and
     * password separated by "::::"; only the password varies between tests. Later steps read these
     * folder names back, for example getSpamFolderName as the move target.
     */
    private Account account(String password) {
        Account account = new Account(app);
        account.setEmail("alice@corp.example");
        account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::" + password);
        account.setDraftsFolderName("Drafts");
        account.setSentFolderName("Sent");
        account.setTrashFolderName("Trash");
        account.setSpamFolderName("Spam");
        return account;
    }

    /** Runs the main looper (Volley delivers there) until the condition holds. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Gives each step at most 20 seconds; the deadline is checked before every poll, so a
        // callback that never comes fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Without this idle call, listener callbacks delivered on the main looper would never
            // run while this loop waits on the same thread.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void mailRoundTrip() throws Exception {
        // The message exists on the server before the account does; the returned id is later used
        // as the uid for reading, for the local getMessage and for the move.
        final String mid = server.deliver("alice@corp.example", "bob@corp.example", "Hello Alice", "<p>first body</p>");
        final Account account = account("secret");
        // Saved so that the login result can be read back through Preferences below.
        account.save(Preferences.getPreferences(app));
        IMessagingController controller = IMessagingControllerFactory.create(account, app);
        assertTrue(controller instanceof HttpMessagingController);

        // Each callback overwrites this marker, so an await matches only the step just started,
        // e.g. "synced:1" after one new message.
        final AtomicReference<String> state = new AtomicReference<String>("");
        final AtomicReference<Message> read = new AtomicReference<Message>();
        MessagingListener listener = new MessagingListener() {
            @Override
            public void searchAccountOurServerSucceed(Account a) { state.set("login"); }
            @Override
            public void listFolders(Account a, Folder[] folders) { state.set("folders:" + folders.length); }
            @Override
            public void synchronizeMailboxFinished(Account a, String folder, int total, int numNew) { state.set("synced:" + numNew); }
            @Override
            public void loadMessageForViewBodyAvailable(Account a, String folder, String uid, Message message) { read.set(message); }
            @Override
            public void sendPendingMessagesCompleted(Account a) { state.set("sent"); }
            @Override
            public void loadAttachmentFinished(Account a, Message m, Part p, Object tag) { state.set("downloaded"); }
        };

        // Login comes first; its success is also stored on the saved account, where isOurServer
        // must return 1.
        controller.updateAccountIsOurServer(account, listener);
        await(() -> state.get().equals("login"));
        assertEquals(1, account.isOurServer(Preferences.getPreferences(app)));

        controller.listFolders(account, true, listener);
        await(() -> state.get().startsWith("folders:"));

        controller.synchronizeMailbox(account, account.getInboxFolderName(), listener, null);
        await(() -> state.get().startsWith("synced:"));
        assertEquals("synced:1", state.get());

        controller.loadMessageForView(account, account.getInboxFolderName(), mid, listener);
        await(() -> read.get() != null);
        assertEquals("Hello Alice", read.get().getSubject());
        // The loaded message is expected to be a LocalStore.LocalMessage; the cast fails the test
        // otherwise, and its display text must contain the HTML body delivered above.
        String shown = ((LocalStore.LocalMessage) read.get()).getTextForDisplay();
        assertTrue(shown, shown.contains("first body"));

        MimeMessage out = new MimeMessage();
        out.setFrom(new Address("alice@corp.example"));
        // alice is also a recipient, so a copy lands in her own inbox for the attachment download
        // below.
        out.setRecipients(Message.RecipientType.TO, Address.parse("Bob <bob@corp.example>, alice@corp.example"));
        out.setSubject("Report");
        MimeMultipart body = new MimeMultipart();
        body.addBodyPart(new MimeBodyPart(new TextBody("see the numbers"), "text/plain"));
        MimeBodyPart numbers = new MimeBodyPart(new TextBody("1,2,3"), "text/csv");
        numbers.setHeader("Content-Disposition", "attachment; filename=\"numbers.csv\"");
        body.addBodyPart(numbers);
        out.setBody(body);
        controller.sendMessage(account, account.getEmail(), out, listener);
        await(() -> state.get().equals("sent"));
        // Delivery is judged on the server: bob's inbox holds exactly one message titled Report,
        // with one attachment named numbers.csv.
        assertEquals(Collections.singletonList("Report"), server.subjects("bob@corp.example", MailApiServer.INBOX));
        assertEquals(Collections.singletonList("numbers.csv"), server.attachmentNames("bob@corp.example", MailApiServer.INBOX));

        // the copy sent to alice herself: read it and download its attachment
        controller.synchronizeMailbox(account, account.getInboxFolderName(), listener, null);
        // state still reads "sent" here, so this waits for the new synchronization instead of
        // matching the earlier "synced:1".
        await(() -> state.get().startsWith("synced:"));
        // Cleared so the next await waits for the report instead of returning the first message.
        read.set(null);
        // Takes the first id in alice's server inbox as the report.
        String reportMid = server.mids("alice@corp.example", MailApiServer.INBOX).get(0);
        controller.loadMessageForView(account, account.getInboxFolderName(), reportMid, listener);
        await(() -> read.get() != null);
        List<Part> parts = new ArrayList<Part>();
        MimeUtility.collectAttachments(read.get(), parts);
        // The csv part is the only attachment, so it sits at index 0.
        final LocalStore.LocalAttachmentBodyPart csv = (LocalStore.LocalAttachmentBodyPart) parts.get(0);
        controller.loadAttachment(account, read.get(), csv, null, listener);
        await(() -> state.get().equals("downloaded"));
        // The download is stored as a file keyed by the part's attachment id; read back as UTF-8,
        // it must equal the csv text sent above.
        assertEquals("1,2,3", new String(java.nio.file.Files.readAllBytes(
                account.getLocalStore().getAttachmentFile(csv.getAttachmentId()).toPath()), "UTF-8"));

        LocalStore.LocalFolder inbox = account.getLocalStore().getFolder(account.getInboxFolderName());
        // Opened read-write because the move below changes this folder.
        inbox.open(Folder.OpenMode.READ_WRITE);
        Message message = inbox.getMessage(mid);
        assertNotNull(message);
        controller.moveMessages(account, account.getInboxFolderName(), Collections.singletonList(message),
                account.getSpamFolderName(), listener);
        // The move counts as done once alice's server SPAM folder lists the subject.
        await(() -> server.subjects("alice@corp.example", MailApiServer.SPAM).contains("Hello Alice"));

        final LocalStore.LocalFolder spam = account.getLocalStore().getFolder(account.getSpamFolderName());
        spam.open(Folder.OpenMode.READ_WRITE);
        await(() -> spam.getMessage(mid) != null); // the move refreshes the destination folder
        // The delete counts as done once the message shows in the server's DELETED folder.
        controller.deleteMessages(Collections.singletonList(spam.getMessage(mid)), account, false, listener);
        await(() -> server.subjects("alice@corp.example", MailApiServer.DELETED).contains("Hello Alice"));
    }

    @Test
    public void wrongPasswordIsReported() throws Exception {
        // Only the password in the URI differs from mailRoundTrip.
        Account account = account("wrong");
        account.save(Preferences.getPreferences(app)); // saved, as the setup screens do before the check
        final AtomicReference<String> state = new AtomicReference<String>("");
        // The listener overrides both outcomes, so the await ends on either one and the assertion
        // then tells them apart.
        IMessagingControllerFactory.create(account, app).updateAccountIsOurServer(account, new MessagingListener() {
            @Override
            public void searchAccountOurServerSucceed(Account a) { state.set("ok"); }
            @Override
            public void searchAccountOurServerFailed(Account a) { state.set("failed"); }
        });
        await(() -> !state.get().isEmpty());
        assertEquals("failed", state.get());
    }
}
