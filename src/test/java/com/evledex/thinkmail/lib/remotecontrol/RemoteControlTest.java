/*
 * Saves two accounts, then drives the app as another app would through ThinkMailRemoteControl.
 * fetchAccounts answers through the ThinkMailAccountReceptor callback, which runs only once the
 * main looper is idled. set applies the intent's extras to the account named by its uuid extra.
 * The checks read the accounts back from Preferences to confirm that only that account changed.
 */
package com.evledex.thinkmail.lib.remotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Another app drives the mail app through ThinkMailRemoteControl: the manifest's receiver lists
 * the accounts back through AccountReceiver and applies "set" to the named account only.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    @Test
    public void listsAccountsAndSetsOptions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        Account a = prefs.newAccount();
        a.setEmail("alice@corp.example");
        a.setDescription("Alice");
        // Saving is needed so that the receiver sees the account when it lists accounts.
        a.save(prefs);
        Account b = prefs.newAccount();
        b.setEmail("bob@corp.example");
        b.setDescription("Bob");
        b.save(prefs);

        final AtomicReference<String[]> uuids = new AtomicReference<>();
        final AtomicReference<String[]> names = new AtomicReference<>();
        ThinkMailRemoteControl.fetchAccounts(app, new ThinkMailAccountReceptor() {
            @Override
            public void accounts(String[] accountUuids, String[] accountDescriptions) {
                uuids.set(accountUuids);
                names.set(accountDescriptions);
            }
        });
        // Idling the main looper delivers the broadcast and its reply, so the callback has run
        // before the asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Both arrays are expected in creation order: Alice, then Bob.
        assertArrayEquals(new String[] { a.getUuid(), b.getUuid() }, uuids.get());
        assertArrayEquals(new String[] { "Alice", "Bob" }, names.get());

        Intent set = new Intent();
        set.putExtra(ThinkMailRemoteControl.THINKMAIL_ACCOUNT_UUID, b.getUuid());
        // The poll frequency is passed as a string, and 15 minutes is read back as an int below.
        set.putExtra(ThinkMailRemoteControl.THINKMAIL_POLL_FREQUENCY, "15");
        ThinkMailRemoteControl.set(app, set);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, prefs.getAccount(b.getUuid()).getAutomaticCheckIntervalMinutes());
        // Account a was not named in the intent, so it keeps 30, the interval a new account starts
        // with here.
        assertEquals(30, prefs.getAccount(a.getUuid()).getAutomaticCheckIntervalMinutes());
    }
}
