/*
 * Checks that AttachInfoView shows and opens attachments stored in an account's local store. Each
 * test stores one attachment through AttachmentFixture under a folder and message id, builds that
 * account's row in a plain host activity, and calls showFile. The intent the host then starts is
 * inspected. The first test also opens the row's menu to read its labels, and compares the viewer
 * URI with the one AttachmentProvider builds from the stored part's id. The second test reads the
 * package back through the content resolver.
 */
package com.evledex.thinkmail.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.internet.MimeMultipart;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.provider.AttachmentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A1: an attachment stored with its message is shown by name in the message's attachment row,
 * whose menu reads as words, and opening it hands its AttachmentProvider URI and type to a viewer (ACTION_VIEW);
 * a package attachment opens in the installer by a content URI.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachInfoViewTest {

    @Test
    public void opensStoredAttachmentInViewer() throws Exception {
        Account account = Preferences.getPreferences(RuntimeEnvironment.getApplication()).newAccount();
        // Stored with a generic type, while the assertion below expects application/pdf, so the
        // viewer's type is not taken from the stored one.
        AttachmentFixture.store(account, "INBOX", "10", "report.pdf", "application/octet-stream",
                "%PDF-1.4 q".getBytes("US-ASCII"));
        Activity host = Robolectric.setupActivity(Activity.class);
        AttachInfoView view = AttachmentFixture.row(host, account);
        assertEquals("report.pdf", ((TextView) view.findViewById(R.id.attachment_name)).getText().toString());
        view.findViewById(R.id.iv_attachment_opt).performClick(); // the row's menu reads as words
        // The menu opens as a popup window, found as the application's latest one.
        ListView menu = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_attachment_opt_list);
        String rows = "";
        for (int i = 0; i < menu.getCount(); i++) {
            // Each label comes from a fresh adapter view (no recycled view), and the labels are
            // joined with ";", so three items give "a;b;c;".
            rows += ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.content)).getText() + ";";
        }
        assertEquals("查看;保存到手机;转发;", rows);
        view.findViewById(R.id.iv_attachment_opt).performClick();

        view.showFile();
        Intent viewer = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The first stored attachment entry has a multipart body, and its first part is the local
        // attachment whose id builds the expected URI.
        LocalStore.LocalAttachmentBodyPart part = (LocalStore.LocalAttachmentBodyPart) ((MimeMultipart) account
                .getLocalStore().getAttachmentManagerInfos(null, null).get(0).getBody()).getBodyPart(0);
        assertEquals(AttachmentProvider.getAttachmentUri(account, part.getAttachmentId()), viewer.getData());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void opensStoredPackageInInstaller() throws Exception {
        Account account = Preferences.getPreferences(RuntimeEnvironment.getApplication()).newAccount();
        byte[] apk = "PK package".getBytes("US-ASCII");
        // Stored with the Android package type, so showFile is expected to hand it to the
        // installer.
        AttachmentFixture.store(account, "INBOX", "11", "tool.apk", "application/vnd.android.package-archive", apk);
        Activity host = Robolectric.setupActivity(Activity.class);
        AttachmentFixture.row(host, account).showFile();
        Intent installer = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull(installer);
        assertEquals("content", installer.getData().getScheme()); // a file URI throws FileUriExposedException on a device
        assertArrayEquals(apk, RuntimeEnvironment.getApplication().getContentResolver().openInputStream(installer.getData()).readAllBytes());
    }
}
