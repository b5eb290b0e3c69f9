/*
 * Tests the file chooser in save-to-drive mode against a local net disk server. setUp creates an
 * account whose store URL points at that server and saves a login value under its address. Each
 * test fills the drive with folders and a file, starts the chooser, and polls its list until the
 * wanted entries appear. The first test opens a folder and confirms, then checks that the result
 * carries that folder's id and the file name. The second test opens a folder and uses the list's
 * header to go back up.
 */
package com.evledex.thinkmail.ui.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.CustomFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.netdisk.NetDiskServer;

/**
 * Saving an attachment to the enterprise drive: the chooser lists the drive's folders (disk:search) and returns the one picked.
 * The loader watches its path with a FileObserver; a drive folder id is no local path, which on a
 * device is simply never notified, but Robolectric's observer can't take it: it watches nothing here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveFolderChooserTest.IdleFileObserver.class)
public class DriveFolderChooserTest {
    @Implements(FileObserver.class)
    public static class IdleFileObserver {
        /**
         * __constructor__ is Robolectric's hook for a constructor; this one matches the (path,
         * mask) signature and ignores both values.
         */
        @Implementation
        protected void __constructor__(String path, int mask) {
        }

        @Implementation
        protected void startWatching() {
        }

        @Implementation
        protected void stopWatching() {
        }
    }

    /**
     * One address keys the account and the saved login value, and the chooser receives it as the
     * EMAIL extra.
     */
    private static final String EMAIL = "chooser@corp.example";
    private NetDiskServer server;

    @Before
    public void setUp() throws Exception {
        server = NetDiskServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(context);
        Account account = prefs.newAccount();
        account.setEmail(EMAIL);
        account.setStoreUri(server.baseUrl() + "/webmail");
        account.save(prefs);
        // Saved under EMAIL, the same address the chooser is given in its intent.
        LibCommon.saveLoginStringValue(context, EMAIL, "mailsid1,RMKEY=k1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 20 s, idling the main looper each round, for an entry with exactly that name
     * in the chooser's current list. The list or its adapter may not exist yet, so both are
     * null-checked. Returns the first match, or fails the test if none appears.
     */
    private static CustomFile shownWhenLoaded(FileChooserActivity chooser, String name) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) chooser.findViewById(R.id.listview);
            ListAdapter adapter = list == null ? null : list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                CustomFile file = (CustomFile) adapter.getItem(i);
                if (file != null && name.equals(file.getName())) {
                    return file;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void aDriveFolderIsOpenedAndChosen() throws Exception {
        // putDrive returns the new entry's id. Null content makes a folder and bytes make a file,
        // as the isDirectory checks below confirm.
        String reports = server.putDrive(server.driveRootId(), "reports", null);
        server.putDrive(server.driveRootId(), "loose.txt", new byte[]{1});
        // The nested folder's id is kept, so the listing shown after opening "reports" can be
        // matched by path.
        String year = server.putDrive(reports, "2026", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooserActivity.class)
                .putExtra(FileChooserActivity.MODE, FileChooserActivity.MODE_SAVE_FILE_TO_DRIVE)
                .putExtra(FileChooserActivity.EMAIL, EMAIL)
                .putExtra(FileChooserActivity.STOREURL, server.baseUrl() + "/webmail")
                .putExtra(FileChooserActivity.FILENAME, "invoice.pdf");
        ActivityController<FileChooserActivity> controller = Robolectric.buildActivity(FileChooserActivity.class, intent).setup();
        FileChooserActivity chooser = controller.get();

        CustomFile folder = shownWhenLoaded(chooser, "reports");
        assertTrue(folder.isDirectory());
        assertTrue(!shownWhenLoaded(chooser, "loose.txt").isDirectory());
        // Opening the folder replaces the listing with its children, whose paths are drive ids.
        chooser.onFileSelected(folder);
        assertEquals(year, shownWhenLoaded(chooser, "2026").getPath());

        // Confirming while inside "reports" must return that folder's id as parentId, together
        // with the FILENAME extra as name.
        chooser.findViewById(R.id.confirm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(reports, result.getStringExtra("parentId"));
        assertEquals("invoice.pdf", result.getStringExtra("name"));
    }

    @Test
    public void theBackHeaderOfADriveFolderGoesBackToItsParent() throws Exception {
        // The inner putDrive's id becomes the parent of "2026", giving a two-level tree.
        server.putDrive(server.putDrive(server.driveRootId(), "reports", null), "2026", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooserActivity.class)
                .putExtra(FileChooserActivity.MODE, FileChooserActivity.MODE_SAVE_FILE_TO_DRIVE)
                .putExtra(FileChooserActivity.EMAIL, EMAIL)
                .putExtra(FileChooserActivity.STOREURL, server.baseUrl() + "/webmail")
                .putExtra(FileChooserActivity.FILENAME, "invoice.pdf");
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
        chooser.onFileSelected(shownWhenLoaded(chooser, "reports"));
        shownWhenLoaded(chooser, "2026");

        ListView list = (ListView) chooser.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).performClick(); // the header: back to My drive
        // Seeing "reports" listed again as a folder shows that the listing is back at the drive
        // root.
        assertTrue(shownWhenLoaded(chooser, "reports").isDirectory());
    }
}
