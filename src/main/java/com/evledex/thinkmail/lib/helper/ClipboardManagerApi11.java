/*
 * Copies text by wrapping it with its label in a plain-text ClipData and making that the primary
 * clip, which replaces whatever the clipboard held. The @TargetApi(11) mark matches ClipData's API
 * level.
 */
package com.evledex.thinkmail.lib.helper;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;

@TargetApi(11)
public class ClipboardManagerApi11 extends ClipboardManager {
    public ClipboardManagerApi11(Context context) {
        super(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setText(String label, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }
}
