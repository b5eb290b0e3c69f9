/*
 * Tests SaveToSdcardActivity, the folder chooser that copies an attachment onto external storage.
 * The first test follows the full path through AttachmentFixture: a mail with an attachment is
 * received from a MailApiServer, the row's "save to phone" option starts the chooser, the first
 * listed folder is picked, and the copied file is compared byte for byte. The second test starts
 * the chooser directly with storage removed and expects it to finish during setup.
 */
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
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.MailJobsTest;
import com.evledex.thinkmail.ui.view.AttachInfoView;
import com.evledex.thinkmail.ui.view.AttachmentFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.mail.MailApiServer;

/**
 * A2: "save to phone" on the attachment of a received mail, read from the mail home's list, downloads
 * it, opens the folder chooser on external storage, and saving in the chosen folder copies it there
 * under its name.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveToSdcardTest {

    private final OpenScreens screens = new OpenScreens();

    @Test
    public void savesAttachmentIntoChosenFolder() throws Exception {
        // Robolectric reports the external storage as removed unless told otherwise, and the
        // chooser then closes before any copy: mounted, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // mkdirs returns true only if it created the folder, so Download must be absent
        // beforehand; it is the folder the copy is expected in.
        assertTrue(new File(root, "Download").mkdirs());
        // receive returns the running server, which the finally block stops together with the
        // screens whatever the outcome.
        MailApiServer server = AttachmentFixture.receive("alice@corp.example");
        try {
            AttachInfoView row = AttachmentFixture.openRow(screens);
            AttachmentFixture.choose(row, R.string.attachop_localsave);
            // The save screen is started from the row's activity, so its intent is taken from that
            // activity.
            Intent save = AttachmentFixture.nextStarted((Activity) row.getContext());
            assertEquals(SaveToSdcardActivity.class.getName(), save.getComponent().getClassName());

            SaveToSdcardActivity activity = screens.start(SaveToSdcardActivity.class, save);
            // Position 0 is taken to be Download, the folder made above, since the final check
            // reads the file from there.
            Shadows.shadowOf((ListView) activity.findViewById(R.id.lv_sdcard_file_list)).performItemClick(0);
            // Idling lets the work posted by the item click finish before submit is pressed.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.tv_submit).performClick();
            // Finishing signals that the copy is done, after which the file under the name LEDGER
            // must hold exactly LEDGER_DATA.
            MailJobsTest.await("not saved", activity::isFinishing);
            assertArrayEquals(AttachmentFixture.LEDGER_DATA, Files.readAllBytes(new File(root, "Download/" + AttachmentFixture.LEDGER).toPath()));
        } finally {
            screens.closeAll();
            server.stop();
        }
    }

    /** With no storage mounted the chooser closes at once ("insert an SD card"). */
    @Test
    public void closesWithoutStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Intent intent = new Intent().putExtra("filePath", "/nowhere/report.pdf").putExtra("fileName", "report.pdf");
        // setup runs create, start and resume, so a finish called in any of them already shows in
        // isFinishing.
        assertTrue(Robolectric.buildActivity(SaveToSdcardActivity.class, intent).setup().get().isFinishing());
    }
}
