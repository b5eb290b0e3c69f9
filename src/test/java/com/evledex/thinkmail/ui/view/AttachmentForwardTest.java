package com.evledex.thinkmail.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.view.input.MailAddressInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;

import standin.mail.MailApiServer;

/** A4: "send" on a stored attachment opens a new mail carrying it, which reaches the recipient. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentForwardTest {

    @Test
    public void forwardsAttachmentInNewMail() throws Exception {
        MailApiServer server = MailApiServer.start("127.0.0.1", 0);
        try {
            server.addUser("alice@corp.example", "secret");
            server.addUser("bob@corp.example", "secret");
            Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
            Account account = prefs.newAccount();
            account.setEmail("alice@corp.example");
            account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::secret");
            account.save(prefs);
            prefs.setCurrentAccount(account);
            AttachmentFixture.store(account, "INBOX", "10", "report.pdf", "application/pdf", "%PDF-1.4 q".getBytes("US-ASCII"));
            Activity host = Robolectric.setupActivity(Activity.class);
            AttachmentFixture.choose(AttachmentFixture.row(host, account), R.string.attachop_send);
            Intent started = Shadows.shadowOf(host).getNextStartedActivity();
            assertEquals(MediaMessageCompose.class.getName(), started.getComponent().getClassName());

            // The test JVM can't close a provider's file descriptor (java.io is not opened to it):
            // the compose screen reads the provider's own file for the attachment URI instead.
            final Uri uri = started.getParcelableExtra(Intent.EXTRA_STREAM);
            final String path = LibCommon.getRealPath(host, uri);
            Shadows.shadowOf(host.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(path);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            });
            MediaMessageCompose compose = Robolectric.buildActivity(MediaMessageCompose.class, started).setup().get();
            ((MailAddressInputView) compose.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@corp.example"));
            ((EditText) compose.findViewById(R.id.compose_subject)).setText("Fwd: report");
            compose.findViewById(R.id.compose_send).performClick();
            long end = System.currentTimeMillis() + 20000;
            while (server.attachmentNames("bob@corp.example", MailApiServer.INBOX).isEmpty() && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(Collections.singletonList("report.pdf"), server.attachmentNames("bob@corp.example", MailApiServer.INBOX));
        } finally {
            server.stop();
        }
    }
}
