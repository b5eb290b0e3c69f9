package com.evledex.thinkmail.lib.controller;

import com.evledex.thinkmail.lib.mail.Message;

/**
 * A callback for message downloading and other events.
 *
 */

public interface MessageRetrievalListener {
    /**
     * messageStarted receives the message as a String, while messageFinished receives the Message
     * object.
     */
    public void messageStarted(String message, int number, int ofTotal);

    public void messageFinished(Message message, int number, int ofTotal);

    public void messagesFinished(int total);
}
