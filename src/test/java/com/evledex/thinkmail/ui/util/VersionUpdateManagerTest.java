/*
 * Runs the check, download and install path of VersionUpdateManager against a local upgrade
 * server. setUp stores the server's address under the upgrade base URL's host in the
 * "server_hosts" preferences and registers a listener on the shared manager. The listener turns
 * each callback into a text event, and awaitEvent removes these events oldest first. tearDown
 * removes the listener so later use of the same singleton doesn't write to this list. One test
 * publishes a newer version and follows the download to the installer intent, and the other
 * publishes the current version and expects no update.
 */
package com.evledex.thinkmail.ui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evledex.thinkmail.ui.upgrade.BaseConfig;
import com.evledex.thinkmail.ui.upgrade.manager.AppInstall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.upgrade.UpgradeServer;

/** T7: check for an update against the upgrade stand-in, then download and install it. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateManagerTest {

    private UpgradeServer server;
    private Application app;
    /**
     * Filled by listener callbacks and compared as whole strings, so the field order is fixed by
     * the format built in showNewVerionDialog.
     */
    private final List<String> events = new ArrayList<String>();
    private final VersionUpdateManager.IVersionCheckListener listener = new VersionUpdateManager.IVersionCheckListener() {
        public void showNewVerionDialog(String name, String desc, String url, int level, long fileSize) {
            events.add("new " + name + " " + desc + " " + level + " " + fileSize + " " + url);
        }
        public void showUnFindNewVersionToast() {
            events.add("none");
        }
        public void showCheckFailToast(String msg) {
            events.add("fail " + msg);
        }
        // State changes are not recorded, and the tests read hasNewVersion directly instead.
        public void changeVersionState(boolean hasNewVersion) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new UpgradeServer(0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                .putString(android.net.Uri.parse(BaseConfig.getUpgradeBaseUrl()).getHost(), "127.0.0.1:" + server.getPort()).commit();
        VersionUpdateManager.getIntance().addUpgradeCheckListener(listener);
    }

    @After
    public void tearDown() {
        VersionUpdateManager.getIntance().removeUpgradeCheckListener(listener);
        server.stop();
    }

    /**
     * Waits up to 100 rounds of 100 ms (about 10 s), idling the main looper each round because
     * callbacks may be posted there. It fails if nothing arrived, and otherwise removes and
     * returns the oldest event.
     */
    private String awaitEvent() throws InterruptedException {
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertFalse("no answer from the upgrade check", events.isEmpty());
        return events.remove(0);
    }

    @Test
    public void findsNewerVersionDownloadsAndOpensInstaller() throws Exception {
        byte[] apk = "new package".getBytes("UTF-8");
        // Version code 2 with the 11-byte package, which the check should report as new.
        server.publish(BaseConfig.getProductId(), new UpgradeServer.Version(2, "2.0", "fixes", 2, apk));

        VersionUpdateManager.getIntance().checkVerUpdateDirect();
        String event = awaitEvent();
        assertTrue(event, event.startsWith("new 2.0 fixes 2 " + apk.length + " http://"));
        assertTrue(VersionUpdateManager.getIntance().hasNewVersion());

        // Registered before the download so that its completion can lead to the installer, and
        // unregistered in finally even if an assertion fails.
        AppInstall.getInstance(app).registerReceiver();
        try {
            VersionUpdateManager.getIntance().updateNow(app, event.substring(event.indexOf("http://")), apk.length);
            Intent install = null;
            for (int i = 0; i < 100 && install == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                install = Shadows.shadowOf(app).getNextStartedActivity();
            }
            assertNotNull("installer not opened", install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("content", install.getData().getScheme()); // the installer reads it by the granted URI
            // Reads the downloaded file back through the content resolver and requires the
            // published bytes.
            assertArrayEquals(apk, app.getContentResolver().openInputStream(install.getData()).readAllBytes());
            // Once the install is handed off, no new version is pending.
            assertFalse(VersionUpdateManager.getIntance().hasNewVersion());
        } finally {
            AppInstall.getInstance(app).unregisterReceiver();
        }
    }

    @Test
    public void sameVersionOnServerIsNoUpdate() throws Exception {
        // Version code 1 with a one-byte package must make the check report "none".
        server.publish(BaseConfig.getProductId(), new UpgradeServer.Version(1, "1.0", "", 1, new byte[1]));

        VersionUpdateManager.getIntance().checkVerUpdateDirect();
        assertEquals("none", awaitEvent());
        assertFalse(VersionUpdateManager.getIntance().hasNewVersion());
    }
}
