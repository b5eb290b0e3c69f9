package com.evledex.thinkmail.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.addressbook.AddressBookServer;
import standin.addressbook.ContactsEnv;

/** C9 incremental sync of the personal address book into the local PersonalContact table. */
@RunWith(RobolectricTestRunner.class)
public class IncrementContactManagerTest {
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
        final int[] done = new int[1];
        new IncrementContactManager(env.account, new IncrementContactManager.IncrementContactUpdateListener() {
            public void onUpdateContactSucceed() { done[0]++; }
            public void onUpdateContactFailed() { done[0] = -100; }
        }, env.app).updateContactInfo();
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
        sync();
        assertNull(db.getContactByEmail("dan@example.com", ContactsEnv.EMAIL));
        assertEquals(carol.serialId, db.getContactByEmail("carol@example.com", ContactsEnv.EMAIL).getSd());
    }
}
