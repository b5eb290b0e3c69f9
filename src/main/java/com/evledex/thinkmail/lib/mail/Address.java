/*
 * Models an e-mail address with an optional personal name, and also carries the address-book
 * fields. Header text is split at top-level commas and semicolons; each item is then read as "Name
 * <addr>" or "addr (Name)", unquoted, and optionally decoded from RFC 2047. toString,
 * toEncodedString and pack go the other way. Equality and hashing use only the address, ignoring
 * case, and mergeArray and hashed collections rely on that. Other helpers replace names with those
 * from the phone's contacts and undo the escaping the server puts on address lists.
 */
package com.evledex.thinkmail.lib.mail;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.helper.Contacts;

import com.evledex.thinkmail.lib.mail.internet.DecoderUtil;

import org.apache.james.mime4j.codec.EncoderUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An e-mail address with an optional personal name. It is also a row of the address book
 * ("Address" table of AddressProvider: addresss, personal, host_mail, frequency, ...).
 */
public class Address implements java.io.Serializable {
    /** Columns of the address book table, in the order AddressManager reads them. */
    public static final String[] PROJECTION = new String[] {
            "_id", "addresss", "personal", "host_mail", "frequency", "frequency_out", "name_full_char"
    };

    /**
     * Shared empty result: returned for empty input and passed as the toArray type argument.
     */
    private static final Address[] EMPTY_ADDRESS_ARRAY = new Address[0];

    private String mAddress;
    private String mPersonal;
    /** The account (e-mail) this address book entry belongs to. */
    private String mHostMail;

    /**
     * Address-book fields stay zero or null unless set, as for any address parsed from a header.
     */
    private long mId;
    private long mFrequency;
    private long mFrequencyOut;
    private String mNameFullChar;

    public Address(String address) {
        this(address, null);
    }

    public Address(String address, String personal) {
        this.mAddress = address;
        // Goes through setPersonal so that names given to the constructor are trimmed too.
        setPersonal(personal);
    }

    public Address(String address, String personal, String hostMail) {
        this(address, personal);
        this.mHostMail = hostMail;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getPersonal() {
        return mPersonal;
    }

    public void setPersonal(String personal) {
        // A blank name becomes null, so "  " and "" both read back as null and toString prints
        // only the address.
        if (personal != null) {
            personal = personal.trim();
            if (personal.length() == 0) {
                personal = null;
            }
        }
        this.mPersonal = personal;
    }

    public String getHostMail() {
        return mHostMail;
    }

    public void setHostMail(String hostMail) {
        this.mHostMail = hostMail;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getFrequency() {
        return mFrequency;
    }

    public void setFrequency(long frequency) {
        this.mFrequency = frequency;
    }

    public long getFrequencyOut() {
        return mFrequencyOut;
    }

    public void setFrequencyOut(long frequencyOut) {
        this.mFrequencyOut = frequencyOut;
    }

    public String getNameFullChar() {
        return mNameFullChar;
    }

    public void setNameFullChar(String nameFullChar) {
        this.mNameFullChar = nameFullChar;
    }

    /**
     * Parses a header value, decoding RFC 2047 encoded words in the personal names.
     */
    public static Address[] parse(String addressList) {
        return parse(addressList, true);
    }

    /**
     * Parses an address list whose personal names are plain text (no encoded words).
     */
    public static Address[] parseUnencoded(String addressList) {
        return parse(addressList, false);
    }

    private static Address[] parse(String addressList, boolean decode) {
        // Null or empty input gives an empty array, never null.
        if (TextUtils.isEmpty(addressList)) {
            return EMPTY_ADDRESS_ARRAY;
        }
        List<Address> addresses = new ArrayList<Address>();
        for (String item : splitList(addressList)) {
            Address address = parseOne(item, decode);
            // parseOne returns null for blank items, so "a@x, ,b@y" gives two addresses.
            if (address != null) {
                addresses.add(address);
            }
        }
        return addresses.toArray(EMPTY_ADDRESS_ARRAY);
    }

    /**
     * Splits at commas and semicolons that are outside quotes, angle brackets and comments.
     */
    private static List<String> splitList(String list) {
        List<String> items = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        // These count nesting depth; a closing bracket with nothing open stays plain text and
        // never drives a counter negative.
        int angle = 0;
        int comment = 0;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            // Inside quotes, a backslash and the character after it are copied as a pair, so \"
            // does not end the quoted part.
            if (c == '\\' && quoted && i + 1 < list.length()) {
                sb.append(c).append(list.charAt(++i));
                continue;
            }
            // A double quote inside a parenthesized comment is plain text and does not toggle
            // quoting.
            if (c == '"' && comment == 0) {
                quoted = !quoted;
            } else if (!quoted) {
                if (c == '<') {
                    angle++;
                } else if (c == '>' && angle > 0) {
                    angle--;
                } else if (c == '(') {
                    comment++;
                } else if (c == ')' && comment > 0) {
                    comment--;
                } else if ((c == ',' || c == ';') && angle == 0 && comment == 0) {
                    items.add(sb.toString());
                    sb.setLength(0);
                    continue;
                }
            }
            sb.append(c);
        }
        // The last item is always added, even when a trailing comma leaves it empty; parseOne then
        // drops it.
        items.add(sb.toString());
        return items;
    }

    private static Address parseOne(String item, boolean decode) {
        item = item.trim();
        if (item.length() == 0) {
            return null;
        }
        String address;
        String personal = null;
        // The last pair of brackets wins, so in "A <b> <c@x>" the address is "c@x" and the name is
        // "A <b>".
        int lt = item.lastIndexOf('<');
        int gt = item.lastIndexOf('>');
        if (lt >= 0 && gt > lt) {
            address = item.substring(lt + 1, gt).trim();
            personal = item.substring(0, lt).trim();
        } else {
            address = item;
            // "addr (Personal)"
            int lp = item.indexOf('(');
            int rp = item.lastIndexOf(')');
            // lp > 0 keeps an item that starts with '(' from being split; "j@x (John)" gives
            // address "j@x" and name "John".
            if (lp > 0 && rp > lp) {
                address = item.substring(0, lp).trim();
                personal = item.substring(lp + 1, rp).trim();
            }
        }
        if (personal != null) {
            // Unquoting comes before decoding, so an encoded word inside quotes is still decoded.
            personal = unquote(personal);
            if (decode) {
                personal = DecoderUtil.decodeEncodedWords(personal, null);
            }
        }
        // An item such as "Name <>" has an empty address and is dropped.
        if (address.length() == 0) {
            return null;
        }
        return new Address(address, personal);
    }

    private static String unquote(String s) {
        // Only a name that both starts and ends with a quote is unquoted; each backslash escape
        // yields the escaped character, so the quoted name "Ann \"Q\"" becomes Ann "Q".
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\\' && i + 1 < s.length()) {
                    c = s.charAt(++i);
                }
                sb.append(c);
            }
            return sb.toString();
        }
        return s;
    }

    private static String quoteIfNeeded(String personal) {
        boolean special = false;
        for (int i = 0; i < personal.length(); i++) {
            // Any special character, '.' included, forces quoting, so J. Doe is written as "J.
            // Doe".
            if ("()<>@,;:\\\".[]".indexOf(personal.charAt(i)) >= 0) {
                special = true;
                break;
            }
        }
        if (!special) {
            return personal;
        }
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled.
        return "\"" + personal.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * "Personal <address>" (quoted where needed) or the bare address.
     */
    @Override
    public String toString() {
        if (!TextUtils.isEmpty(mPersonal)) {
            // Non-ASCII names are written as they are; toEncodedString gives the header form.
            return quoteIfNeeded(mPersonal) + " <" + mAddress + ">";
        }
        return mAddress;
    }

    /**
     * The header form: a personal name with non-ASCII text becomes an RFC 2047 encoded word.
     */
    public String toEncodedString() {
        if (!TextUtils.isEmpty(mPersonal)) {
            return EncoderUtil.encodeAddressDisplayName(mPersonal) + " <" + mAddress + ">";
        }
        return mAddress;
    }

    /**
     * The personal name when there is one, else the address.
     */
    public String toFriendly() {
        if (!TextUtils.isEmpty(mPersonal)) {
            return mPersonal;
        }
        return mAddress;
    }

    /**
     * A null array gives null, and an empty array gives an empty string.
     */
    public static String toString(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(addresses[i].toString());
        }
        return sb.toString();
    }

    public static String toEncodedString(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(addresses[i].toEncodedString());
        }
        return sb.toString();
    }

    /**
     * Packs addresses into one string for a database column; unpack() reverses it.
     */
    public static String pack(Address[] addresses) {
        // pack writes names unencoded and unpack reads them with parseUnencoded, so names
        // round-trip without RFC 2047 decoding.
        if (addresses == null || addresses.length == 0) {
            return "";
        }
        return toString(addresses);
    }

    public static Address[] unpack(String addressList) {
        // Null gives an empty array, just as an empty string does through parse.
        if (addressList == null) {
            return EMPTY_ADDRESS_ARRAY;
        }
        return parseUnencoded(addressList);
    }

    /**
     * The addresses with the names the phone's address book gives them; an address that is not
     * in the address book (or no address book: contacts null) keeps its own name.
     */
    public static Address[] revise(Address[] addresses, Contacts contacts) {
        // A null contacts object returns the very same array, not a copy.
        if (addresses == null || contacts == null) {
            return addresses;
        }
        Address[] revised = new Address[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            Address a = addresses[i];
            String name = null;
            if (a.getAddress() != null) {
                // Each address runs its own contacts query; the cursor is closed in finally even
                // when reading it fails.
                Cursor c = contacts.searchContacts(a.getAddress());
                if (c != null) {
                    try {
                        int nameColumn = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        int emailColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                        while (c.moveToNext()) {
                            // Only a row whose email column equals the address, ignoring case,
                            // supplies the name, and the first such row wins.
                            if (nameColumn >= 0 && emailColumn >= 0
                                    && a.getAddress().equalsIgnoreCase(c.getString(emailColumn))) {
                                name = c.getString(nameColumn);
                                break;
                            }
                        }
                    } finally {
                        c.close();
                    }
                }
            }
            // An address without a match keeps its original object; a match builds a new Address
            // that keeps the host mail but not the id or the frequencies.
            revised[i] = TextUtils.isEmpty(name) ? a : new Address(a.getAddress(), name, a.getHostMail());
        }
        return revised;
    }

    /**
     * Both lists in one, each address once (the first occurrence wins, compared ignoring case).
     */
    public static Address[] mergeArray(Address[] first, Address[] second) {
        // LinkedHashMap keeps first-seen order: [A@x] and [a@X, b@y] give [A@x, b@y].
        LinkedHashMap<String, Address> merged = new LinkedHashMap<String, Address>();
        for (Address[] list : new Address[][] { first, second }) {
            if (list == null) {
                continue;
            }
            for (Address a : list) {
                // Every address whose address is null maps to the same key, so only the first of
                // them is kept.
                String key = a.getAddress() == null ? "" : a.getAddress().toLowerCase();
                if (!merged.containsKey(key)) {
                    merged.put(key, a);
                }
            }
        }
        return merged.values().toArray(EMPTY_ADDRESS_ARRAY);
    }

    /**
     * The mail server sends address lists HTML-escaped; this turns the entities back into text.
     */
    public static String revertHttpString(String s) {
        if (s == null) {
            return null;
        }
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<" and only one
        // level is decoded.
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&#039;", "'").replace("&nbsp;", " ")
                .replace("&amp;", "&");
    }

    /**
     * Turns the escaped (\") and full-width quotes the server puts around names into plain
     * double quotes.
     */
    public static String revertHttpAddressQuato(String s) {
        if (s == null) {
            return null;
        }
        // e.g. “Ann” <a@x> and \"Ann\" <a@x> both become "Ann" <a@x>.
        return s.replace("\\\"", "\"").replace('\u201c', '"').replace('\u201d', '"');
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Address) {
            String other = ((Address) o).getAddress();
            // Only the address counts, ignoring case, so "A <a@x>" equals "B <A@X>".
            return mAddress == null ? other == null : mAddress.equalsIgnoreCase(other);
        }
        // For any other type Object.equals compares identity, which is false here because o cannot
        // be this.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Lowercasing makes the hash agree with the case-insensitive equals.
        return mAddress == null ? 0 : mAddress.toLowerCase().hashCode();
    }
}
