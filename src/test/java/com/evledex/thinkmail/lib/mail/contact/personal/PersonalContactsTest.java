/*
 * Tests personal contacts against the address-book server held by ContactsEnv, which setUp creates
 * for each test and tearDown closes. The helper manage adds a contact through
 * ContactPersonalControl and turns its asynchronous listener callback into a return value: "ok" on
 * success, otherwise the failure message. One test adds a contact to a new group and then loads it
 * twice through a LoadListener. Another checks that a nameless contact is refused. The third
 * registers a contacts provider under the platform authority and checks that a server contact is
 * written to the phone.
 */
package com.evledex.thinkmail.lib.mail.contact.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.addressbook.AddressBookServer;
import standin.addressbook.ContactsEnv;
import standin.phonecontacts.PhoneContactsProvider;

/** C3 personal contacts and groups, C8 the phone-contact backup coming back to the phone. */
@RunWith(RobolectricTestRunner.class)
public class PersonalContactsTest {
    private ContactsEnv env;

    @Before
    public void setUp() throws Exception {
        env = new ContactsEnv();
    }

    @After
    public void tearDown() {
        env.close();
    }

    /**
     * Issues an "add" with a fixed mobile number and an empty extra field, then blocks in
     * ContactsEnv.await until either callback fills the one-slot array. The anonymous listener can
     * only write through a final reference, hence the array. The refusal test passes groupId -1.
     */
    private String manage(ContactPersonalControl control, String name, String email, int groupId) throws Exception {
        final String[] result = new String[1];
        control.contactManger(env.account, "add", groupId, name, email, "13900000009", "", new ContactPersonalControl.IManagerListener() {
            public void onSuccess() { result[0] = "ok"; }
            public void onFailed(String msg) { result[0] = msg; }
        });
        ContactsEnv.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void addedContactComesBackInItsGroup() throws Exception {
        // addGroup returns the new group's id as a string. It is parsed to an int for the control,
        // and compared as a string with getgId further down.
        String friends = env.server.addGroup("Friends");
        // No LoadListener is needed here, because only the manage callback is observed.
        ContactPersonalControl control = new ContactPersonalControl(env.app, env.account, null);
        assertEquals("ok", manage(control, "Dan", "dan@example.com", Integer.parseInt(friends)));

        // Slot 0 holds the users list or the string "failed", and slot 1 the groups. The wait
        // checks slot 0 only, so a failed load also ends the wait and then breaks at the cast to
        // List.
        final Object[] loaded = new Object[2];
        ContactPersonalControl loader = new ContactPersonalControl(env.app, env.account, new ContactPersonalControl.LoadListener() {
            public void startLoad() { }
            public void requestSucceed(List<PersonalContactInfo> users, List<ContactGroupInfoBean> groups) {
                loaded[0] = users;
                loaded[1] = groups;
            }
            public void requestFailed() { loaded[0] = "failed"; }
        });
        // login starts the load. The results come back through requestSucceed.
        loader.login(env.account);
        ContactsEnv.await(() -> loaded[0] != null);
        @SuppressWarnings("unchecked")
        List<PersonalContactInfo> users = (List<PersonalContactInfo>) loaded[0];
        assertEquals("Dan", users.get(0).getName());
        assertEquals(friends, users.get(0).getgId());

        loaded[0] = null; // a refresh on the same loader brings each contact once
        loader.login(env.account);
        ContactsEnv.await(() -> loaded[0] != null);
        // Comparing sizes catches a second load that adds the contacts to the earlier list instead
        // of replacing it.
        assertEquals(users.size(), ((List<?>) loaded[0]).size());
    }

    @Test
    public void contactWithoutNameIsRefused() throws Exception {
        ContactPersonalControl control = new ContactPersonalControl(env.app, env.account, null);
        // An empty name makes the control answer through onFailed with its failure message. The
        // linkmen check then shows that nothing reached the server.
        assertEquals("操作联系人失败", manage(control, "", "nobody@example.com", -1));
        assertTrue(env.server.linkmen.isEmpty());
    }

    @Test
    public void backedUpContactIsWrittenToThePhone() throws Exception {
        // Registers PhoneContactsProvider under ContactsContract.AUTHORITY, so the app's writes
        // and the query below both go to this Robolectric provider.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        AddressBookServer.Linkman eve = env.server.addLinkman("Eve", "eve@example.com", "13700000007", null);
        // Pulls the server's changed data. The wait then polls the local phone-contact table until
        // Eve's serialId appears among the stored server ids, which marks the write as done.
        HttpPhoneContactController.getInstance(env.app).requestServerDirtyData(env.app, env.account);
        ContactsEnv.await(() -> DBPhoneContactManager.getInstance(env.app).queryAllLocalPhoneContactServerIdSet().contains(eve.serialId));
        // The raw column names are display_name and data1. For email rows, data1 holds the
        // address.
        Cursor c = env.app.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] { "display_name", "data1" }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Eve", c.getString(0));
        assertEquals("eve@example.com", c.getString(1));
        c.close();
    }
}
