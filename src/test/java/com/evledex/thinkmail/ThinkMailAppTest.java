/*
 * Checks the application that the manifest names, in two ways. The first test checks the startup
 * state it sets up, then sends it calendar-status broadcasts: a broadcast for an address with a
 * saved HTTP account passes its session to the calendar SDK, and one for any other address leaves
 * the session as it was. The second test saves an account with an automatic check interval and
 * runs onCreate again. The app should then start MailService, and that service should schedule an
 * alarm for the mail check.
 */
package com.evledex.thinkmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.service.MailService;
import com.evledex.thinkmail.ui.setting.skin.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import cn.evledex.calendar.app.CalendarSDK;

/**
 * RobolectricTestRunner creates the Application named in the manifest before each test, and the
 * first assertions check exactly that.
 */
@RunWith(RobolectricTestRunner.class)
public class ThinkMailAppTest {

    @Test
    public void theAppFromTheManifestStartsAndPassesCalendarSessionsToTheCalendarSdk() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ThinkMailApp);
        // The SDK manager must hold the same Application object, since other code reaches the app
        // through it.
        assertEquals(app, ThinkMailSDKManager.instance.getApplication());
        assertEquals(R.style.theme_blue, Common.THEME_COLOR);
        assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited());

        Preferences prefs = Preferences.getPreferences(app);
        Account account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        // The calendar URL asserted below keeps this URI's scheme, host and port and replaces the
        // path with /calendar/s.
        account.setStoreUri("http://127.0.0.1:1/RmWeb/mail::::alice@corp.example::::pw");
        account.save(prefs);
        // Making the account current, as well as saving it, is part of the state the calendar
        // receiver is tested with.
        prefs.setCurrentAccount(account);

        Intent status = new Intent(LibCommon.CALENDAR_STATUS_CHANGED);
        status.putExtra("email", "alice@corp.example");
        status.putExtra("mobilenumber", "13800000000");
        status.putExtra("rmkey", "k1");
        status.putExtra("sid", "s1");
        // An ordered broadcast is delivered through the main looper, so the receiver runs only
        // when the looper is idled on the next line.
        app.sendOrderedBroadcast(status, null);
        ShadowLooper.idleMainLooper();

        // The session's sid comes from the broadcast, and its URL comes from the saved account's
        // store URI.
        assertEquals("http://127.0.0.1:1/calendar/s", CalendarSDK.getInstance(app).getCalAccount().getCalendarUrl());
        assertEquals("s1", CalendarSDK.getInstance(app).getCalAccount().getSid());

        // An address without a saved HTTP account leaves the calendar session alone.
        status.putExtra("email", "bob@qq.com");
        // The same Intent is reused, so only the address and sid change; the other extras stay as
        // they were in the first broadcast.
        status.putExtra("sid", "s2");
        app.sendOrderedBroadcast(status, null);
        ShadowLooper.idleMainLooper();
        // The sid stays at the first session's value, because no HTTP account matches this
        // address.
        assertNotEquals("s2", CalendarSDK.getInstance(app).getCalAccount().getSid());
    }

    @Test
    public void theAppCreatedAgainPlansTheMailCheck() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        Account account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        account.setStoreUri("http://127.0.0.1:1/RmWeb/mail::::alice@corp.example::::pw");
        // A nonzero interval is what gives the restarted app a mail check to plan.
        account.setAutomaticCheckIntervalMinutes(15);
        account.save(prefs);

        // Calling onCreate again stands in for a new process start that finds the saved account.
        app.onCreate(); // the process starts again, with the saved account
        // The service intent the app sent, as recorded by the shadow; the test expects it to be
        // the first one started.
        Intent reset = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(MailService.class.getName(), reset.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the test builds MailService with
        // that intent and delivers one start command (flags 0, start id 1).
        Robolectric.buildService(MailService.class, reset).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Any scheduled alarm passes; the test does not check the alarm's time against the
        // interval.
        assertNotNull("no mail check planned", Shadows.shadowOf(alarms).getNextScheduledAlarm());
    }
}
