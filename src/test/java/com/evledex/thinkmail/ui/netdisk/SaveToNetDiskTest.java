/*
 * Checks saving a received attachment into a chosen drive folder. A drive server and a mail server
 * holding a mail for the address are started, the address's drive host is mapped to the drive
 * server, and a folder is created there. The attachment row's menu action must start
 * SaveToNetDiskActivity, where the first listed folder is clicked and submitted. After the screen
 * finishes, the bytes stored under the attachment's name are compared with the fixture's data. All
 * screens and both servers are closed in finally.
 */
package com.evledex.thinkmail.ui.netdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.MailJobsTest;
import com.evledex.thinkmail.ui.view.AttachInfoView;
import com.evledex.thinkmail.ui.view.AttachmentFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.mail.MailApiServer;
import standin.netdisk.NetDiskServer;

/**
 * A3: the attachment of a received mail, read from the mail home's list, is saved into the
 * enterprise-drive folder chosen on the screen: the drive fetches it from the mail server's
 * download address and keeps it under its name.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveToNetDiskTest {
    // the net-disk manager keeps each user's drive session for the process: a user of its own here;
    // the drive of @vendor.example mail is found at mail.vendor.example (server_hosts)
    private static final String EMAIL = "saver@vendor.example";

    /**
     * Records the screens the test starts so closeAll can shut them down afterwards.
     */
    private final OpenScreens screens = new OpenScreens();

    @Test
    public void savesAttachmentIntoChosenDriveFolder() throws Exception {
        NetDiskServer drive = NetDiskServer.start(0);
        MailApiServer server = AttachmentFixture.receive(EMAIL);
        try {
            // Maps the drive host of the account's domain to the local drive server's port before
            // the attachment row is opened.
            RuntimeEnvironment.getApplication().getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                    .putString("mail.vendor.example", "127.0.0.1:" + drive.getPort()).commit();
            String folder = drive.putDrive(drive.driveRootId(), "Mail files", null);
            AttachInfoView row = AttachmentFixture.openRow(screens);
            AttachmentFixture.choose(row, R.string.attachop_disksave);
            Intent save = AttachmentFixture.nextStarted((Activity) row.getContext());
            // The menu entry must start SaveToNetDiskActivity, checked by class name before the
            // screen is built from that intent.
            assertEquals(SaveToNetDiskActivity.class.getName(), save.getComponent().getClassName());

            SaveToNetDiskActivity activity = screens.start(SaveToNetDiskActivity.class, save);
            ListView list = (ListView) activity.findViewById(R.id.lv_netdisk_list);
            MailJobsTest.await("no drive folder listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            // The first row is taken as the folder created above, and submit then saves into it.
            Shadows.shadowOf(list).performItemClick(0);
            activity.findViewById(R.id.tv_submit).performClick();
            MailJobsTest.await("not saved", activity::isFinishing);
            // The folder must hold bytes equal to the fixture's data under the attachment's name.
            assertArrayEquals(AttachmentFixture.LEDGER_DATA, drive.driveContent(folder, AttachmentFixture.LEDGER));
        } finally {
            screens.closeAll();
            server.stop();
            drive.stop();
        }
    }
}
