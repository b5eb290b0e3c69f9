/*
 * Starts the app under Robolectric and follows its chain of screens, printing each activity's
 * title and visible texts. The loop builds the launch activity, lets its posted work run, and then
 * builds whatever activity it started next. It stops after four screens, when no activity is
 * started, or at an intent with no component.
 */
package com.evledex.thinkmail;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The app's start, as Android does it, with Robolectric as the host: the Application that the
 * manifest names, then the activity with the LAUNCHER intent filter, then each screen it routes
 * to. Prints what each screen shows. Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no LAUNCHER activity in the manifest", launch);
        // The bound of four keeps the test from looping forever if two screens keep starting each
        // other.
        for (int screen = 0; launch != null && screen < 4; screen++) {
            ComponentName component = launch.getComponent();
            // asSubclass throws ClassCastException if the manifest's component is not an Activity.
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, resume and making it visible.
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            // Advances the main looper's clock by three seconds and runs the tasks due by then, so
            // delayed posts run before the screen is printed.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            System.out.println("== " + type.getName() + " \"" + activity.getTitle() + "\"");
            print(activity.getWindow().getDecorView(), "  ");
            // The intent this activity started, or null when it started none, which ends the loop.
            launch = Shadows.shadowOf(activity).getNextStartedActivity();
            // An implicit intent names no class to build, so it is printed and the walk ends.
            if (launch != null && launch.getComponent() == null) {
                System.out.println("-> " + launch);
                break;
            }
        }
    }

    private static void print(View view, String indent) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // The recursion is depth-first and keeps the same indent at every level, so the
            // printed texts form a flat list in tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
