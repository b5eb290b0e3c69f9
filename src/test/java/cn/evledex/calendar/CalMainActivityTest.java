package cn.evledex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.sync.SyncService;
import cn.evledex.calendar.sync.SyncStatusHandler;
import cn.evledex.calendar.ui.AddScheduleActivity;
import cn.evledex.calendar.ui.ScheduleDetailActivity;
import cn.evledex.library.base.SingletonFactory;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

import java.lang.reflect.Field;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.calendar.CalendarServer;

/**
 * The calendar home (K1) against the calendar stand-in: today's event is listed under the month,
 * and the sync the home starts sends it to the server (K9); a new event (K2) is saved, not
 * without a title; the detail page (K3) deletes an event, on the server too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalMainActivityTest {

    static final String USER = "alice@corp.example";

    CalendarServer server;
    Application app;
    CalendarSDK sdk;

    @Before
    public void setUp() throws Exception {
        server = new CalendarServer(0);
        server.addSession("sid-1");
        server.start();
        app = RuntimeEnvironment.getApplication();
        resetStatic(CalendarSDK.class, "mInstance");
        resetStatic(Class.forName("cn.evledex.calendar.sync.SyncJob"), "instance");
        SingletonFactory.releaseCache();
        Preferences prefs = Preferences.getPreferences(app);
        Account account = prefs.newAccount();
        account.setEmail(USER);
        account.save(prefs);
        prefs.setCurrentAccount(account);
        sdk = CalendarSDK.getInstance(app);
        sdk.initCalendarThinkMail(null);
        sdk.setEnterpriseSessionCredentials(USER, "13800000000", "rmkey-1", "sid-1", server.getCalendarUrl());
        SyncService service = Robolectric.setupService(SyncService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                service.onBind(new Intent(app, SyncService.class)));
        server.addLabel("10", "My calendar", "#4a90e2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void resetStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void homeListsTodaysEventAndSyncsIt() throws Exception {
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
        assertTrue(sdk.getCalendarController().saveEventToDb(event) > 0);

        CalMainActivity activity = Robolectric.buildActivity(CalMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(findText(activity.getWindow().getDecorView(), "Standup"));

        assertEquals(SyncService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        sdk.syncNow();
        for (int i = 0; i < 200 && server.getEvents().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Standup", server.getEvents().values().iterator().next().fields.get("title"));
    }

    @Test
    public void addScheduleSavesTheEventButNotWithoutTitle() {
        Calendar day = Calendar.getInstance();
        Intent intent = new Intent(app, AddScheduleActivity.class).putExtra("date", day);
        AddScheduleActivity activity = Robolectric.buildActivity(AddScheduleActivity.class, intent).setup().get();
        View save = activity.findViewById(R.id.cx_title_btn_right);

        // the harmless mistake: no title, so nothing is saved and the page stays open
        save.performClick();
        assertTrue(findText(ShadowToast.getLatestToast().getView(), activity.getString(R.string.cx_theme_cannot_empty)));
        assertFalse(activity.isFinishing());
        assertTrue(CalendarController.getEventDao().queryEventList(USER).isEmpty());

        ((EditText) activity.findViewById(R.id.cx_sche_title)).setText("Dentist");
        save.performClick();
        assertTrue(activity.isFinishing());
        List<VEvent> saved = CalendarController.getEventDao().queryEventList(USER);
        assertEquals(1, saved.size());
        assertEquals("Dentist", saved.get(0).getTitle());
        assertTrue(saved.get(0).getDtstart() < saved.get(0).getDtend());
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
        sdk.getCalendarController().startSyncService(new SyncStatusHandler() {
            public void onSyncFailure(int errCode, String errMsg) { syncs.add("failed " + errMsg); }
            public void onSyncComplete(boolean isOK) { syncs.add("complete " + isOK); }
        });
        ShadowLooper.idleMainLooper();
        syncAndWait();
        VEvent synced = CalendarController.getEventDao().queryEventList(USER).get(0);

        Intent intent = new Intent(app, ScheduleDetailActivity.class).putExtra(ScheduleDetailActivity.SCHEDULE_KEY, synced);
        ScheduleDetailActivity activity = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
        assertTrue(findText(activity.getWindow().getDecorView(), "Lunch"));
        activity.findViewById(R.id.cx_btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cx_right).performClick();
        assertTrue(activity.isFinishing());
        syncAndWait();
        assertFalse(syncs.toString(), syncs.toString().contains("failed"));
        assertTrue(server.getEvents().isEmpty());
    }

    private final List<String> syncs = new java.util.ArrayList<String>();

    private void syncAndWait() throws InterruptedException {
        int done = syncs.size();
        sdk.syncNow();
        for (int i = 0; i < 200 && syncs.size() == done; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Looks for a text in the views and in the rows the lists' adapters make. */
    static boolean findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (findText(adapter.getView(i, null, (ViewGroup) view), text)) {
                    return true;
                }
            }
        }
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
