/*
 * Holds one upgrade request and its result. The sender reads url and the body, fills receiveData
 * and errorMsg, and calls decodeReceiveData and then onReceive. Subclasses set success when
 * decoding worked.
 */
package com.evledex.thinkmail.ui.upgrade.net;

import java.util.Map;

/**
 * One upgrade-server request and its outcome: the url and headers to send, the body received,
 * whether it succeeded, and onReceive, called when the request is over (success or not).
 */
public abstract class AEntity {

    public String url;

    public Map<String, String> httpHeaders;

    /**
     * The raw response body, decoded as UTF-8; it stays null when the status is not 200.
     */
    public String receiveData;

    /**
     * Stays false unless decodeReceiveData sets it, so every failure path reports as a failure.
     */
    public boolean success = false;

    /**
     * On failure, holds the HTTP status text, the I/O exception message or the parse error,
     * whichever came last.
     */
    public String errorMsg;

    /**
     * The body to post; null posts no body.
     */
    public String getSendData() {
        return null;
    }

    /**
     * Reads the response body into the entity's result fields.
     */
    public abstract void decodeReceiveData(String data);

    /**
     * Called on the sending thread once the request is over, whatever its outcome.
     */
    public abstract void onReceive();
}
