/*
 * Checks whether text is a bare email address by trimming it and requiring a full match against
 * one precompiled pattern.
 */
package com.evledex.thinkmail.lib;

import java.util.regex.Pattern;

/**
 * 邮件地址校验
 */
public class EmailAddressValidator {

    /**
     * Needs 1 to 256 local-part characters, then '@', a first label starting with a letter or
     * digit, and at least one dot-prefixed label, so "user@host" fails.
     */
    private static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}" +
            "\\@" +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            "(" +
            "\\." +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
            ")+");

    /**
     * 只校验地址本身（不含显示名）
     */
    public boolean isValidAddressOnly(CharSequence text) {
        return text != null && EMAIL_ADDRESS_PATTERN.matcher(text.toString().trim()).matches();
    }
}
