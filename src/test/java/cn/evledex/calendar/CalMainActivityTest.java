/*
 * Drives the calendar's activities under Robolectric against local servers, checking both what
 * each screen shows and what the servers end up holding. Each setUp clears the calendar's static
 * singletons and cached settings, makes a mail account current, and builds a fresh calendar SDK
 * whose session points at this test's calendar server. It also binds the two sync services so a
 * bindService call reaches real instances. Screens are built one at a time: a click records the
 * next started intent, which nextStarted pulls so the test can build the following activity from
 * it. Server answers arrive on worker threads, so await, nextStarted, waitForSyncs and syncAndWait
 * poll with short sleeps while idling the main looper.
 */
package cn.evledex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.evledex.calendar.alert.AlertUtils;
import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.app.ContactsController;
import cn.evledex.calendar.app.calsquare.CalendarSquareManager;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.sync.SyncService;
import cn.evledex.calendar.sync.SyncStatusHandler;
import cn.evledex.calendar.sync.contact.ContactsSyncService;
import cn.evledex.calendar.ui.AddScheduleActivity;
import cn.evledex.calendar.ui.ExternalScheduleDetailActivity;
import cn.evledex.calendar.ui.LabelCreateActivity;
import cn.evledex.calendar.ui.LabelCreateOaActivity;
import cn.evledex.calendar.ui.LabelManageActivity;
import cn.evledex.calendar.ui.LabelManageOaActivity;
import cn.evledex.calendar.ui.ScheduleShareDetailActivity;
import cn.evledex.calendar.ui.ScheduleShareListActivity;
import cn.evledex.calendar.ui.contact.ContactActivity;
import cn.evledex.calendar.util.SharedPreferencesUtils;
import cn.evledex.calendar.ui.ScheduleDetailActivity;
import cn.evledex.library.base.SingletonFactory;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.ui.Halls;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.addressbook.AddressBookServer;
import standin.calendar.CalendarServer;
import standin.mail.MailApiServer;

/**
 * The calendar home (K1) against the calendar stand-in: today's event is listed under the month,
 * and the sync the home starts sends it to the server (K9); a new event (K2) is saved, not
 * without a title; the detail page (K3) deletes an event, on the server too; the reminder of an
 * event saved on the new-event screen (K11) is notified once. An event opened from outside (K4) is
 * fetched and shown. The home's menu opens the calendar management (K5: a new calendar is
 * created, not without a name; a public calendar subscribed in the square, K8, is listed and
 * cancelled there) and the message box (K6: an invitation is accepted). The attendee picker (K7) returns a contact of the address book, which
 * the home also syncs for the attendee names (K10). The OA home's calendar opens with the
 * session of the mail account's login, on the account's own host (K12), and after that session
 * expired the next sync runs with the relogin's. From the message box (K6) a sender is blocked and
 * a shared calendar accepted, whose synced event shows its attendee.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalMainActivityTest {

    /**
     * The account address that events, login values and store URIs here are keyed by; setUp gives
     * it to the SDK as its user.
     */
    static final String USER = "alice@corp.example";

    /**
     * Calendar server used by most tests, rebuilt in each setUp and stopped in tearDown; tests
     * that need another host start their own server alongside it.
     */
    CalendarServer server;
    /**
     * The Robolectric application, read in setUp; the expired-session test declares its own
     * application class through Config.
     */
    Application app;
    /**
     * Calendar SDK built afresh in every setUp after its singleton is cleared; tests call syncNow
     * on it to start a sync at a chosen moment.
     */
    CalendarSDK sdk;

    /**
     * Order matters here: the singletons are nulled before getInstance, otherwise the SDK, the
     * sync jobs and the contacts controller of an earlier test would be reused, together with that
     * test's stopped server and old context.
     */
    @Before
    public void setUp() throws Exception {
        // Built with port 0 and later asked for its port and URL; sid-1 is registered as a session
        // it accepts, the same sid the SDK is given below.
        server = new CalendarServer(0);
        server.addSession("sid-1");
        server.start();
        app = RuntimeEnvironment.getApplication();
        // Clears the SDK's cached instance so that getInstance below builds a new one for this
        // test's application.
        ReflectionHelpers.setStaticField(CalendarSDK.class, "mInstance", null);
        // The two sync job classes are loaded by name because they are not imported; their cached
        // instances are reset the same way as the SDK's.
        ReflectionHelpers.setStaticField(Class.forName("cn.evledex.calendar.sync.SyncJob"), "instance", null);
        ReflectionHelpers.setStaticField(Class.forName("cn.evledex.calendar.sync.contact.ContactsSyncJob"), "INSTANCE", null);
        ReflectionHelpers.setStaticField(ContactsController.class, "INSTANCE", null);
        // Drops whatever objects SingletonFactory kept from earlier tests.
        SingletonFactory.releaseCache();
        // The mail SDK is initialized before Preferences hands out accounts.
        ThinkMailSDKManager.initialize(app);
        Preferences prefs = Preferences.getPreferences(app);
        // A new account is saved with USER's address and made current, so code that reads the
        // current account finds it.
        Account account = prefs.newAccount();
        account.setEmail(USER);
        account.save(prefs);
        prefs.setCurrentAccount(account);
        sdk = CalendarSDK.getInstance(app);
        // The SDK is started with a null argument; the clearing loop below has to come after this
        // call.
        sdk.initCalendarThinkMail(null);
        // the calendar's settings (sync tokens...) that a static cache keeps from earlier tests;
        // read after the SDK's start, which gives that cache its context
        for (Object kept : ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(SharedPreferencesUtils.class, "SP_HASH_MAP").values()) {
            ((android.content.SharedPreferences) kept).edit().clear().commit();
        }
        // Gives the SDK USER's session: rmkey-1 and sid-1 match what this test's server was given,
        // and the URL sends the calendar's requests to it.
        sdk.setEnterpriseSessionCredentials(USER, "13800000000", "rmkey-1", "sid-1", server.getCalendarUrl());
        // setupService runs the service's onCreate. Registering its binder for this intent makes a
        // later bindService for SyncService connect to this instance.
        SyncService service = Robolectric.setupService(SyncService.class);
        Intent bind = new Intent(app, SyncService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        // The same registration for the contacts sync service, which the address-book tests depend
        // on.
        ContactsSyncService contacts = Robolectric.setupService(ContactsSyncService.class);
        bind = new Intent(app, ContactsSyncService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), contacts.onBind(bind));
        // Label 10, named My calendar, is the calendar the tests' events are filed under
        // (setLabelId and setCalendarType both "10"), and the one the management screens list.
        server.addLabel("10", "My calendar", "#4a90e2");
    }

    @After
    public void tearDown() throws InterruptedException {
        waitForSyncs(); // before the next test resets the store under them
        server.stop();
    }

    /** Waits for the syncs started so far, which rewrite the events in the store. */
    public static void waitForSyncs() throws InterruptedException {
        // Each pool is its service class's static executor mExeServ, read by reflection, and the
        // pools are waited on one after the other.
        for (Class<?> service : new Class<?>[] {SyncService.class, ContactsSyncService.class}) {
            java.util.concurrent.ThreadPoolExecutor jobs = ReflectionHelpers.getStaticField(service, "mExeServ");
            // Polls every 50 ms until the pool has no running task and an empty queue. It gives up
            // silently after 400 rounds (about 20 s), so a sync still running then leaves the test
            // to fail on whatever it checks next.
            for (int i = 0; i < 400 && (jobs.getActiveCount() > 0 || !jobs.getQueue().isEmpty()); i++) {
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void homeListsTodaysEventAndSyncsIt() throws Exception {
        // The event starts at 09:00 today, with seconds and milliseconds taken from now, and ends
        // 15 minutes later: 15 * 60000 = 900000 ms.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 0);
        VEvent event = new VEvent();
        event.setUser_id(USER);
        event.setLabelId("10");
        event.setTitle("Standup");
        event.setDtstart(start.getTimeInMillis());
        event.setDtend(start.getTimeInMillis() + 15 * 60000L);
        event.setCalendarType("10");
        // saveEventToDb returns a positive value once the row is stored; the test asserts this
        // before opening the home.
        assertTrue(sdk.getCalendarController().saveEventToDb(event) > 0);

        // setup runs create, start, resume and visible; idling the main looper afterwards runs the
        // posted work that fills the list.
        CalMainActivity activity = Robolectric.buildActivity(CalMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(findText(activity.getWindow().getDecorView(), "Standup"));
        // the month grid above the list holds today's month
        ViewGroup months = (ViewGroup) activity.findViewById(R.id.cx_month_viewpager);
        // ORs the result over every page the pager holds as a child, since several month pages may
        // be present; one page with today's year and month is enough.
        boolean todaysMonth = false;
        for (int i = 0; i < months.getChildCount(); i++) {
            Calendar shown = ((cn.evledex.calendar.ui.widget.MonthViewNewCalendar) months.getChildAt(i)).getCalendar();
            todaysMonth |= shown.get(Calendar.YEAR) == start.get(Calendar.YEAR) && shown.get(Calendar.MONTH) == start.get(Calendar.MONTH);
        }
        assertTrue(todaysMonth);

        // getNextStartedService takes the first recorded service start off the queue, so the
        // home's first started service must be SyncService.
        assertEquals(SyncService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        // After syncNow the loop waits up to 200 rounds of 50 ms (10 s) for the server to hold any
        // event, then reads the title field of the first one.
        sdk.syncNow();
        for (int i = 0; i < 200 && server.getEvents().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Standup", server.getEvents().values().iterator().next().fields.get("title"));
    }

    @Test
    public void addScheduleSavesTheEventButNotWithoutTitle() throws InterruptedException {
        Calendar day = Calendar.getInstance();
        // The "date" extra carries the Calendar that the new event is created on.
        Intent intent = new Intent(app, AddScheduleActivity.class).putExtra("date", day);
        AddScheduleActivity activity = Robolectric.buildActivity(AddScheduleActivity.class, intent).setup().get();
        View save = activity.findViewById(R.id.cx_title_btn_right);

        // the harmless mistake: no title, so nothing is saved and the page stays open
        save.performClick();
        // ShadowToast returns the last toast shown; its view is searched for the exact empty-title
        // message.
        assertTrue(findText(ShadowToast.getLatestToast().getView(), activity.getString(R.string.cx_theme_cannot_empty)));
        assertFalse(activity.isFinishing());
        // The store is queried by user, so an empty list means nothing was saved for USER.
        assertTrue(CalendarController.getEventDao().queryEventList(USER).isEmpty());

        // The invite field's text becomes an attendee when focus moves to the title, which is why
        // every typed address is followed by a focus on the title.
        EditText invite = (EditText) activity.findViewById(R.id.cx_invite_edittext);
        invite.requestFocus();
        invite.setText("bob@corp.example"); // an attendee typed in, taken when the title gets the focus
        EditText title = (EditText) activity.findViewById(R.id.cx_sche_title);
        title.requestFocus();
        invite.requestFocus();
        invite.setText("ob@corp.example"); // another attendee, whose address ends the first one's
        title.requestFocus();
        title.setText("Dentist");
        save.performClick();
        assertTrue(activity.isFinishing());
        // Waits for the sync started by the save, so the event has reached the server before the
        // store and the server are read.
        waitForSyncs();
        List<VEvent> saved = CalendarController.getEventDao().queryEventList(USER);
        assertEquals(1, saved.size());
        assertEquals("Dentist", saved.get(0).getTitle());
        assertTrue(saved.get(0).getDtstart() < saved.get(0).getDtend());
        // Both addresses must come back in the order typed: the second one being the tail of the
        // first must still give two attendees, not one.
        assertEquals(java.util.Arrays.asList("bob@corp.example", "ob@corp.example"), server.getEvents().values().iterator().next().attendees);
    }

    @Test
    public void startTimePickedOnTheNewEventScreenIsShown() {
        Intent intent = new Intent(app, AddScheduleActivity.class).putExtra("date", Calendar.getInstance());
        AddScheduleActivity activity = Robolectric.buildActivity(AddScheduleActivity.class, intent).setup().get();
        TextView startTime = (TextView) activity.findViewById(R.id.cx_start_time);
        // The start time is shown as hour:minute; splitting at the colon gives, for example, "09"
        // and "30" from "09:30".
        String[] shown = startTime.getText().toString().split(":");

        startTime.performClick(); // the picker opens on this year's date
        ShadowLooper.idleMainLooper();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        View hours = picker.findViewById(R.id.cx_hour_picker);
        long now = android.os.SystemClock.uptimeMillis();
        // The touch is placed at y = height - 1, the bottom edge of the hour picker. Down and up
        // 50 ms apart make a tap, which the test expects to advance the hour by one.
        float below = hours.getHeight() - 1; // a tap on the next hour, under the selected one
        hours.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, below, 0));
        hours.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, below, 0));
        picker.findViewById(R.id.cx_btn_ok).performClick();

        // Expected text: the hour plus one, wrapped at 24 and padded to two digits, with the
        // minute unchanged; "23:30" becomes "00:30" and "09:30" becomes "10:30".
        assertEquals(String.format("%02d:%s", (Integer.parseInt(shown[0]) + 1) % 24, shown[1]), startTime.getText().toString());
    }

    @Test
    public void eventEditedFromItsDetailKeepsItsSmsReminder() throws Exception {
        VEvent event = new VEvent();
        event.setUser_id(USER);
        event.setLabelId("10");
        event.setTitle("Call Bob");
        // The event starts in 1 h (3600000 ms) and ends in 2 h (7200000 ms). beforeType 0,
        // beforeTime "15" and recMySms 1 describe the reminder that the edit has to keep.
        event.setDtstart(System.currentTimeMillis() + 3600000L);
        event.setDtend(System.currentTimeMillis() + 7200000L);
        event.setCalendarType("10");
        event.setEnable(1);
        event.setBeforeType(0);
        event.setBeforeTime("15");
        event.setRecMySms(1);
        sdk.getCalendarController().saveEventToDb(event);
        // The stored copy, carrying the id the store gave it, is the one the detail page receives
        // under SCHEDULE_KEY.
        VEvent saved = CalendarController.getEventDao().queryEventList(USER).get(0);

        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class,
                new Intent(app, ScheduleDetailActivity.class).putExtra(ScheduleDetailActivity.SCHEDULE_KEY, saved)).setup().get();
        detail.findViewById(R.id.cx_btn_edit).performClick();
        // The edit button starts AddScheduleActivity, and nextStarted supplies its intent for
        // building it.
        AddScheduleActivity edit = Robolectric.buildActivity(AddScheduleActivity.class, nextStarted(detail)).setup().get();
        final EditText title = (EditText) edit.findViewById(R.id.cx_sche_title);
        // The edit screen fills its fields after setup, so the test waits for the stored title to
        // appear before changing it.
        await(() -> "Call Bob".equals(title.getText().toString()));
        title.setText("Call Bob back");
        edit.findViewById(R.id.cx_title_btn_right).performClick();
        assertTrue(edit.isFinishing());
        waitForSyncs(); // the save starts a sync that rewrites the event
        VEvent edited = CalendarController.getEventDao().queryEventList(USER).get(0);
        assertEquals("Call Bob back", edited.getTitle());
        // recMySms is not touched on the edit screen, yet it must still be 1 after the save and
        // the sync that rewrites the event.
        assertEquals(1, edited.getRecMySms());
    }

    @Test
    public void detailDeletesASyncedEventOnTheServerToo() throws Exception {
        VEvent event = new VEvent();
        event.setUser_id(USER);
        event.setLabelId("10");
        event.setTitle("Lunch");
        event.setDtstart(System.currentTimeMillis());
        event.setDtend(System.currentTimeMillis() + 3600000L);
        event.setCalendarType("10");
        sdk.getCalendarController().saveEventToDb(event);
        // The handler appends every sync outcome to syncs; syncAndWait counts those entries to
        // tell when a sync has ended.
        sdk.getCalendarController().startSyncService(new SyncStatusHandler() {
            public void onSyncFailure(int errCode, String errMsg) { syncs.add("failed " + errMsg); }
            public void onSyncComplete(boolean isOK) { syncs.add("complete " + isOK); }
        });
        ShadowLooper.idleMainLooper();
        syncAndWait();
        // The synced copy, read back from the store, is the one the detail page is asked to
        // delete.
        VEvent synced = CalendarController.getEventDao().queryEventList(USER).get(0);

        Intent intent = new Intent(app, ScheduleDetailActivity.class).putExtra(ScheduleDetailActivity.SCHEDULE_KEY, synced);
        ScheduleDetailActivity activity = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
        assertTrue(findText(activity.getWindow().getDecorView(), "Lunch"));
        activity.findViewById(R.id.cx_btn_del).performClick();
        // Deleting asks for confirmation in a dialog, and cx_right is the button that confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.cx_right).performClick();
        assertTrue(activity.isFinishing());
        // A second sync carries the deletion to the server. The assertion message prints every
        // recorded outcome if one of them failed.
        syncAndWait();
        assertFalse(syncs.toString(), syncs.toString().contains("failed"));
        assertTrue(server.getEvents().isEmpty());
    }

    @Test
    public void reminderOfAnEventSavedOnTheNewEventScreenIsNotifiedOnce() throws Exception {
        // Opened through the hall's calendar entry with this server's port and sid-1, the way the
        // OA home opens it.
        CalMainActivity home = homeFromHall(server.getPort(), "sid-1");
        home.findViewById(R.id.cx_btn_add).performClick();
        AddScheduleActivity add = Robolectric.buildActivity(AddScheduleActivity.class, nextStarted(home)).setup().get();
        ((EditText) add.findViewById(R.id.cx_sche_title)).setText("Call Bob");
        final Spinner reminder = (Spinner) add.findViewById(R.id.cx_interval_spn);
        // The reminder spinner's entries can arrive after setup, so the test waits for a non-empty
        // adapter.
        await(() -> reminder.getAdapter() != null && reminder.getAdapter().getCount() > 0);
        // Selects the entry whose text equals the 15-minute reminder string; if several entries
        // matched, the last one would stay selected.
        for (int i = 0; i < reminder.getAdapter().getCount(); i++) {
            if (reminder.getAdapter().getItem(i).toString().equals(add.getString(R.string.cx_remind_minute_desc, 15))) {
                reminder.setSelection(i);
            }
        }
        // Lets the selection's listeners run before the save reads the choice.
        ShadowLooper.idleMainLooper();
        server.stop(); // saved offline: no answer of the sync it starts rewrites the event or its alert
        add.findViewById(R.id.cx_title_btn_right).performClick();
        assertTrue(add.isFinishing());
        waitForSyncs();

        // Every scheduled alarm whose saved intent has the event reminder action gets its
        // PendingIntent sent twice.
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (AlertUtils.ACTION_EVENT_REMINDER.equals(Shadows.shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
                alarm.operation.send(); // a repeated delivery notifies nothing more
            }
        }
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two deliveries must leave exactly one notification, with the event title as its content
        // title and a registered channel; getNotificationChannel returns null for an unknown id.
        assertEquals(1, Shadows.shadowOf(nm).size());
        android.app.Notification shown = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Call Bob", Shadows.shadowOf(shown).getContentTitle());
        assertTrue(nm.getNotificationChannel(shown.getChannelId()) != null);
    }

    @Test
    public void eventOpenedFromOutsideIsFetchedAndShown() throws Exception {
        // addEvent returns the event's sequence number, which the outside intent passes as the
        // calendar id together with type "1".
        String seqNo = server.addEvent("10", "Board meeting", "2019-05-06 10:00:00", "2019-05-06 11:00:00");
        Intent open = new Intent(app, ExternalScheduleDetailActivity.class)
                .putExtra(ExternalScheduleDetailActivity.EXA_CALENDAR_ID, seqNo)
                .putExtra(ExternalScheduleDetailActivity.EXA_CALENDAR_TYPE, "1");
        ExternalScheduleDetailActivity activity = Robolectric.buildActivity(ExternalScheduleDetailActivity.class, open).setup().get();
        // The outside screen fetches the event, starts the detail page and finishes itself;
        // nextStarted waits for that start.
        Intent next = nextStarted(activity);
        assertEquals(ScheduleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, next).setup().get();
        assertTrue(findText(detail.getWindow().getDecorView(), "Board meeting"));
    }

    /** Waits for the screen to start the next one (its requests answer on other threads). */
    static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        // Tries up to 200 rounds of 50 ms (10 s), idling the main looper first each time so that
        // posted answers can start the screen. Returns null if nothing was started in that time.
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        return next;
    }

    @Test
    public void homeMenuOpensCalendarManagementWhichCreatesACalendarButNotWithoutName() throws Exception {
        Intent next = openFromHomeMenu(R.string.cx_manage_calendar);
        assertEquals(LabelManageActivity.class.getName(), next.getComponent().getClassName());
        // the labels asked for in onCreate arrive and are grouped on worker threads that rewrite the
        // list's data: the screen is shown (and its list laid out) once its handler has their outcome
        // (success 0, failure 1)
        org.robolectric.android.controller.ActivityController<LabelManageActivity> created =
                Robolectric.buildActivity(LabelManageActivity.class, next).create();
        final LabelManageActivity manage = created.get();
        // mHandler is read by reflection and polled every 20 ms, up to 400 times (8 s), for
        // message 0 or 1. The main looper is not idled in this loop, so a posted outcome stays
        // queued where hasMessages can see it.
        android.os.Handler labels = ReflectionHelpers.getField(manage, "mHandler");
        for (int i = 0; i < 400 && !labels.hasMessages(0) && !labels.hasMessages(1); i++) {
            Thread.sleep(20);
        }
        // The lifecycle is completed only now, so the list is laid out with labels that are
        // already grouped.
        created.start().postCreate(null).resume().visible();
        await(() -> findText(manage.getWindow().getDecorView(), "My calendar"));

        manage.findViewById(R.id.cx_create_label).performClick();
        final LabelCreateActivity create = Robolectric.buildActivity(LabelCreateActivity.class, nextStarted(manage)).setup().get();
        View save = create.findViewById(R.id.cx_title_btn_right);
        save.performClick(); // the harmless mistake: no name, nothing is sent
        assertTrue(findText(ShadowToast.getLatestToast().getView(), create.getString(R.string.cx_label_name_cannot_empty)));
        ((EditText) create.findViewById(R.id.cx_label_name)).setText("Travel");
        save.performClick();
        // Saving answers on another thread, so the test polls until the create screen finishes.
        await(create::isFinishing);
        // The server's labels are turned into text and searched for a labelName field holding the
        // typed name.
        assertTrue(server.getLabelsBySeqNo().values().toString().contains("\"labelName\":\"Travel\""));
    }

    @Test
    public void oaCalendarManagementEditsACalendarAndClosesWithItsSuccessText() throws Exception {
        server.addLabel("1001", "Work", "#e24a4a"); // the app keeps labels from 1000 on (and 10)
        // Management is opened from a home built with isOA true, so the started screen is the OA
        // management one.
        final LabelManageOaActivity manage = Robolectric.buildActivity(LabelManageOaActivity.class, openFromHomeMenu(Robolectric.buildActivity(CalMainActivity.class,
                new Intent(app, CalMainActivity.class).putExtra("isOA", true)).setup().get(), R.string.cx_manage_calendar)).setup().get();
        await(() -> findText(manage.getWindow().getDecorView(), "Work"));
        ListView list = (ListView) manage.findViewById(R.id.cx_label_listview);
        // Each row is built with getView and clicked where it shows the label, which starts the
        // edit screen for that label.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (findText(row, "Work")) {
                row.performClick();
            }
        }
        final LabelCreateOaActivity edit = Robolectric.buildActivity(LabelCreateOaActivity.class, nextStarted(manage)).setup().get();
        ((EditText) edit.findViewById(R.id.cx_label_name)).setText("Work trips");
        edit.findViewById(R.id.cx_title_btn_right).performClick();
        await(edit::isFinishing);
        assertTrue(findText(ShadowToast.getLatestToast().getView(), edit.getString(R.string.cx_updata_calendar_success)));
        // The new name is read back from the server by the label's id, 1001.
        assertEquals("Work trips", server.getLabelsBySeqNo().get("1001").getString("labelName"));
    }

    @Test
    public void homeMenuOpensTheMessageBoxWhereAnInvitationIsAccepted() throws Exception {
        // Message 71 is an invitation whose list row shows the first text and whose detail page
        // shows the second.
        server.addInvitation("71", "Bob invites you", "Design review", "bob@corp.example", "2019-05-06", 1000, 1100);
        ScheduleShareDetailActivity detail = openMessage(Robolectric.buildActivity(CalMainActivity.class).setup().get(),
                "Bob invites you", "Design review");
        detail.findViewById(R.id.cx_btn_accept).performClick();
        // Acceptance is checked on the server, where message 71's status has to become 1.
        await(() -> server.getMessage("71").optInt("status") == 1);
    }

    @Test
    public void senderBlockedFromTheMessageBoxIsOnTheBlockList() throws Exception {
        server.addInvitation("71", "Bob invites you", "Design review", "bob@corp.example", "2019-05-06", 1000, 1100);
        CalMainActivity home = homeFromHall(server.getPort(), "sid-1");
        final ScheduleShareDetailActivity detail = openMessage(home, "Bob invites you", "Design review");
        // The test rejects the invitation first and waits for the rejected text before using the
        // exception button and its confirming dialog.
        detail.findViewById(R.id.cx_btn_reject).performClick();
        await(() -> findText(detail.getWindow().getDecorView(), detail.getString(R.string.cx_rejected)));
        detail.findViewById(R.id.cx_btn_exception).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cx_right).performClick();
        // The sender's entry on the server's black/white list must equal 2.
        // Integer.valueOf(2).equals makes a missing entry compare unequal instead of throwing.
        await(() -> Integer.valueOf(2).equals(server.getBlackWhiteList().get("bob@corp.example")));
        // opened again, the message shows what the block list (getBlackWhiteItem) holds
        final ScheduleShareDetailActivity again = openMessage(home, "Bob invites you", "Design review");
        await(() -> findText(again.getWindow().getDecorView(), again.getString(R.string.cx_add_black_success)));
    }

    @Test
    public void sharedCalendarIsAcceptedAndASyncedEventShowsItsAttendee() throws Exception {
        server.addLabelShare("72", "Bob shares Team", "2001", "Team", "bob@corp.example");
        // Today's date in the default time zone, so the shared calendar's event falls on today and
        // appears in the home's list.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        server.addAttendee(server.addEvent("2001", "Sprint review", today + " 09:00:00", today + " 10:00:00"), "carol@corp.example");
        final CalMainActivity home = homeFromHall(server.getPort(), "sid-1");
        openMessage(home, "Bob shares Team", "Team").findViewById(R.id.cx_btn_accept).performClick();
        // Waits for both outcomes: label 2001 on the server and status 1 for message 72.
        await(() -> server.getLabelsBySeqNo().containsKey("2001") && server.getMessage("72").optInt("status") == 1);
        // tapRow is retried until a clickable row with the event title exists, since the shared
        // calendar's events only arrive through a sync.
        await(() -> tapRow(home.getWindow().getDecorView(), "Sprint review"));
        final ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, nextStarted(home)).setup().get();
        // The detail page must show the attendee address that was added to the event on the
        // server.
        await(() -> findText(detail.getWindow().getDecorView(), "carol@corp.example"));
    }

    /**
     * Runs with the mail app's own application class, so app.onCreate below performs that class's
     * start-up.
     */
    @Test
    @Config(application = com.evledex.thinkmail.ThinkMailApp.class)
    public void nextSyncAfterTheCalendarSessionExpiredRunsWithTheNewSession() throws Exception {
        // Mail server on loopback with port 0; its mounted calendar holds today's event, so the
        // calendar's requests go to the same host.
        MailApiServer mail = MailApiServer.start("127.0.0.1", 0);
        try {
            mail.addUser(USER, "secret");
            String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
            mail.mountCalendar().addEvent("10", "Budget review", today + " 09:00:00", today + " 10:00:00");
            app.onCreate(); // the app's start hands its relogin to the calendar SDK (made afresh in setUp)
            final CalMainActivity home = homeFromHall(mail.getPort(), "expired");
            // the home's sync meets the expired session: the app logs in again and, 2 s later, gives the calendar the new one
            await(() -> !"expired".equals(LibCommon.getLoginStringValueMap(app, USER).get("sid")));
            // Moves the main looper's clock forward 3 s, past the 2 s delay after which the new
            // session is handed to the calendar.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            waitForSyncs();
            // the user's mail logs in on another device as well
            java.net.HttpURLConnection other = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + mail.getPort()
                    + "/RmWeb/mail?func=user:login").openConnection();
            other.setDoOutput(true);
            // POSTs an XML login for the same user and password straight to the mail server; the
            // reply has to contain S_OK.
            other.getOutputStream().write(("<object><string name=\"userId\">" + USER
                    + "</string><string name=\"password\">secret</string></object>").getBytes("UTF-8"));
            assertTrue(new String(other.getInputStream().readAllBytes(), "UTF-8").contains("S_OK"));
            // A sync after that second login still has to bring the event into the home's list.
            sdk.syncNow();
            await(() -> findText(home.getWindow().getDecorView(), "Budget review"));
        } finally {
            mail.stop();
        }
    }

    /** Opens the message box from the home's menu, then the message; waits for it to show its subject. */
    private ScheduleShareDetailActivity openMessage(CalMainActivity home, String message, String shown) throws InterruptedException {
        // The menu row is matched by the message box string, and the started screen must be the
        // share list.
        Intent next = openFromHomeMenu(home, R.string.cx_msg_box);
        assertEquals(ScheduleShareListActivity.class.getName(), next.getComponent().getClassName());
        final ScheduleShareListActivity box = Robolectric.buildActivity(ScheduleShareListActivity.class, next).setup().get();
        await(() -> findText(box.getWindow().getDecorView(), message));
        // Clicks the first row of the list, so the wanted message has to be the box's first; the
        // await above only waits for it to appear somewhere.
        Shadows.shadowOf((ListView) box.findViewById(R.id.cx_schedule_listview)).performItemClick(0);
        final ScheduleShareDetailActivity detail = Robolectric.buildActivity(ScheduleShareDetailActivity.class, nextStarted(box)).setup().get();
        await(() -> findText(detail.getWindow().getDecorView(), shown));
        return detail;
    }

    /** Opens the calendar from the hall's entry (the OA home) for the account on that host, logged in with sid. */
    private CalMainActivity homeFromHall(int port, String sid) {
        Preferences prefs = Preferences.getPreferences(app);
        Account account = prefs.getCurrentAccount();
        // The store URI points the account at the given port on loopback, so the hall's calendar
        // entry uses that host. The sid is saved in USER's login value alongside the same RMKEY
        // and number used in setUp.
        account.setStoreUri("http://127.0.0.1:" + port + "/RmWeb/mail::::" + USER + "::::secret");
        account.save(prefs);
        LibCommon.saveLoginStringValue(app, USER, sid + ",RMKEY=rmkey-1,13800000000,");
        // The hall's calendar entry starts CalMainActivity, and the recorded intent is used to
        // build the home.
        Halls halls = Robolectric.buildActivity(Halls.class).setup().get();
        halls.findViewById(com.evledex.thinkmail.R.id.hall_calendar).performClick();
        return Robolectric.buildActivity(CalMainActivity.class, Shadows.shadowOf(halls).getNextStartedActivity()).setup().get();
    }

    @Test
    public void publicCalendarSubscribedInTheSquareIsListedInManagementAndCancelledThere() throws Exception {
        // Public label 2001 in category 1; the subscription goes through the square manager
        // directly, not through a screen.
        server.addPublicLabel(1, "Sports", "2001", "World Cup", "FIFA", "match days");
        final java.util.concurrent.CountDownLatch subscribed = new java.util.concurrent.CountDownLatch(1);
        CalendarSquareManager.subscribeLabel(app, "2001", "#00ff00", new CalendarSquareManager.ICalendarSquareSubscribeListener() {
            public void onSuccess(String labelId) { subscribed.countDown(); }
            public void onFail(String labelId, String errorCode, String errorMsg) { }
        });
        // onFail does not count down, so a failed subscription shows up as a timeout after 10 s.
        assertTrue(subscribed.await(10, java.util.concurrent.TimeUnit.SECONDS));

        final LabelManageActivity manage = Robolectric.buildActivity(LabelManageActivity.class,
                openFromHomeMenu(R.string.cx_manage_calendar)).setup().get();
        await(() -> findText(manage.getWindow().getDecorView(), "World Cup"));
        // Besides its name, the row has to show the subscribed marker text.
        assertTrue(findText(manage.getWindow().getDecorView(), manage.getString(R.string.cx_subscribed_label)));
        ListView list = (ListView) manage.findViewById(R.id.cx_label_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (findText(row, "World Cup")) {
                // The row's operate button opens a confirmation dialog; confirming it sends the
                // cancellation, after which the server's subscriptions are empty.
                row.findViewById(R.id.cx_label_operate).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.cx_right).performClick();
        await(() -> server.getSubscribed().isEmpty());
    }

    @Test
    public void attendeePickerReturnsAContactOfTheAddressBook() throws Exception {
        AddressBookServer book = startAddressBook();
        try {
            ContactActivity picker = Robolectric.buildActivity(ContactActivity.class).setup().get();
            // The remote tab lists the address book's contacts, and the first row is picked.
            picker.findViewById(R.id.cx_tab_remote).performClick();
            final ListView list = (ListView) picker.findViewById(R.id.cx_section_list_view);
            await(() -> findText(list, "Carol"));
            Shadows.shadowOf(list).performItemClick(0);
            picker.findViewById(R.id.cx_title_btn_right).performClick();
            // getResultIntent holds what the picker passed to setResult; its attendees extra must
            // be a list of one entry whose text contains the address.
            Intent result = Shadows.shadowOf(picker).getResultIntent();
            List<?> attendees = (List<?>) result.getSerializableExtra("attendees");
            assertEquals(1, attendees.size());
            assertTrue(attendees.get(0).toString(), attendees.get(0).toString().contains("carol@corp.example"));
        } finally {
            book.stop();
        }
    }

    @Test
    public void homeSyncsTheAddressBookForAttendeeNames() throws Exception {
        AddressBookServer book = startAddressBook();
        try {
            // the device's contacts provider (no contacts on this phone)
            ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
                public boolean onCreate() { return true; }
                public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
                public String getType(Uri u) { return null; }
                public Uri insert(Uri u, ContentValues v) { return null; }
                public int delete(Uri u, String s, String[] a) { return 0; }
                public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
            });
            // Only the home is set up here; await then polls until the contacts controller maps
            // the address to the book's name.
            Robolectric.buildActivity(CalMainActivity.class).setup();
            await(() -> "Carol".equals(ContactsController.getInstance(app).getNameFromMailAddr(USER, "carol@corp.example")));
        } finally {
            book.stop();
        }
    }

    @Test
    public void oaHomeOpensTheCalendarWithTheMailAccountsSession() throws Exception {
        // the mail account's own server (its calendar under /calendar/s) knows the session of its login
        CalendarServer mailHost = new CalendarServer(0);
        mailHost.addSession("mail-sid");
        mailHost.start();
        try {
            mailHost.addEvent("10", "Budget review", new java.text.SimpleDateFormat("yyyy-MM-dd 09:00:00").format(new java.util.Date()),
                    new java.text.SimpleDateFormat("yyyy-MM-dd 10:00:00").format(new java.util.Date()));
            Preferences prefs = Preferences.getPreferences(app);
            // A second account is made current, and its login value carries mail-sid. The SDK from
            // setUp still holds sid-1 for USER and the other server.
            Account account = prefs.newAccount();
            account.setEmail("carol@corp.example");
            account.setStoreUri("http://127.0.0.1:" + mailHost.getPort() + "/RmWeb/mail::::carol@corp.example::::secret");
            account.save(prefs);
            prefs.setCurrentAccount(account);
            LibCommon.saveLoginStringValue(app, "carol@corp.example", "mail-sid,RMKEY=mail-key,13900000000,");

            Halls halls = Robolectric.buildActivity(Halls.class).setup().get();
            halls.findViewById(com.evledex.thinkmail.R.id.hall_calendar).performClick();
            Intent next = Shadows.shadowOf(halls).getNextStartedActivity();
            final CalMainActivity home = Robolectric.buildActivity(CalMainActivity.class, next).setup().get();
            ShadowLooper.idleMainLooper();
            // The event exists only on mailHost, so seeing it in the home shows that the sync
            // reached that host with the second account's session.
            sdk.syncNow();
            await(() -> findText(home.getWindow().getDecorView(), "Budget review"));
        } finally {
            mailHost.stop();
        }
    }

    private AddressBookServer startAddressBook() throws Exception {
        // Built with port 0; one contact, with a name and an address, is added to the book.
        AddressBookServer book = new AddressBookServer(0).start();
        book.addLinkman("Carol", "carol@corp.example", null, null);
        // Maps this key to the local book's host in the server_hosts preferences; both contact
        // tests rely on it to reach the book.
        app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                .putString("contacts.portal.example", book.getHost()).commit();
        return book;
    }

    /** Taps the home's "more" button, then the menu row of that title; returns the screen it starts. */
    private Intent openFromHomeMenu(int title) {
        // Builds a plain home, without the isOA extra, and passes it to the overload below.
        return openFromHomeMenu(Robolectric.buildActivity(CalMainActivity.class).setup().get(), title);
    }

    private Intent openFromHomeMenu(CalMainActivity home, int title) {
        // The more button shows a popup; its content view's direct children are the menu rows,
        // each searched for the title text and clicked when it matches.
        home.findViewById(R.id.cx_btn_more).performClick();
        ViewGroup menu = (ViewGroup) Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (findText(menu.getChildAt(i), home.getString(title))) {
                menu.getChildAt(i).performClick();
            }
        }
        // Returns the intent the click started, or null if no row matched.
        return Shadows.shadowOf(home).getNextStartedActivity();
    }

    /** Polls (idling the main looper) until the screen shows the outcome of its requests. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 50 ms (20 s), idling the main looper each time. The final assertTrue
        // checks once more, so a condition met in the last round still passes.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sync outcomes recorded by the handler in the delete test; nothing else in this class adds to
     * the list.
     */
    private final List<String> syncs = new java.util.ArrayList<String>();

    private void syncAndWait() throws InterruptedException {
        // Remembers the size before the sync, then waits until the handler has added an entry, at
        // most 200 rounds of 50 ms (10 s), with no assertion if none comes.
        int done = syncs.size();
        sdk.syncNow();
        for (int i = 0; i < 200 && syncs.size() == done; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps the event row of a list that shows the text (the row's own click listener). */
    static boolean tapRow(View view, String text) {
        // Rows are built anew with getView(i, null, ...), so they are not the rows on screen. Only
        // rows with their own click listener count, and the result of performClick is returned.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, (ViewGroup) view);
                if (row.hasOnClickListeners() && findText(row, text)) {
                    return row.performClick();
                }
            }
        }
        // Otherwise the search goes depth first into the children, and the first tap that returns
        // true ends it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapRow(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Looks for a text in the views and in the rows the lists' adapters make. */
    static boolean findText(View view, String text) {
        // The text must equal a TextView's whole text; a view that merely contains it does not
        // match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Rows built freshly by the adapter are searched too, so rows that are not laid out or are
        // scrolled away still count.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (findText(adapter.getView(i, null, (ViewGroup) view), text)) {
                    return true;
                }
            }
        }
        // The view's own children are searched afterwards, so a list is covered both through its
        // adapter and through its children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
