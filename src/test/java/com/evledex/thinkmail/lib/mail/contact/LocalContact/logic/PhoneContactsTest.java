/*
 * Checks how contacts in the system contacts provider become local mail contacts in
 * LocalContactMemoryCache and LocalContactLocalCache. One test inserts a phone contact with three
 * e-mail fields and expects one contact per valid address, each with the name and phone, in both
 * caches. The other stores one contact and starts two loads of the empty memory cache, expecting
 * that contact once.
 */
package com.evledex.thinkmail.lib.mail.contact.LocalContact.logic;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.ContactsContract;

import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.mail.contact.personal.ContactTest;
import com.evledex.thinkmail.lib.mail.contact.personal.PhoneContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.addressbook.ContactsEnv;
import standin.phonecontacts.PhoneContactsProvider;

/** C7 the phone's contacts become the app's local mail contacts (one per valid e-mail address). */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {

    @Test
    public void phoneContactWithTwoAddressesGivesTwoMailContacts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registers PhoneContactsProvider under the contacts authority so queries through
        // ContactsContract reach it.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        PhoneContact li = new PhoneContact();
        li.setFirst_name("Li Lei");
        li.setHomeEmail("lilei@example.com");
        // Not a valid address, so only two of the three e-mail fields yield contacts.
        li.setWorkEmail("not an address");
        li.setOtherEmail("lei@corp.example");
        li.setMobilePhone("13800000008");
        ContactTest.realInsert(app, li);

        final LocalContactMemoryCache cache = LocalContactMemoryCache.getInstance();
        cache.updateLoContactBySysLoContact();
        // The update runs in the background, so this blocks until the loading flag clears before
        // counting.
        ContactsEnv.await(() -> !cache.isLoading());
        assertEquals(2, cache.size());
        for (LocalContact lc : cache) {
            assertEquals("Li Lei", lc.getName());
            assertEquals("[13800000008]", lc.getPhone());
        }
        // The same two contacts are also written to the persistent cache.
        assertEquals(2, new LocalContactLocalCache(app).query().size());
    }

    @Test
    public void twoLoadsOfTheEmptyCacheBringEachStoredContactOnce() throws Exception {
        new LocalContactLocalCache(RuntimeEnvironment.getApplication())
                .insert(java.util.Collections.singletonList(new LocalContact("Li Lei", "lilei@example.com", "[13800000008]")));
        final LocalContactMemoryCache cache = LocalContactMemoryCache.getInstance();
        // Empties the memory cache so both loads below start from an empty cache.
        cache.clear();
        cache.loadData(); // the contacts tab and the contacts screen each start one
        cache.loadData();
        ContactsEnv.await(() -> !cache.isLoading() && !cache.isEmpty());
        // Waits longer so a second load finishing late would already have added its copy before
        // the count.
        Thread.sleep(300);
        ContactsEnv.await(() -> true);
        assertEquals(1, cache.size());
    }
}
