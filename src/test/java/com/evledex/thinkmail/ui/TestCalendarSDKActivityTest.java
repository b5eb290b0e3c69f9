/*
 * Exercises the calendar SDK test screen's delete button end to end against a local calendar
 * server. setUp resets the SDK singleton, gives it the server's session and URL, and adds one mail
 * event. The test then clicks the button twice and reads the toast each click produces. The first
 * click must empty the server's event map and report success; the second finds nothing left and
 * must report failure.
 */
package com.evledex.thinkmail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import cn.evledex.calendar.app.CalendarController;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.library.base.SingletonFactory;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.calendar.CalendarServer;

/** X8: the calendar SDK test screen deletes the mail to-do event it names on the server, and says when there is none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TestCalendarSDKActivityTest {

    /**
     * The server's event map is keyed by this id: it is added in setUp, and the test checks that
     * the screen's delete removes it.
     */
    private static final String MID = "368300000de01d3800000015";

    private CalendarServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, so the URL handed to the SDK is read back from
        // getCalendarUrl rather than built here.
        server = new CalendarServer(0);
        // The same session id is passed to setEnterpriseSessionCredentials below, pairing the
        // SDK's credentials with the session this server holds.
        server.addSession("sid-1");
        server.start();
        // the SDK is a process singleton: start from a fresh one
        Field f = CalendarSDK.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        SingletonFactory.releaseCache();
        CalendarSDK sdk = CalendarSDK.getInstance(RuntimeEnvironment.getApplication());
        sdk.initCalendarThinkMail(null);
        sdk.setEnterpriseSessionCredentials("alice@corp.example", "13800000000", "rmkey-1", "sid-1", server.getCalendarUrl());
        // The event is due one hour ahead (3600000 ms). The callback ignores the outcome, and the
        // test's first assertion checks the server directly instead.
        sdk.addMailEvent(MID, "Reply to Bob", System.currentTimeMillis() + 3600000L, true, false, true,
                new CalendarController.IAddMailEventCallback() {
                    public void onSuccess(MailEvent event) { }
                    public void onFail(String code, String msg) { }
                });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks, then pumps the main looper until a toast appears, failing after 10 s. ShadowToast is
     * reset first so that the toast from an earlier click is not taken as this click's answer.
     */
    private static String toastAfterClick(Button button) throws Exception {
        ShadowToast.reset();
        button.performClick();
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null) {
            assertTrue("no answer shown", System.currentTimeMillis() < end);
            // Idling runs whatever the background work has posted back to the main thread; the
            // short sleep gives that work time to progress between polls.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void deleteButtonRemovesTheMailEventAndReportsWhenItIsGone() throws Exception {
        assertTrue(server.getMailEvents().containsKey(MID));
        TestCalendarSDKActivity screen = Robolectric.buildActivity(TestCalendarSDKActivity.class).setup().get();
        // The layout root is the first child of the content frame, and its third child (index 2)
        // is taken as the delete button; the label check below guards that position.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        Button delete = (Button) buttons.getChildAt(2);
        assertEquals("删除待办活动提醒", delete.getText().toString());

        assertEquals("delMailEvent successed. ", toastAfterClick(delete));
        assertTrue(server.getMailEvents().isEmpty());
        // Clicked again after the event is gone, the same button must now report failure.
        assertEquals("delMailEvent failed. ", toastAfterClick(delete));
    }
}
