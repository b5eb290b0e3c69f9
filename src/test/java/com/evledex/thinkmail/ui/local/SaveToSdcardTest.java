package com.evledex.thinkmail.ui.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.internet.BinaryBody;
import com.evledex.thinkmail.lib.mail.internet.MimeBodyPart;
import com.evledex.thinkmail.lib.mail.internet.MimeHeader;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.internet.MimeMultipart;
import com.evledex.thinkmail.lib.mail.internet.TextBody;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.view.AttachInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * A2: "save to phone" on a stored attachment opens the folder chooser on external storage, and
 * saving in the chosen folder copies the attachment there under its name.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveToSdcardTest {

    @Test
    public void savesAttachmentIntoChosenFolder() throws Exception {
        // Robolectric reports the external storage as removed unless told otherwise, and the
        // chooser then closes before any copy: mounted, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "Download").mkdirs());
        byte[] data = "%PDF-1.4 q".getBytes("US-ASCII");

        Account account = Preferences.getPreferences(RuntimeEnvironment.getApplication()).newAccount();
        LocalStore store = LocalStore.getInstance(account, RuntimeEnvironment.getApplication());
        MimeMessage m = new MimeMessage();
        m.setUid("10");
        m.setFrom(new Address("dave@example.com"));
        m.setSubject("Report");
        MimeMultipart mp = new MimeMultipart();
        mp.addBodyPart(new MimeBodyPart(new TextBody("see attached"), "text/plain"));
        MimeBodyPart attachment = new MimeBodyPart(new BinaryBody(data), "application/pdf;\r\n name=\"report.pdf\"");
        attachment.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, "attachment; filename=\"report.pdf\"");
        mp.addBodyPart(attachment);
        m.setBody(mp);
        LocalStore.LocalFolder inbox = store.getFolder("INBOX");
        inbox.open(Folder.OpenMode.READ_WRITE);
        inbox.appendMessages(new Message[] { m });
        LocalStore.LocalMessage stored = store.getAttachmentManagerInfos(null, null).get(0);

        Activity host = Robolectric.setupActivity(Activity.class);
        AttachInfoView view = (AttachInfoView) LayoutInflater.from(host).inflate(R.layout.attachinfo_view, null);
        host.setContentView(view);
        view.bindAttachInfo(((MimeMultipart) stored.getBody()).getBodyPart(0), stored, null, null, account);
        view.findViewById(R.id.iv_attachment_opt).performClick();
        ListView menu = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_attachment_opt_list);
        Shadows.shadowOf(menu).performItemClick(1);
        Intent save = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(SaveToSdcardActivity.class.getName(), save.getComponent().getClassName());

        SaveToSdcardActivity activity = Robolectric.buildActivity(SaveToSdcardActivity.class, save).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Shadows.shadowOf((ListView) activity.findViewById(R.id.lv_sdcard_file_list)).performItemClick(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_submit).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertArrayEquals(data, Files.readAllBytes(new File(root, "Download/report.pdf").toPath()));
    }

    /** With no storage mounted the chooser closes at once ("insert an SD card"). */
    @Test
    public void closesWithoutStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Intent intent = new Intent().putExtra("filePath", "/nowhere/report.pdf").putExtra("fileName", "report.pdf");
        assertTrue(Robolectric.buildActivity(SaveToSdcardActivity.class, intent).setup().get().isFinishing());
    }
}
