package com.evledex.thinkmail.ui.netdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;

import standin.netdisk.NetDiskServer;

/**
 * A3: an attachment is saved into the enterprise-drive folder chosen on the screen: the drive
 * fetches it from its download address into that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveToNetDiskTest {
    // the net-disk manager keeps each user's drive session for the process: a user of its own here
    private static final String EMAIL = "saver@corp.example";

    private static void waitFor(SaveToNetDiskActivity activity, boolean finished, int items) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.lv_netdisk_list);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && (finished ? !activity.isFinishing()
                : list.getAdapter() == null || list.getAdapter().getCount() < items)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void savesAttachmentIntoChosenDriveFolder() throws Exception {
        NetDiskServer drive = NetDiskServer.start(0);
        NetDiskServer mailHost = NetDiskServer.start(0);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences prefs = Preferences.getPreferences(context);
            Account account = prefs.newAccount();
            account.setEmail(EMAIL);
            account.setStoreUri(drive.baseUrl() + "/webmail");
            account.save(prefs);
            LibCommon.saveLoginStringValue(context, EMAIL, "mailsid1,rmkey=k1");
            String folder = drive.putDrive(drive.driveRootId(), "Mail files", null);
            byte[] data = "%PDF-1.4 q".getBytes(StandardCharsets.US_ASCII);
            String attachId = mailHost.putDrive(mailHost.driveRootId(), "a", data);

            Intent intent = new Intent().putExtra("url", mailHost.driveAddress() + "/dl?id=" + attachId)
                    .putExtra("netdiskFlag", 0).putExtra("userName", "tester").putExtra("userEmail", EMAIL)
                    .putExtra("password", "secret").putExtra("serviceAddress", drive.driveAddress())
                    .putExtra("fileName", "report.pdf").putExtra("fileSize", (long) data.length)
                    .putExtra("is139Server", false);
            SaveToNetDiskActivity activity = Robolectric.buildActivity(SaveToNetDiskActivity.class, intent).setup().get();
            waitFor(activity, false, 1);
            Shadows.shadowOf((ListView) activity.findViewById(R.id.lv_netdisk_list)).performItemClick(0);
            waitFor(activity, false, 0);
            activity.findViewById(R.id.tv_submit).performClick();
            waitFor(activity, true, 0);
            assertTrue(activity.isFinishing());
            assertArrayEquals(data, drive.driveContent(folder, "report.pdf"));
        } finally {
            drive.stop();
            mailHost.stop();
        }
    }
}
