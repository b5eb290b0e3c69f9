/*
 * One-method callback interface that receives a Message reported as removed.
 */
package com.evledex.thinkmail.lib.controller;

import com.evledex.thinkmail.lib.mail.Message;

/**
 * Callback for removed messages.
 *
 */
public interface MessageRemovalListener {
    public abstract void messageRemoved(Message message);
}
