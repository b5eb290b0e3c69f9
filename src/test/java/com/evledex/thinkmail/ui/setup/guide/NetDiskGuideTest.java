/*
 * Checks the net-disk guide flow against a local upgrade server. setUp starts the server on a free
 * port and saves a current account whose store URI points at it, since the guide is fetched from
 * the account's HTTP host. The first test publishes two guide images as version 2 and opens the
 * mail home, which starts DownloadImageIntentService; the service is then run by hand. After it
 * stops itself, the test waits for the stored guide version and checks that the splash screen
 * opens the guide with one page per image. The second test deletes the account before the service
 * runs and expects the service still to stop itself within the time limit.
 */
package com.evledex.thinkmail.ui.setup.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppSetting;
import com.evledex.thinkmail.lib.service.DownloadImageIntentService;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.setup.WelcomeMessage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.upgrade.UpgradeServer;

/** The first-run net-disk guide: the mail home fetches a newly published guide, the next start shows its pages. */
@RunWith(RobolectricTestRunner.class)
public class NetDiskGuideTest {

    /** The mail home the test starts: closed afterwards, so that its listeners leave the app-wide controllers. */
    private final OpenScreens screens = new OpenScreens();
    /**
     * A new server per test on port 0, whose chosen port goes into the store URI.
     */
    private UpgradeServer upgrade;
    private Application app;

    @Before
    public void setUp() throws Exception {
        upgrade = new UpgradeServer(0);
        upgrade.start();
        app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        Account account = prefs.newAccount();
        account.setEmail("bob@corp.example");
        // the guide comes from the account's HTTP host
        account.setStoreUri("http://127.0.0.1:" + upgrade.getPort() + "/RmWeb/mail::::bob@corp.example::::secret");
        account.save(prefs);
        prefs.setCurrentAccount(account);
    }

    @After
    public void tearDown() {
        screens.closeAll();
        upgrade.stop();
    }

    @Test
    public void theMailHomeFetchesANewGuideThatTheNextStartShows() throws Exception {
        Map<String, byte[]> pages = new LinkedHashMap<String, byte[]>();
        // Each page body begins with the PNG signature bytes and differs in its last byte. The
        // LinkedHashMap keeps insertion order, so drive1 comes before drive2.
        pages.put("drive1.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 1});
        pages.put("drive2.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 2});
        // Published as guide version 2, and the wait below ends when the app has stored that same
        // number.
        upgrade.setGuideImages(2, pages);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // listAccounts only starts an activity from the caller, so the captured intent is launched
        // through screens, which lets tearDown close it.
        Accounts.listAccounts(caller);
        screens.start(Accounts.class, Shadows.shadowOf(caller).getNextStartedActivity());
        // Opening the mail home is expected to start the download service, so the next started
        // service must be it.
        Intent fetch = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(DownloadImageIntentService.class.getName(), fetch.getComponent().getClassName());
        ServiceController<DownloadImageIntentService> service =
                Robolectric.buildService(DownloadImageIntentService.class, fetch).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20000;
        // as on Android, the service is destroyed once its work returns and it stops itself
        while (!Shadows.shadowOf(service.get()).isStoppedBySelf()) {
            assertTrue("service not stopped", System.currentTimeMillis() < end);
        }
        service.destroy();
        // the service marks the guide as new, then stores its version
        while (ThinkMailAppSetting.getInstance(app).getFirstDynamicNetdiskVersion() != 2) {
            assertTrue("guide not fetched", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The "opened" flag, set before the version, must also be true.
        assertTrue(ThinkMailAppSetting.getInstance(app).isFirstDynamicNetdiskOpened());

        WelcomeMessage splash = Robolectric.buildActivity(WelcomeMessage.class).setup().get();
        // Idling a second of main-looper time lets the splash screen's delayed work run and start
        // the next activity.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent guide = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(OANetDiskGuideActivity.class.getName(), guide.getComponent().getClassName());
        OANetDiskGuideActivity screen = Robolectric.buildActivity(OANetDiskGuideActivity.class, guide).setup().get();
        // Two images were published, so the pager's adapter must hold two pages.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.guide_viewpager)).getAdapter().getCount());
    }

    @Test
    public void theFetchStartedBeforeTheAccountIsRemovedStopsQuietly() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Accounts.listAccounts(caller);
        screens.start(Accounts.class, Shadows.shadowOf(caller).getNextStartedActivity());
        Intent fetch = Shadows.shadowOf(app).getNextStartedService();
        // the user signs out of the only account before the service runs
        Preferences prefs = Preferences.getPreferences(app);
        // Deleting the only account after the fetch intent is captured but before the service runs
        // checks that the service still finishes.
        prefs.deleteAccount(prefs.getCurrentAccount());
        DownloadImageIntentService service =
                Robolectric.buildService(DownloadImageIntentService.class, fetch).create().startCommand(0, 1).get();
        long end = System.currentTimeMillis() + 20000;
        // Only completion is checked here, and no guide state is asserted.
        while (!Shadows.shadowOf(service).isStoppedBySelf()) {
            assertTrue("service not stopped", System.currentTimeMillis() < end);
        }
    }
}
