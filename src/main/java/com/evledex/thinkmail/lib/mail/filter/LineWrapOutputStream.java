package com.evledex.thinkmail.lib.mail.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This stream filter breaks long lines after a whitespace on or before a
 * designated line length.
 */
public class LineWrapOutputStream extends FilterOutputStream {
    private static final byte[] CRLF = new byte[] { 0x0D, 0x0A };
    private byte[] buffer;
    private int bufferStart = 0;
    private int lineLength = 0;
    private int endOfLastWord = 0;

    /**
     * Create a new LineWrapOutputStream that breaks lines at maxLineLength.
     *
     * @param out
     *            The underlying output stream.
     * @param maxLineLength
     *            The line length limit to use.
     */
    public LineWrapOutputStream(OutputStream out, int maxLineLength) {
        super(out);
        // The CRLF takes two bytes, so each line's text plus its break fits in maxLineLength. For
        // example, 76 gives a 74-byte buffer. maxLineLength must be larger than 2.
        buffer = new byte[maxLineLength - CRLF.length];
    }

    @Override
    public void write(int oneByte) throws IOException {
        // If the buffer is full.
        if (lineLength == buffer.length) {
            // Flush the line (or part of it) to the underlying stream if it
            // contains whitespace characters.
            if (endOfLastWord > 0) {
                // This writes up to the last space but not the space itself. The +1 below skips
                // over it.
                out.write(buffer, bufferStart, endOfLastWord - bufferStart);
                out.write(CRLF);

                // Move the remaining bytes to the front of the buffer.
                bufferStart = 0;
                // For example, with a 74-byte buffer and the space at 60, the 13 bytes after it
                // move to the front.
                lineLength = buffer.length - (endOfLastWord + 1);
                if (lineLength > 0) {
                    System.arraycopy(buffer, (endOfLastWord + 1), buffer, 0, lineLength);
                }
                endOfLastWord = 0;
            } else {
                // There is no whitespace in the buffer.

                // Flush the whole buffer and break the line mid-word.
                out.write(buffer, bufferStart, buffer.length - bufferStart);
                out.write(CRLF);
                lineLength = 0;
                bufferStart = 0;
            }
        }

        // A lone CR or LF is passed on unchanged and starts a new line. No CRLF is added here.
        if (oneByte == '\n' || oneByte == '\r') {
            // Flush all data the underlying stream.
        	//在输出\r\n之前要把缓冲区的数据输出
        	if(lineLength-bufferStart>0){
        		out.write(buffer, bufferStart, lineLength-bufferStart);
        	}
            out.write(oneByte);
            lineLength = 0;
            bufferStart = 0;
            endOfLastWord = 0;
        } else {
            // If the current byte is a whitespace character record this
            // location.
            if (oneByte == ' ') {
                endOfLastWord = lineLength;
            }

            buffer[lineLength] = (byte) oneByte;
            lineLength++;
        }
    }

    @Override
    public void flush() throws IOException {
        if (lineLength > bufferStart) {
            out.write(buffer, bufferStart, lineLength - bufferStart);

            // Mark the written bytes. A full buffer gets its line break on the
            // next write.
            bufferStart = lineLength;
            endOfLastWord = 0;
        }

        out.flush();
    }
}
