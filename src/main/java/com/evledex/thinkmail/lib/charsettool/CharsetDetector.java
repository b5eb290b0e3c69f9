/*
 * Scans the bytes once. Bytes below 0x80 are skipped. A lead byte of the 2-, 3- or 4-byte UTF-8
 * form must be followed by that many continuation bytes of the form 10xxxxxx. Any other lead byte,
 * a truncated sequence or a bad continuation byte returns GBK at once. Null input returns null,
 * and empty input returns ASCII.
 */
package com.evledex.thinkmail.lib.charsettool;

/**
 * 判断字节串的编码：全为7位字符为ASCII，合法的UTF-8序列为UTF-8，否则按GBK
 */
public class CharsetDetector {

    public static String detectEncoding(byte[] data) {
        if (data == null) {
            return null;
        }
        boolean ascii = true;
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xff;
            if (b < 0x80) {
                i++;
                continue;
            }
            ascii = false;
            int n;
            if ((b & 0xe0) == 0xc0) {
                n = 1;
            } else if ((b & 0xf0) == 0xe0) {
                n = 2;
            } else if ((b & 0xf8) == 0xf0) {
                n = 3;
            } else {
                return "GBK";
            }
            if (i + n >= data.length) {
                return "GBK";
            }
            for (int k = 1; k <= n; k++) {
                if ((data[i + k] & 0xc0) != 0x80) {
                    return "GBK";
                }
            }
            i += n + 1;
        }
        return ascii ? "ASCII" : "UTF-8";
    }
}
