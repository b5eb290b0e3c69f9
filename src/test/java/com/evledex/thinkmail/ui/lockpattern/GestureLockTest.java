/*
 * Drives LockPatternActivity and GestureVerifyActivity by feeding touch events straight into their
 * LockPatternView. draw turns cell numbers into the centres of a 300x300 layout, and the test uses
 * the two fixed shapes Z and L. Setting the lock needs two equal drawings, and verifying finishes
 * only for the stored pattern. setUp clears the process-wide lock store and makes an account
 * current before any lock screen starts.
 */
package com.evledex.thinkmail.ui.lockpattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** T4/T5: set a gesture lock (two drawings that must match), then unlock with it. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    /**
     * Cells are numbered row * 3 + column on a 3x3 grid: 0, 1 and 2 form the top row, 4 is the
     * centre and 6, 7 and 8 form the bottom row, which makes a Z.
     */
    private static final int[] Z = {0, 1, 2, 4, 6, 7, 8};
    /**
     * 0, 3 and 6 run down the left column and 7, 8 along the bottom, an L that starts and ends on
     * the same cells as Z but differs between them.
     */
    private static final int[] L = {0, 3, 6, 7, 8};

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        LockPatternUtils.getInstance(app).clearLock();
        Preferences prefs = Preferences.getPreferences(app);
        Account account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        // No server is started here; the account only has to exist and be current, so its store
        // URI names port 1.
        account.setStoreUri("http://127.0.0.1:1/RmWeb/mail::::alice@corp.example::::pw");
        account.save(prefs);
        prefs.setCurrentAccount(account);
    }

    /** Draws the cells (row * 3 + column) on the activity's 300x300 pattern view. */
    private static void draw(Activity activity, int... cells) {
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.lpv_lock);
        // The explicit layout gives the view its 300x300 size, so each cell is 100 px square, as
        // the coordinates below assume.
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Each cell maps to its centre: cell 4 gives x = 50 + 100 * 1 = 150 and y = 50 + 100 *
            // 1 = 150, and cell 8 gives 250, 250.
            float x = 50 + 100 * (cells[i] % 3), y = 50 + 100 * (cells[i] / 3);
            view.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift is at 250, 250, the centre of cell 8, which both shapes already end on, so it
        // adds no cell.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, 250, 0));
        // Idling runs what the view posts when a drawing ends, so the activity has settled before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // The lock store is a process-wide singleton: leave no lock for the next tests.
        LockPatternUtils.getInstance(RuntimeEnvironment.getApplication()).clearLock();
    }

    @Test
    public void setTwoMatchingDrawingsThenUnlockOnlyWithThatPattern() {
        Activity set = Robolectric.buildActivity(LockPatternActivity.class).setup().get();
        draw(set, Z);
        draw(set, L);
        assertFalse("a differing second drawing must not set the lock", set.isFinishing());
        // Drawing Z again finishes the screen, so the first Z was kept as the pattern to confirm
        // after the L was rejected.
        draw(set, Z);
        assertTrue(set.isFinishing());

        // The verify mode makes the screen check each drawing against the stored lock.
        Intent verify = new Intent(RuntimeEnvironment.getApplication(), GestureVerifyActivity.class)
                .putExtra(GestureVerifyActivity.INTENT_MODE, GestureVerifyActivity.GESTURE_MODE_VERIFY);
        Activity lock = Robolectric.buildActivity(GestureVerifyActivity.class, verify).setup().get();
        draw(lock, L);
        assertFalse("a wrong pattern must not unlock", lock.isFinishing());
        draw(lock, Z);
        assertTrue(lock.isFinishing());
    }
}
