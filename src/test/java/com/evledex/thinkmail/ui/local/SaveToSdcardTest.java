package com.evledex.thinkmail.ui.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.view.AttachmentFixture;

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
        AttachmentFixture.store(account, "INBOX", "10", "report.pdf", "application/pdf", data);

        Activity host = Robolectric.setupActivity(Activity.class);
        AttachmentFixture.choose(AttachmentFixture.row(host, account), R.string.attachop_localsave);
        Intent save = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(SaveToSdcardActivity.class.getName(), save.getComponent().getClassName());

        SaveToSdcardActivity activity = Robolectric.buildActivity(SaveToSdcardActivity.class, save).setup().get();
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
