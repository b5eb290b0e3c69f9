/*
 * Discards every byte written to it and only adds up how many were passed in; getCount returns the
 * running total since construction.
 */
package com.evledex.thinkmail.lib.mail.filter;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {
    private long mCount;

    /**
     * @return The count of bytes passed into this OutputStream
     */
    public long getCount() {
        return mCount;
    }

    @Override
    public void write(int oneByte) throws IOException {
        mCount++;
    }

    @Override
    public void write(byte[] b, int offset, int len) throws IOException {
        // Adds len without reading the array or checking offset.
        mCount += len;
    }

    @Override
    public void write(byte[] b) throws IOException {
        mCount += b.length;
    }
}
