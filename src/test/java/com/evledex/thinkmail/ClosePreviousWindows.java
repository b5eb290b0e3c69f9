package com.evledex.thinkmail;

import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Before each test, the windows that the previous test left open are closed while its environment
 * still stands. Otherwise an answer that arrives late on another thread and updates one of their
 * views lays it out while the next test's environment is being built, where Android's text layout
 * finds no application.
 */
public class ClosePreviousWindows implements TestEnvironmentLifecyclePlugin {

    private static WindowManagerGlobal previous;

    @Override
    public void onSetupApplicationState() {
        if (previous != null && RuntimeEnvironment.getActivityThread() != null) {
            for (String name : previous.getViewRootNames()) {
                View root = previous.getRootView(name);
                if (root != null) {
                    // the main queue that held its pending layout's barrier has been emptied already
                    ReflectionHelpers.setField(root.getParent(), "mTraversalScheduled", false);
                    previous.removeView(root, true);
                }
            }
        }
        previous = WindowManagerGlobal.getInstance();
    }
}
