package com.evledex.thinkmail.ui.view.input;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;

import java.util.ArrayList;

/**
 * Business helper class for the address-related stuff.
 */
public class MailAddressHelper {

    /**
     * This delegates with isToCc false.
     */
    public static ArrayList<MailContact> parseAddresses(String addressList) {
        return parseAddresses(addressList, false);
    }

    /**
     * Parses the given address list into {@link MailContact} objects.
     */
    public static ArrayList<MailContact> parseAddresses(String addressList,
            boolean isToCc) {
        // Null or empty input returns null, not an empty list, so callers must check. Input with
        // no valid address returns an empty list.
        if (addressList == null || addressList.length() == 0) {
            return null;
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(addressList);

        ArrayList<MailContact> addresses = new ArrayList<MailContact>();
        for (Rfc822Token token : tokens) {

            final String address = token.getAddress();
            // Tokens with a missing or invalid address are dropped silently. The name may be
            // empty.
            if (TextUtils.isEmpty(address) || !isValidAddress(address)) {
                // 暂不处理错误邮箱
                continue;
            }

            final String name = token.getName();

            MailContact addr = new MailContact(name, address);
            addresses.add(addr);

        }
        return addresses;
    }

    static boolean isValidAddress(String address) {
        // Check for invalid sequences
        int len = address.length();
        int firstAtSign = TextUtils.indexOf(address, '@');
        int lastAtSign = TextUtils.lastIndexOf(address, '@');
        int firstDot = TextUtils.indexOf(address, '.', lastAtSign + 1);
        int lastDot = TextUtils.lastIndexOf(address, '.');

        return (firstAtSign > 0 && // Has some username chars
                firstAtSign == lastAtSign && // has only one @
                lastAtSign + 1 < firstDot && // Has some domain chars
                firstDot <= lastDot && // With a dot (Top-Level domain)
                lastDot < len - 1); // and some TLD chars after the dot
    }

}
