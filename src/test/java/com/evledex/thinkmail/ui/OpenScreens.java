/*
 * Tracks every activity a test launches through Robolectric so they can be torn down together.
 * start builds and fully sets up a screen and remembers its controller. leaveAndReturn replays a
 * pause and resume on a remembered screen. closeAll drives each screen through pause, stop and
 * destroy and then forgets them, so it belongs in the test's teardown.
 */
package com.evledex.thinkmail.ui;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The screens a test started, closed after it so that none stays registered with the app-wide controllers. */
public final class OpenScreens {

    /**
     * Controllers in launch order; only start adds to this list and only closeAll empties it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * setup() runs the screen through create, start and resume before it is returned, so its views
     * can be used at once.
     */
    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The user goes to another screen and comes back to this one. */
    public void leaveAndReturn(Activity screen) {
        for (ActivityController<?> controller : started) {
            // Matches by identity, so a screen that was not started here is left alone.
            if (controller.get() == screen) {
                controller.pause().resume();
            }
        }
    }

    public void closeAll() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // Clearing the list keeps a second closeAll from driving the same screens through their
        // lifecycle again.
        started.clear();
    }
}
