/*
 * Receives a mail carrying LEDGER through AttachmentFixture, opens it, and chooses the send entry
 * on its attachment row. The started intent must name MediaMessageCompose. That screen is started
 * through OpenScreens, given a recipient and subject, and sent. The test then polls the mail
 * server until the second user's inbox holds a mail with attachments, and expects exactly LEDGER
 * there. The finally block closes every screen and stops the server even when an assertion fails.
 */
package com.evledex.thinkmail.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.MailJobsTest;
import com.evledex.thinkmail.ui.view.input.MailAddressInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;

import standin.mail.MailApiServer;

/**
 * A4: "send" on the attachment of a received mail, read from the mail home's list, downloads it and
 * opens a new mail carrying it, which reaches the recipient.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentForwardTest {

    /**
     * Tracks the screens this test starts so that closeAll can end them.
     */
    private final OpenScreens screens = new OpenScreens();

    @Test
    public void forwardsAttachmentInNewMail() throws Exception {
        MailApiServer server = AttachmentFixture.receive("alice@corp.example");
        try {
            AttachInfoView row = AttachmentFixture.openRow(screens);
            // The compose intent is not started at once, so nextStarted polls for it.
            AttachmentFixture.choose(row, R.string.attachop_send);
            Activity read = (Activity) row.getContext();
            Intent started = AttachmentFixture.nextStarted(read);
            assertEquals(MediaMessageCompose.class.getName(), started.getComponent().getClassName());

            // The test JVM can't close a provider's file descriptor (java.io is not opened to it):
            // the compose screen reads the provider's own file for the attachment URI instead.
            final Uri uri = started.getParcelableExtra(Intent.EXTRA_STREAM);
            // Resolves the provider URI taken from EXTRA_STREAM to the file path behind it.
            final String path = LibCommon.getRealPath(read, uri);
            // Every open of this URI through the content resolver then gets a fresh
            // FileInputStream on that path; a missing file fails the test as an AssertionError.
            Shadows.shadowOf(read.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(path);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            });
            MediaMessageCompose compose = screens.start(MediaMessageCompose.class, started);
            ((MailAddressInputView) compose.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@corp.example"));
            ((EditText) compose.findViewById(R.id.compose_subject)).setText("Fwd: ledger");
            // Delivery is not checked right after the click; the next line polls the server for
            // it.
            compose.findViewById(R.id.compose_send).performClick();
            MailJobsTest.await("not delivered", () -> !server.attachmentNames("bob@corp.example", MailApiServer.INBOX).isEmpty());
            // Exactly one attachment named LEDGER; a second or renamed attachment fails here.
            assertEquals(Collections.singletonList(AttachmentFixture.LEDGER), server.attachmentNames("bob@corp.example", MailApiServer.INBOX));
        } finally {
            screens.closeAll();
            server.stop();
        }
    }
}
