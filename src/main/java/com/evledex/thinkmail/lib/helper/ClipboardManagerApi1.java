/*
 * Copies text with the older android.text.ClipboardManager, which takes no label, so the label
 * argument is ignored here.
 */
package com.evledex.thinkmail.lib.helper;

import android.content.Context;

public class ClipboardManagerApi1 extends ClipboardManager {
    public ClipboardManagerApi1(Context context) {
        super(context);
    }


    @SuppressWarnings("deprecation")
    @Override
    public void setText(String label, String text) {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }
}
