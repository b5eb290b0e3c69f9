package com.evledex.thinkmail.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Test fixture: stored messages with attachments, and an attachment's row with its menu. */
public final class AttachmentFixture {

    /**
     * Stores a message "About NAME" with a text part and, unless name is null, one attachment, in
     * a folder of the account's local store.
     */
    public static void store(Account account, String folder, String uid, String name, String type, byte[] data)
            throws Exception {
        MimeMessage m = new MimeMessage();
        m.setUid(uid);
        m.setFrom(new Address("dave@example.com"));
        m.setSubject("About " + name);
        MimeMultipart mp = new MimeMultipart();
        mp.addBodyPart(new MimeBodyPart(new TextBody("see attached"), "text/plain"));
        if (name != null) {
            MimeBodyPart attachment = new MimeBodyPart(new BinaryBody(data), type + ";\r\n name=\"" + name + "\"");
            attachment.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, "attachment; filename=\"" + name + "\"");
            mp.addBodyPart(attachment);
        }
        m.setBody(mp);
        LocalStore.LocalFolder f = account.getLocalStore().getFolder(folder);
        f.open(Folder.OpenMode.READ_WRITE);
        f.appendMessages(new Message[] { m });
    }

    /** The row of the newest stored attachment, bound as the message screen binds it. */
    public static AttachInfoView row(Activity host, Account account) throws Exception {
        LocalStore.LocalMessage stored = account.getLocalStore().getAttachmentManagerInfos(null, null).get(0);
        AttachInfoView view = (AttachInfoView) LayoutInflater.from(host).inflate(R.layout.attachinfo_view, null);
        host.setContentView(view);
        view.bindAttachInfo(((MimeMultipart) stored.getBody()).getBodyPart(0), stored, null, null, account);
        return view;
    }

    /** Opens the row's menu and chooses the entry with that text. */
    public static void choose(AttachInfoView row, int text) {
        row.findViewById(R.id.iv_attachment_opt).performClick();
        ListView menu = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_attachment_opt_list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (row.getContext().getString(text).equals(menu.getAdapter().getItem(i))) {
                Shadows.shadowOf(menu).performItemClick(i);
            }
        }
    }
}
