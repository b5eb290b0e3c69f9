/*
 * Turns a push broadcast into a mail check: the "content" extra is parsed into a PushEmailMessage,
 * its To value is reduced to a bare address, and MailService is asked to check mail for it.
 */
package com.evledex.thinkmail.lib.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evledex.thinkmail.lib.mail.PushEmailMessage;
import com.evledex.thinkmail.lib.service.MailService;

/**
 * Push消息广播接收器
 */
public class PnsPushReveiver extends BroadcastReceiver {
    private final String tag = PnsPushReveiver.class.getSimpleName();
    /** Push content: "From=...&To=...&Subject=...&Date=...&uid=..." (see PushEmailMessage). */
    public static final String EXTRA_CONTENT = "content";

    /**
     * onReceive runs on the main thread and must return quickly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra(EXTRA_CONTENT);
        PushEmailMessage message = content == null ? null : PushEmailMessage.populate(content);
        String to = message == null ? null : message.getTo();
        if (to != null && to.indexOf('<') >= 0 && to.indexOf('>') > to.indexOf('<')) {
            to = to.substring(to.indexOf('<') + 1, to.indexOf('>'));
        }
        // Reached even when the extra or To is missing, passing a null address.
        MailService.actionCheckMail(context, to);
    }
}
