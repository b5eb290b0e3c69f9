package com.evledex.thinkmail.ui.messagecompose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.setting.AccountSignInfo;
import com.evledex.thinkmail.ui.view.input.MailAddressInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.mail.MailApiServer;

/**
 * Compose (M5) against the mail HTTP API stand-in: a new mail reaches the recipient, a mail with
 * no recipient is refused, a reply is addressed to the sender with the "Re:" subject, and a new
 * mail starts with the signature set in the settings (T3), below the text where the cursor is (T1).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageComposeTest {

    private MailApiServer server;
    private Application app;
    private Account account;
    /** The screen the compose launchers are called from. */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        server = MailApiServer.start("127.0.0.1", 0);
        server.addUser("alice@corp.example", "secret");
        server.addUser("bob@corp.example", "secret");
        app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::secret");
        account.save(prefs);
        prefs.setCurrentAccount(account);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private final OpenScreens screens = new OpenScreens();

    @After
    public void tearDown() {
        screens.closeAll();
        server.stop();
    }

    /** Starts the screen with the intent the launcher sent. */
    private MessageCompose startLaunched() {
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MessageCompose.class, started).setup().get();
    }

    private static void await(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void newMailReachesTheRecipient() throws Exception {
        MessageCompose.actionCompose(caller, account, false);
        MessageCompose compose = startLaunched();
        ((MailAddressInputView) compose.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@corp.example"));
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Lunch");
        ((EditText) compose.findViewById(R.id.compose_body)).setText("At noon?");
        compose.findViewById(R.id.compose_send).performClick();

        assertTrue(compose.isFinishing());
        await("mail not delivered", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("Lunch"));
        assertTrue(server.subjects("alice@corp.example", MailApiServer.SENT).contains("Lunch"));
    }

    @Test
    public void mailWithoutRecipientIsNotSent() throws Exception {
        MessageCompose.actionCompose(caller, account, false);
        MessageCompose compose = startLaunched();
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Nobody");
        compose.findViewById(R.id.compose_send).performClick();

        assertFalse(compose.isFinishing());
        Thread.sleep(300);
        assertFalse(server.subjects("alice@corp.example", MailApiServer.SENT).contains("Nobody"));
    }

    @Test
    public void replyGoesToTheSenderWithReSubject() throws Exception {
        final String mid = server.deliver("alice@corp.example", "bob@corp.example", "Plans", "<p>See you</p>");
        IMessagingControllerFactory.create(account, ThinkMailSDKManager.instance.getApplication())
                .synchronizeMailbox(account, account.getInboxFolderName(), new MessagingListener(), null);
        final LocalStore.LocalFolder inbox = account.getLocalStore().getFolder(account.getInboxFolderName());
        inbox.open(Folder.OpenMode.READ_WRITE);
        await("inbox not synchronized", () -> inbox.getMessage(mid) != null);

        MessageCompose.actionReply(caller, account, inbox.getMessage(mid), false, null);
        MessageCompose compose = startLaunched();
        assertEquals("Re: Plans", ((EditText) compose.findViewById(R.id.compose_subject)).getText().toString());
        MailAddressInputView to = (MailAddressInputView) compose.findViewById(R.id.compose_to);
        assertEquals(1, to.getMailContactList().size());
        assertEquals("bob@corp.example", to.getMailContactList().get(0).getAddress());

        compose.findViewById(R.id.compose_send).performClick();
        await("reply not delivered", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("Re: Plans"));
    }

    @Test
    public void mailSharedFromAnotherAppIsSent() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_EMAIL, new String[] { "bob@corp.example" });
        share.putExtra(Intent.EXTRA_SUBJECT, "A link");
        share.putExtra(Intent.EXTRA_TEXT, "http://example.org/page");
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, share).setup().get();
        assertEquals("A link", ((EditText) compose.findViewById(R.id.compose_subject)).getText().toString());
        compose.findViewById(R.id.compose_send).performClick();
        await("shared mail not delivered", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("A link"));
    }

    @Test
    public void newMailStartsWithTheSignatureAndCarriesIt() throws Exception {
        AccountSignInfo.actionSignInfo(caller, account.getUuid());
        AccountSignInfo settings = screens.start(AccountSignInfo.class, Shadows.shadowOf(caller).getNextStartedActivity());
        ((EditText) settings.findViewById(R.id.signedit)).setText("Alice, accounts team");
        settings.findViewById(R.id.save).performClick();

        MessageCompose.actionCompose(caller, account, false);
        MessageCompose compose = screens.start(MessageCompose.class, Shadows.shadowOf(caller).getNextStartedActivity());
        EditText body = (EditText) compose.findViewById(R.id.compose_body);
        assertEquals("\n\nAlice, accounts team", body.getText().toString());
        assertTrue(body.hasFocus());
        ((MailAddressInputView) compose.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@corp.example"));
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Signed");
        compose.findViewById(R.id.compose_send).performClick();
        await("mail not delivered", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("Signed"));
        String mid = server.mids("bob@corp.example", MailApiServer.INBOX).get(0);
        assertTrue(((String) server.state("bob@corp.example", mid).get("content")).contains("Alice, accounts team"));
    }
}
