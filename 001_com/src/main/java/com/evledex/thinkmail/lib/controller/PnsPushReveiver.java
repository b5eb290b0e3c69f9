package com.evledex.thinkmail.lib.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Push消息广播接收器
 */
public class PnsPushReveiver extends BroadcastReceiver {
    private final String tag = PnsPushReveiver.class.getSimpleName();

    /**
     * onReceive runs on the main thread and must return quickly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
