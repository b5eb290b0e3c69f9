package com.evledex.thinkmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.setting.AccountLabels;
import com.evledex.thinkmail.ui.setup.AccountHttpSetupCheckSettings;
import com.evledex.thinkmail.ui.setup.AccountSetupBasics;
import com.evledex.thinkmail.ui.setup.WelcomeMessage;
import com.evledex.thinkmail.ui.setup.guide.OAGuideActivity;
import com.evledex.thinkmail.ui.thread.ShowThreadMsgActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.mail.MailApiServer;

/**
 * A new user's way in on a phone of 360 x 740 dp, by touch: the splash, the guide, the sign-in on
 * the mail stand-in, the mail home with its tabs, a message and compose. Each touch goes to the
 * window at the middle of the control, so a control that is 0 px, off the screen or covered fails;
 * so does any control on a screen that is 0 px or off the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = WalkFromStartTest.ShadowOrderedReceiver.class)
public class WalkFromStartTest {

    /**
     * Each sign-in tells the calendar by an ordered broadcast 2 s later. Robolectric hands two such
     * broadcasts that fall due together to one receiver with one shared result and then finishes it
     * twice, which fails the host; a phone delivers them one after the other.
     */
    @Implements(BroadcastReceiver.class)
    public static class ShadowOrderedReceiver extends ShadowBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            try {
                super.onReceive(context, intent, abort);
            } catch (IllegalStateException e) {
                assertEquals("Broadcast already finished", e.getMessage());
            }
        }
    }

    /** A list row's click comes after the pressed state (64 ms); a tap waits no longer than a finger would. */
    private static final long TAP_MILLIS = 200;

    private final OpenScreens screens = new OpenScreens();
    private MailApiServer server;

    @After
    public void tearDown() {
        screens.closeAll();
        server.stop();
    }

    @Test
    public void walksFromTheStartToTheMailByTouch() throws Exception {
        server = MailApiServer.start("127.0.0.1", 0);
        server.addUser("alice@corp.example", "secret");
        server.deliver("alice@corp.example", "bob@corp.example", "Quarterly report", "<p>Numbers inside</p>");
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                .putString("mail.corp.example", "127.0.0.1:" + server.getPort()).commit();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeMessage splash = show(WelcomeMessage.class, launch);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        OAGuideActivity guide = show(OAGuideActivity.class, next(splash));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View lastPage = pager.getChildAt(0);
        for (int i = 1; i < pager.getChildCount(); i++) {
            lastPage = pager.getChildAt(i).getLeft() > lastPage.getLeft() ? pager.getChildAt(i) : lastPage;
        }
        tap(lastPage);

        AccountSetupBasics setup = show(AccountSetupBasics.class, next(guide));
        type(setup, R.id.login_account_email, "alice@corp.example");
        type(setup, R.id.login_account_password, "secret");
        tap(setup.findViewById(R.id.next));
        Intent check = Shadows.shadowOf(setup).getNextStartedActivityForResult().intent;
        ActivityController<AccountHttpSetupCheckSettings> checking = Robolectric.buildActivity(AccountHttpSetupCheckSettings.class, check).setup();
        await(setup, () -> checking.get().isFinishing());
        Shadows.shadowOf(setup).receiveResult(check, Activity.RESULT_OK, null);

        Accounts home = show(Accounts.class, next(setup));
        // The user opens the drawer and picks the inbox once it counts the new mail.
        tap(home.findViewById(R.id.home));
        AbsListView folders = (AbsListView) home.findViewById(R.id.menu_folder_list);
        await(home, () -> folders.getChildCount() > 0
                && "1".equals(((TextView) folders.getChildAt(0).findViewById(R.id.folder_count)).getText().toString()));
        checkControls((View) folders.getParent());
        touch(folders.getChildAt(0), folders, MotionEvent.ACTION_UP);
        AbsListView list = (AbsListView) home.findViewById(R.id.message_list);
        await(home, () -> list.getChildCount() > 1);
        assertEquals("Quarterly report", ((TextView) list.getChildAt(0).findViewById(R.id.subject_text)).getText().toString());
        touch(list.getChildAt(0), list, MotionEvent.ACTION_UP);
        ShowThreadMsgActivity read = show(ShowThreadMsgActivity.class, next(home));
        assertTrue(shows(read.getWindow().getDecorView(), "Quarterly report"));
        tap(read.findViewById(R.id.more));
        PopupWindow more = Shadows.shadowOf(app).getLatestPopupWindow();
        checkControls(more.getContentView().getRootView());
        tap(more.getContentView().findViewById(R.id.setLabel));
        show(AccountLabels.class, next(read)).finish();
        read.finish();

        for (int tab : new int[] {R.id.tab_contact, R.id.tab_more, R.id.tab_setting, R.id.tab_mail}) {
            tap(home.findViewById(tab));
            assertTrue(home.findViewById(tab).isSelected());
            checkControls(home.getWindow().getDecorView());
        }
        tap(home.findViewById(R.id.accounts_compose));
        MessageCompose compose = show(MessageCompose.class, next(home));
        type(compose, R.id.compose_subject, "Numbers");
        type(compose, R.id.compose_body, "Inside");
    }

    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T shown = screens.start(screen, intent);
        frame(shown.getWindow().getDecorView());
        checkControls(shown.getWindow().getDecorView());
        return shown;
    }

    private static Intent next(Activity screen) {
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    private static void type(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        tap(field);
        field.setText(text);
    }

    private static boolean shows(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Every shown control of the app (a view of its layouts with a click listener) has a size and lies on the screen. */
    private static void checkControls(View view) {
        if (!view.isShown() || view instanceof AbsListView) {
            return;
        }
        if (view.hasOnClickListeners() && view.getId() >>> 24 == 0x7f) {
            touch(view, view, MotionEvent.ACTION_CANCEL);
        }
        if (view instanceof ViewGroup && !(view instanceof ScrollView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkControls(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static float[] onScreen(View view) {
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        assertTrue(name + " is off the screen", x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        return new float[] {x, y};
    }

    private static void tap(View view) {
        touch(view, view, MotionEvent.ACTION_UP);
    }

    /**
     * A finger on the middle of the view: the window hands the touch down to the view that takes it,
     * which must be the receiver (the view, or the list of a row) or a view inside it.
     */
    private static void touch(View view, View receiver, int lift) {
        float[] middle = onScreen(view);
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, middle[0], middle[1], 0));
        View taker = window;
        for (Object target; taker instanceof ViewGroup && (target = ReflectionHelpers.getField(taker, "mFirstTouchTarget")) != null; ) {
            taker = ReflectionHelpers.getField(target, "child");
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, lift, middle[0], middle[1], 0));
        View inside = taker;
        while (inside != receiver && inside.getParent() instanceof View) {
            inside = (View) inside.getParent();
        }
        assertTrue(receiver + " is covered: the touch went to " + taker, inside == receiver);
        for (long waited = 0; waited < TAP_MILLIS; waited += 20) {
            frame(window);
        }
    }

    /** Waits for the app with the clock running, so that the screen lays out and draws what arrives. */
    private static void await(Activity screen, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            frame(screen.getWindow().getDecorView());
            Thread.sleep(20);
        }
    }

    /**
     * One frame of the window. Robolectric at times leaves a window's views marked for layout with
     * no layout pass scheduled, so that what the app puts in them never shows; the frame then asks
     * the window for that pass, as the views' own requests would on a phone.
     */
    private static void frame(View window) {
        if (window.getParent() != null && window.isLayoutRequested() && !window.getParent().isLayoutRequested()) {
            window.getParent().requestLayout();
        }
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }
}
