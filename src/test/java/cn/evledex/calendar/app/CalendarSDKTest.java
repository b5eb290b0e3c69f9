/*
 * Exercises CalendarSDK end to end against an in-process CalendarServer. It covers mail to-do
 * events through direct calls, local events pushed and pulled by syncs over the HTTP API and over
 * CalDAV, subscription to public calendars, and the re-arming sync alarm. setUp clears the SDK and
 * sync-job singletons and hands a fresh SDK session credentials for this test's server, so no
 * state or server URL carries over between tests. Most tests sync through syncNow, which binds a
 * Robolectric SyncService, runs one sync and fails unless it completes successfully. tearDown
 * waits for syncs still running before the server stops.
 */
package cn.evledex.calendar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.evledex.calendar.CalMainActivityTest;
import cn.evledex.calendar.app.calsquare.CalendarSquareManager;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.net.model.response.CalendarSquareCalendarResponse;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.calendar.receivers.StartUpIntentReceiver;
import cn.evledex.calendar.sync.SyncService;
import cn.evledex.calendar.sync.SyncStatusHandler;
import cn.evledex.calendar.util.SyncSettingsUtils;
import cn.evledex.library.base.SingletonFactory;
import cn.evledex.library.database.DaoManagerFactory;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.calendar.CalendarServer;

/**
 * The calendar library against the calendar stand-in: mail to-do events, an event added locally
 * that a sync sends to the server and brings back, and server changes pulled by a sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarSDKTest {

    /**
     * The account address is shared by the SDK credentials, every event's owner and every DAO
     * query, and the IMAP tests save a mail account with it too. So the HTTP session and CalDAV
     * act as the same user.
     */
    private static final String USER = "alice@corp.example";

    /**
     * Created per test on port 0, so it listens on a free port whose URL reaches the SDK through
     * getCalendarUrl.
     */
    private CalendarServer server;
    private Application app;
    private CalendarSDK sdk;

    @Before
    public void setUp() throws Exception {
        server = new CalendarServer(0);
        // Registered under the same session id the SDK is given in setEnterpriseSessionCredentials
        // below.
        server.addSession("sid-1");
        server.start();
        app = RuntimeEnvironment.getApplication();
        // the SDK and the sync job are process singletons: start each test from a fresh process
        ReflectionHelpers.setStaticField(CalendarSDK.class, "mInstance", null);
        // SyncJob is looked up by name and its static instance cleared like mInstance above, so
        // getInstance builds both anew for this test.
        ReflectionHelpers.setStaticField(Class.forName("cn.evledex.calendar.sync.SyncJob"), "instance", null);
        SingletonFactory.releaseCache();
        sdk = CalendarSDK.getInstance(app);
        sdk.initCalendarThinkMail(null);
        // Points the SDK at this test's server; the session id matches the one added to the server
        // above.
        sdk.setEnterpriseSessionCredentials(USER, "13800000000", "rmkey-1", "sid-1", server.getCalendarUrl());
    }

    @After
    public void tearDown() throws InterruptedException {
        CalMainActivityTest.waitForSyncs(); // before the next test resets the store under them
        server.stop();
    }

    @Test
    public void mailTodoEventIsAddedFetchedUpdatedAndDeleted() {
        // Each callback appends one entry, so the final string checks both which callbacks ran and
        // in what order.
        final List<String> log = new ArrayList<String>();
        final MailEvent[] fetched = new MailEvent[1];
        long start = minute(2030, Calendar.MARCH, 4, 9, 30);
        // The next line reads the event from the server with no wait or latch, so the add must
        // reach the server before this call returns.
        sdk.addMailEvent("mid-1", "Reply to Bob", start, true, false, true, new CalendarController.IAddMailEventCallback() {
            public void onSuccess(MailEvent event) { log.add("added"); }
            public void onFail(String code, String msg) { log.add("add failed " + code); }
        });
        assertEquals("Reply to Bob", server.getMailEvents().get("mid-1").get("title"));

        long later = minute(2030, Calendar.MARCH, 5, 14, 0);
        // Changes title, start time and the three flags; the fetch below expects the new title and
        // time and getRecMySms 1 after this update.
        sdk.updateMailEvent("mid-1", "Reply to Carol", later, true, true, false, new CalendarController.IUpdateMailEventCallback() {
            public void onSuccess(MailEvent event) { log.add("updated"); }
            public void onFail(String code, String msg) { log.add("update failed " + code); }
        });
        CalendarController.IFetchMailEventCallback fetch = new CalendarController.IFetchMailEventCallback() {
            public void onSuccess(MailEvent event) { fetched[0] = event; }
            public void onFail(String code, String msg) { log.add("fetch failed " + code); }
        };
        sdk.fetchMailEvent("mid-1", fetch);
        assertEquals("Reply to Carol", fetched[0].getTitle());
        assertEquals(later, fetched[0].getDtStart());
        assertEquals(1, fetched[0].getRecMySms());

        CalendarController.IDelMailEventCallback del = new CalendarController.IDelMailEventCallback() {
            public void onSuccess() { log.add("deleted"); }
            public void onFail(String code, String msg) { log.add("delete failed " + code); }
        };
        // Deleting twice: the first call succeeds and the second reaches onFail with
        // FA_CALENDAR_NOT_EXIST because the server no longer holds mid-1. The log string pins that
        // as the last entry.
        sdk.delMailEvent("mid-1", del);
        sdk.delMailEvent("mid-1", del);
        assertEquals("[added, updated, deleted, delete failed FA_CALENDAR_NOT_EXIST]", log.toString());
        assertTrue(server.getMailEvents().isEmpty());
    }

    @Test
    public void eventAddedLocallyReachesServerAndServerChangesComeBackBySync() throws Exception {
        VEvent event = new VEvent();
        event.setUser_id(USER);
        event.setLabelId("10");
        event.setTitle("Standup");
        event.setDtstart(minute(2030, Calendar.MARCH, 4, 9, 0));
        event.setDtend(minute(2030, Calendar.MARCH, 4, 9, 15));
        // SendInterval and DateFlag are checked again after a server-side title change, so a pull
        // must keep them rather than reset them.
        event.setSendInterval(4);
        event.setDateFlag("0100010");
        event.setCalendarType("10");
        // saveEventToDb only writes the local database; a positive row id shows the event exists
        // before the first sync.
        long row = sdk.getCalendarController().saveEventToDb(event);
        assertTrue(row > 0);
        // Label 1001 exists only on the server; the LabelDao check below shows the sync brings it
        // down.
        server.addLabel("1001", "Work", "#d0021b");

        syncNow();

        Map<String, CalendarServer.Event> onServer = server.getEvents();
        // Exactly one server event, so the upload was not duplicated; its gid then links the
        // server copy to the local row.
        assertEquals(1, onServer.size());
        CalendarServer.Event sent = onServer.values().iterator().next();
        assertEquals("Standup", sent.fields.get("title"));
        assertEquals("0100010", sent.fields.get("week"));
        VEvent local = CalendarController.getEventDao().queryEventIdByGid(sent.gid, USER);
        assertNotNull(local);
        // The local row must carry the seqNo the server assigned, which fetchEvent uses further
        // down to look the event up by server id.
        assertEquals(sent.seqNo, local.getSeq_no());
        LabelDao labels = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
        assertEquals("Work", labels.queryLabelListBySeqNo(USER, "1001").get(0).getLabel_name());

        // A change made only on the server: the next sync must overwrite the local title while the
        // other fields stay as saved.
        server.updateEventTitle(sent.gid, "Standup (moved)");
        syncNow();

        local = CalendarController.getEventDao().queryEventIdByGid(sent.gid, USER);
        assertEquals("Standup (moved)", local.getTitle());
        assertEquals(4, local.getSendInterval());
        assertEquals("0100010", local.getDateFlag());
        assertEquals(minute(2030, Calendar.MARCH, 4, 9, 0), local.getDtstart());
        // Still one event for the user, so the pulled change updated the row in place instead of
        // adding a second one.
        assertEquals(1, CalendarController.getEventDao().queryEventList(USER).size());

        // edited locally: the next sync sends the change
        local.setSite("Room 4");
        local.setDirty(1);
        // Writes the edited, dirty-marked row back under its own id before the sync reads it.
        sdk.getCalendarController().updateEventById(local, local.getId());
        syncNow();
        assertEquals("Room 4", server.getEvents().get(sent.gid).fields.get("site"));

        // fetched by its server id
        final VEvent[] fetched = new VEvent[1];
        final CountDownLatch got = new CountDownLatch(1);
        // fetchEvent answers asynchronously, so the latch waits up to ten seconds. Either callback
        // counts down; on failure fetched[0] stays null and the next assertion fails.
        sdk.fetchEvent(sent.seqNo, 0, new CalendarController.IFetchEventCallback() {
            public void onSuccess(VEvent item) { fetched[0] = item; got.countDown(); }
            public void onFail(String code, String msg) { got.countDown(); }
        });
        got.await(10, TimeUnit.SECONDS);
        assertEquals("Room 4", fetched[0].getSite());

        // deleted locally: the next sync deletes it on the server too
        local = CalendarController.getEventDao().queryEventIdByGid(sent.gid, USER);
        // Hides the row locally. The sync then removes the event on the server, and the local list
        // for the user drops to zero.
        sdk.getCalendarController().invisibleEventById(local.getId());
        syncNow();
        assertTrue(server.getEvents().isEmpty());
        assertEquals(0, CalendarController.getEventDao().queryEventList(USER).size());
    }

    @Test
    public void publicCalendarIsFoundSubscribedAndSynced() throws Exception {
        // Puts public calendar 2001 in category 1 on the server so the fetch below lists it and
        // the subscribe finds it.
        server.addPublicLabel(1, "Sports", "2001", "World Cup", "FIFA", "match days");
        final List<Object> got = new ArrayList<Object>();
        // Two requests run concurrently; each callback, success or failure, counts down once, so
        // the wait ends when both have answered.
        final CountDownLatch done = new CountDownLatch(2);
        CalendarSquareManager.fetchCalendarListByCategory(app, new CalendarSquareManager.ICalendarSquareCalendar() {
            public void onFetchSuccess(CalendarSquareCalendarResponse r) { got.add(r.labelSquares.get(0).getLabelName()); done.countDown(); }
            public void onFetchError(String errorCode, String errorMsg) { got.add(errorCode); done.countDown(); }
        }, 1, 20, 1);
        CalendarSquareManager.subscribeLabel(app, "2001", "#00ff00", new CalendarSquareManager.ICalendarSquareSubscribeListener() {
            public void onSuccess(String labelId) { got.add("subscribed " + labelId); done.countDown(); }
            public void onFail(String labelId, String errorCode, String errorMsg) { got.add(errorCode); done.countDown(); }
        });
        done.await(10, TimeUnit.SECONDS);
        // The assertion message is the collected results, so a failure shows any error codes that
        // replaced the expected entries.
        assertTrue(got.toString(), got.contains("World Cup") && got.contains("subscribed 2001"));
        // Only after this sync is label 2001 expected in LabelDao.
        syncNow();
        final LabelDao labels = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
        assertEquals("World Cup", labels.queryLabelListBySeqNo(USER, "2001").get(0).getLabel_name());

        // unsubscribed: the listener, which refreshes its list, finds the calendar gone
        final CountDownLatch cancelled = new CountDownLatch(1);
        CalendarSquareManager.disSubscribeLabel(app, "2001", new CalendarSquareManager.ICalendarSquareDisSbuscribeListener() {
            // Counts local labels with seqNo 2001; the expected "listed 0" shows the local copy is
            // gone by the time onSuccess runs.
            public void onSuccess(String labelId) { got.add("listed " + labels.queryLabelListBySeqNo(USER, labelId).size()); cancelled.countDown(); }
            public void onFail(String labelId, String errorCode, String errorMsg) { got.add(errorCode); cancelled.countDown(); }
        });
        cancelled.await(10, TimeUnit.SECONDS);
        assertTrue(got.toString(), got.contains("listed 0") && server.getSubscribed().isEmpty());
    }

    @Test
    public void imapAccountSyncsThroughCalDav() throws Exception {
        // a non-HTTP (IMAP) mail account: the calendar syncs with CalDAV, as that account's user
        Preferences prefs = Preferences.getPreferences(app);
        Account account = prefs.newAccount();
        account.setEmail(USER);
        // An imap store URI makes the calendar use CalDAV. The user part is percent-encoded
        // because it holds an @, and user and password must match addDavUser below.
        account.setStoreUri("imap://alice%40corp.example:pw@imap.corp.example:143");
        account.save(prefs);
        prefs.setCurrentAccount(account);
        server.addDavUser(USER, "pw");
        VEvent event = new VEvent();
        event.setUser_id(USER);
        event.setLabelId("10");
        event.setTitle("Review");
        event.setDtstart(minute(2030, Calendar.MARCH, 4, 9, 0));
        event.setDtend(minute(2030, Calendar.MARCH, 4, 9, 15));
        event.setSendInterval(4);
        event.setDateFlag("0100010");
        sdk.getCalendarController().saveEventToDb(event);
        server.addLabel("1001", "Work", "#d0021b");

        syncNow();

        assertEquals(1, server.getDavObjects().size());
        CalendarServer.DavObject sent = server.getDavObjects().values().iterator().next();
        // Per this assertion, the seven-character day flag 0100010 becomes a weekly rule: its 1s
        // at positions 1 and 5 are Monday and Friday, so position 0 is Sunday.
        assertTrue(sent.ics.contains("RRULE:FREQ=WEEKLY;BYDAY=MO,FR"));
        // CalDAV objects are keyed by uid, and the local row stores that uid as its gid.
        VEvent local = CalendarController.getEventDao().queryEventIdByGid(sent.uid, USER);
        assertEquals("Review", local.getTitle());
        assertEquals("0100010", local.getDateFlag());
        LabelDao labels = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
        assertEquals("Work", labels.queryLabelListBySeqNo(USER, "1001").get(0).getLabel_name());

        sdk.getCalendarController().invisibleEventById(local.getId());
        syncNow();
        assertTrue(server.getDavObjects().isEmpty());
        assertEquals(null, CalendarController.getEventDao().queryEventIdByGid(sent.uid, USER)); // the server took the delete
    }

    @Test
    public void notesOfSeveralLinesComeBackWholeThroughCalDav() throws Exception {
        Preferences prefs = Preferences.getPreferences(app);
        Account account = prefs.newAccount();
        account.setEmail(USER);
        account.setStoreUri("imap://alice%40corp.example:pw@imap.corp.example:143");
        account.save(prefs);
        prefs.setCurrentAccount(account);
        server.addDavUser(USER, "pw");
        VEvent event = new VEvent();
        event.setUser_id(USER);
        event.setLabelId("10");
        event.setTitle("Lunch, then review");
        // A newline, a semicolon and commas are characters that iCalendar escapes in text values.
        // The round trip must return content, site and title unchanged.
        event.setContent("Agenda:\nbudget; hiring");
        event.setSite("Room 4, floor 2");
        event.setDtstart(minute(2030, Calendar.MARCH, 4, 12, 0));
        event.setDtend(minute(2030, Calendar.MARCH, 4, 13, 0));
        sdk.getCalendarController().saveEventToDb(event);
        // the sync token that a static cache keeps from an earlier test's server, and leaves for a later one
        SyncSettingsUtils.saveSyncTimestamp(USER, "");
        // The token is cleared again in finally, even on failure, so the one this test leaves is
        // not reused against the next test's server.
        try {
            syncNow();

            // The only DAV object's key finds the local row, which after the pull must hold all
            // three fields exactly as saved.
            VEvent local = CalendarController.getEventDao().queryEventIdByGid(server.getDavObjects().keySet().iterator().next(), USER);
            assertEquals("Lunch, then review", local.getTitle());
            assertEquals("Agenda:\nbudget; hiring", local.getContent());
            assertEquals("Room 4, floor 2", local.getSite());
        } finally {
            SyncSettingsUtils.saveSyncTimestamp(USER, "");
        }
    }

    @Test
    public void syncAlarmReArmsEvery30MinutesAndStartsTheSync() {
        // Taken before the receiver runs, so a correct alarm falls between this plus 30 minutes
        // (1800000 ms) and the current time plus 30 minutes.
        long before = System.currentTimeMillis();
        new StartUpIntentReceiver().onReceive(app, new Intent(Constants.ACTION_ALARM));
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertTrue(next.getTriggerAtMs() >= before + 1800000L && next.getTriggerAtMs() <= System.currentTimeMillis() + 1800000L);
        // The scheduled PendingIntent carries ACTION_ALARM again, so each firing schedules the
        // next one.
        assertEquals(Constants.ACTION_ALARM, Shadows.shadowOf(next.operation).getSavedIntent().getAction());
        // Besides re-arming, the receiver starts SyncService.
        assertEquals(SyncService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Runs one full sync and requires it to succeed. Robolectric does not bind services by itself,
     * so the service is built with setupService and its binder registered for bindService before
     * startSyncService binds. The loop idles the main looper every 50 ms for at most 200 rounds,
     * about ten seconds, so posted callbacks run, and it stops at the first result. Only a single
     * "complete true" passes; a failure, a false or a timeout leaves a different string.
     */
    private void syncNow() throws InterruptedException {
        SyncService service = Robolectric.setupService(SyncService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                service.onBind(new Intent(app, SyncService.class)));
        final List<String> result = new ArrayList<String>();
        sdk.startSyncService(new SyncStatusHandler() {
            public void onSyncFailure(int errCode, String errMsg) { result.add("failed " + errCode + " " + errMsg); }
            public void onSyncComplete(boolean isOK) { result.add("complete " + isOK); }
        });
        // Lets the bind callbacks posted to the main looper run before the sync is requested.
        ShadowLooper.idleMainLooper();
        sdk.syncNow();
        for (int i = 0; i < 200 && result.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Unbinds before the assertion, so a failed sync does not leave the service bound.
        sdk.closeSyncService();
        assertEquals("[complete true]", result.toString());
    }

    /**
     * Builds a local-time instant on a whole minute. clear() drops the milliseconds and other
     * fields getInstance took from the current time, so equal arguments always give equal values
     * and the equality asserts hold; month is zero-based, like the Calendar.MARCH passed in.
     */
    private static long minute(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute, 0);
        return c.getTimeInMillis();
    }
}
