package cn.evledex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.sync.SyncService;
import cn.evledex.library.base.SingletonFactory;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.calendar.CalendarServer;

/**
 * The calendar home (K1) against the calendar stand-in: today's event is listed under the month,
 * and the sync the home starts sends it to the server (K9).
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
