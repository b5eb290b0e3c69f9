/*
 * Stand-in for com.zxing.Result (a repackaged zxing scanner module, not served by any registry;
 * own-written): the text a scan decoded.
 */
package com.zxing;

public final class Result {

    private final String mText;

    public Result(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public String toString() {
        return mText;
    }
}
