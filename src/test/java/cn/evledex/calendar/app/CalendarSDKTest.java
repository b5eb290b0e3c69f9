package cn.evledex.calendar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import cn.evledex.calendar.alert.AlertUtils;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.calendar.sync.SyncService;
import cn.evledex.calendar.sync.SyncStatusHandler;
import cn.evledex.library.base.SingletonFactory;
import cn.evledex.library.database.DaoManagerFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.calendar.CalendarServer;

/**
 * The calendar library against the calendar stand-in: mail to-do events, an event added locally
 * that a sync sends to the server and brings back, server changes pulled by a sync, and the
 * expansion of a weekly repeat rule.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSDKTest {

    private static final String USER = "alice@corp.example";

    private CalendarServer server;
    private Application app;
    private CalendarSDK sdk;

    @Before
    public void setUp() throws Exception {
        server = new CalendarServer(0);
        server.addSession("sid-1");
        server.start();
        app = RuntimeEnvironment.getApplication();
        // the SDK and the sync job are process singletons: start each test from a fresh process
        resetStatic(CalendarSDK.class, "mInstance");
        resetStatic(Class.forName("cn.evledex.calendar.sync.SyncJob"), "instance");
        SingletonFactory.releaseCache();
        sdk = CalendarSDK.getInstance(app);
        sdk.initCalendarThinkMail(null);
        sdk.setEnterpriseSessionCredentials(USER, "13800000000", "rmkey-1", "sid-1", server.getCalendarUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void resetStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void mailTodoEventIsAddedFetchedUpdatedAndDeleted() {
        final List<String> log = new ArrayList<String>();
        final MailEvent[] fetched = new MailEvent[1];
        long start = minute(2030, Calendar.MARCH, 4, 9, 30);
        sdk.addMailEvent("mid-1", "Reply to Bob", start, true, false, true, new CalendarController.IAddMailEventCallback() {
            public void onSuccess(MailEvent event) { log.add("added"); }
            public void onFail(String code, String msg) { log.add("add failed " + code); }
        });
        assertEquals("Reply to Bob", server.getMailEvents().get("mid-1").get("title"));

        long later = minute(2030, Calendar.MARCH, 5, 14, 0);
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
        event.setSendInterval(4);
        event.setDateFlag("0100010");
        event.setCalendarType("10");
        long row = sdk.getCalendarController().saveEventToDb(event);
        assertTrue(row > 0);
        server.addLabel("1001", "Work", "#d0021b");

        syncNow();

        Map<String, CalendarServer.Event> onServer = server.getEvents();
        assertEquals(1, onServer.size());
        CalendarServer.Event sent = onServer.values().iterator().next();
        assertEquals("Standup", sent.fields.get("title"));
        assertEquals("0100010", sent.fields.get("dateFlag"));
        VEvent local = CalendarController.getEventDao().queryEventIdByGid(sent.gid, USER);
        assertNotNull(local);
        assertEquals(sent.seqNo, local.getSeq_no());
        LabelDao labels = DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
        assertEquals("Work", labels.queryLabelListBySeqNo(USER, "1001").get(0).getLabel_name());

        server.updateEventTitle(sent.gid, "Standup (moved)");
        syncNow();

        local = CalendarController.getEventDao().queryEventIdByGid(sent.gid, USER);
        assertEquals("Standup (moved)", local.getTitle());
        assertEquals(4, local.getSendInterval());
        assertEquals(minute(2030, Calendar.MARCH, 4, 9, 0), local.getDtstart());
        assertEquals(1, CalendarController.getEventDao().queryEventList(USER).size());
    }

    @Test
    public void weeklyRuleExpandsToItsWeekDays() {
        VEvent event = new VEvent();
        event.setUser_id(USER);
        event.setLabelId("10");
        event.setTitle("Gym");
        event.setDtstart(minute(2030, Calendar.MARCH, 6, 18, 0)); // a Wednesday
        event.setDtend(minute(2030, Calendar.MARCH, 6, 19, 0));
        event.setSendInterval(4);
        event.setDateFlag("0100010"); // Monday and Friday
        sdk.getCalendarController().saveEventToDb(event);

        Calendar month = Calendar.getInstance();
        month.set(2030, Calendar.MARCH, 1);
        Map<Integer, List<VEvent>> days = sdk.getMonthEvents(month);
        List<Integer> withGym = new ArrayList<Integer>();
        for (int day = 1; day <= 31; day++) {
            if (!days.get(day).isEmpty()) {
                withGym.add(day);
            }
        }
        // Mondays and Fridays of March 2030 from the first occurrence on
        assertEquals("[8, 11, 15, 18, 22, 25, 29]", withGym.toString());

        event.setBeforeType(0);
        event.setBeforeTime("10");
        // the next reminder after Friday 8 March 18:00 is Monday 11 March 17:50
        assertEquals(minute(2030, Calendar.MARCH, 11, 17, 50),
                AlertUtils.nextOccurDate(event, minute(2030, Calendar.MARCH, 8, 18, 1)));
    }

    private void syncNow() throws InterruptedException {
        SyncService service = Robolectric.setupService(SyncService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                service.onBind(new Intent(app, SyncService.class)));
        final List<String> result = new ArrayList<String>();
        sdk.startSyncService(new SyncStatusHandler() {
            public void onSyncFailure(int errCode, String errMsg) { result.add("failed " + errCode + " " + errMsg); }
            public void onSyncComplete(boolean isOK) { result.add("complete " + isOK); }
        });
        ShadowLooper.idleMainLooper();
        sdk.syncNow();
        for (int i = 0; i < 200 && result.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        sdk.closeSyncService();
        assertEquals("[complete true]", result.toString());
    }

    private static long minute(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute, 0);
        return c.getTimeInMillis();
    }
}
