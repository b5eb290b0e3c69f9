/*
 * Inserts one personal contact for the ContactsEnv account, then queries MailAddressAdapter twice
 * with the same typed text. The first query uses the account's email and expects that one contact;
 * the second uses another email and expects nothing. Each query reports through a callback that
 * sets done, and ContactsEnv.await runs the main looper until it does.
 */
package com.evledex.thinkmail.ui.view.input;

import static org.junit.Assert.assertEquals;

import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.addressbook.ContactsEnv;

/** C10 address autocomplete: the compose address box finds the account's personal contacts through AddressProvider. */
@RunWith(RobolectricTestRunner.class)
public class MailAddressAdapterTest {
    private ContactsEnv env;

    @Before
    public void setUp() throws Exception {
        // A fresh env per test, with its server, current account and host mappings; tearDown
        // closes it.
        env = new ContactsEnv();
    }

    @After
    public void tearDown() {
        env.close();
    }

    @Test
    public void typedTextMatchesPersonalContactOfThisAccountOnly() throws Exception {
        // Only sd, c, y and d2 are set; y holds the address the adapter later returns from
        // getEmail.
        ContactInfoBean carol = new ContactInfoBean();
        carol.setSd("7");
        carol.setC("Carol");
        carol.setY("carol@example.com");
        carol.setD2("carol");
        ArrayList<ContactInfoBean> list = new ArrayList<ContactInfoBean>();
        list.add(carol);
        new PersonalContactDBManager(env.app, env.account).insert(list);

        final boolean[] done = new boolean[1];
        MailAddressAdapter adapter = new MailAddressAdapter(env.app, env.account);
        adapter.queryAllUserListForSelect(ContactsEnv.EMAIL, "caro", () -> done[0] = true);
        ContactsEnv.await(() -> done[0]);
        assertEquals(1, adapter.getCount());
        assertEquals("carol@example.com", adapter.getItem(0).getEmail());

        // Reset before the second query, so the wait below cannot pass on the first query's flag.
        done[0] = false;
        adapter.queryAllUserListForSelect("other@corp.example", "caro", () -> done[0] = true);
        ContactsEnv.await(() -> done[0]);
        // Same text with another account email gives no result, so matches are limited to the
        // account the contact was inserted for.
        assertEquals(0, adapter.getCount());
    }
}
