/*
 * Runs IncrementContactManager against the address-book server held by ContactsEnv. It then reads
 * PersonalContactDBManager to check that new contacts arrive locally and that a contact deleted on
 * the server goes away after the next sync. A second test points the account at a phone-number
 * address, drives the contact screens from the user page to the personal page, and waits for the
 * downloaded avatar path in SharedPreferences. setUp logs in before each test and tearDown closes
 * the environment.
 */
package com.evledex.thinkmail.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.contact.ContactPersonalActivity;
import com.evledex.thinkmail.ui.contact.ContactUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.addressbook.AddressBookServer;
import standin.addressbook.ContactsEnv;

/** C9 incremental sync of the personal address book into the local PersonalContact table, and the user's avatar. */
@RunWith(RobolectricTestRunner.class)
public class IncrementContactManagerTest {
    /**
     * Holds the server, account and application that sync and the tests share; it is created fresh
     * for each test.
     */
    private ContactsEnv env;

    @Before
    public void setUp() throws Exception {
        env = new ContactsEnv();
        env.login();
    }

    @After
    public void tearDown() {
        env.close();
    }

    private void sync() throws Exception {
        // A one-element array lets the anonymous listener change the counter. Each success adds
        // one, and a failure sets it to -100, which stays negative even if a later success adds
        // one.
        final int[] done = new int[1];
        new IncrementContactManager(env.account, new IncrementContactManager.IncrementContactUpdateListener() {
            public void onUpdateContactSucceed() { done[0]++; }
            public void onUpdateContactFailed() { done[0] = -100; }
        }, env.app).updateContactInfo();
        // The wait ends after two successes or any failure; the assertion then accepts only
        // exactly two successes.
        ContactsEnv.await(() -> done[0] >= 2 || done[0] < 0);
        assertEquals(2, done[0]);
    }

    @Test
    public void newContactsArriveAndDeletedOnesGo() throws Exception {
        String friends = env.server.addGroup("Friends");
        AddressBookServer.Linkman carol = env.server.addLinkman("Carol", "carol@example.com", "13900000003", friends);
        AddressBookServer.Linkman dan = env.server.addLinkman("Dan", "dan@example.com", "", null);
        sync();
        PersonalContactDBManager db = new PersonalContactDBManager(env.app, env.account);
        assertEquals("Carol", db.getContactByEmail("carol@example.com", ContactsEnv.EMAIL).getC());
        assertNotNull(db.getContactByEmail("dan@example.com", ContactsEnv.EMAIL));

        env.server.deleteLinkman(dan.serialId);
        // The second sync runs after a server-side delete; the deleted address must then be
        // missing locally, while the remaining contact keeps the serial id the server gave it.
        sync();
        assertNull(db.getContactByEmail("dan@example.com", ContactsEnv.EMAIL));
        assertEquals(carol.serialId, db.getContactByEmail("carol@example.com", ContactsEnv.EMAIL).getSd());
    }

    @Test
    public void personalTabOfA139AccountFetchesTheUsersAvatar() throws Exception {
        final String email = "13900000002@139.com";
        env.server.addUser(env.server.addDept("0", "Sales").id, "Li", email, "13900000002", "Clerk");
        env.account.setEmail(email);
        // Points the account's store at the test server's host and saves the account before the
        // new login reads it.
        env.account.setStoreUri("http://" + env.server.getHost() + "/RmWeb/mail::::" + email + "::::secret");
        env.account.save(Preferences.getPreferences(env.app));
        env.login(); // the login answers the user's number, which the avatar query sends

        ContactUserActivity home = Robolectric.buildActivity(ContactUserActivity.class).setup().get();
        // Clicking the header starts the personal page; its intent is taken from the shadow and
        // that activity is built and set up.
        home.findViewById(R.id.person_header).performClick();
        Robolectric.buildActivity(ContactPersonalActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        final SharedPreferences data = env.app.getSharedPreferences("data", 0); // where the account rows read the avatar
        // The avatar arrives asynchronously, so the wait lasts until a path is saved under the
        // email; the bitmap check after it proves that the file is a readable image.
        ContactsEnv.await(() -> data.getString(email, null) != null);
        assertNotNull(BitmapFactory.decodeFile(data.getString(email, null)));
    }
}
