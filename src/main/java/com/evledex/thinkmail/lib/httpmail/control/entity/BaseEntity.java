/*
 * Wraps a server result code. Both checks compare it case-insensitively and return false when it
 * is null.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

public class BaseEntity {

    protected String code;

    public boolean isSuccess() {
        return "S_OK".equalsIgnoreCase(code);
    }

    public boolean isInvalidSession() {
        return "FA_INVALID_SESSION".equalsIgnoreCase(code);
    }
}
