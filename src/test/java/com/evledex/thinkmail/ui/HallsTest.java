/*
 * Starts Halls through its static action from a plain activity. It clicks the mail entry and
 * checks that the next activity started is Accounts, the mail home. A saved current account is set
 * first.
 */
package com.evledex.thinkmail.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The OA home: its mail entry leads to the mail home. */
@RunWith(RobolectricTestRunner.class)
public class HallsTest {

    @Test
    public void mailEntryOpensTheMailHome() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        Account account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        account.save(prefs);
        // The mail entry needs a current account, so one is saved and selected before Halls
        // starts.
        prefs.setCurrentAccount(account);

        // A plain activity acts as the caller so that the intent from actionHalls can be captured
        // and then used to build Halls.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Halls.actionHalls(caller);
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        Halls halls = Robolectric.buildActivity(Halls.class, started).setup().get();
        halls.findViewById(R.id.hall_mail).performClick();
        assertEquals(Accounts.class.getName(), Shadows.shadowOf(halls).getNextStartedActivity().getComponent().getClassName());
    }
}
