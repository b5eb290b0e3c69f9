/*
 * Computes MD5 digests as lowercase hex strings, for a file read in 8 KB chunks or for a string's
 * UTF-8 bytes. Both paths share newDigest, which makes a new MessageDigest each call so no digest
 * state is shared between threads, and toHex, which turns the 16 digest bytes into 32 hex
 * characters.
 */
package com.evledex.thinkmail.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件和字符串的MD5（小写十六进制）
 */
public class MD5FileUtil {

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is turned into an unchecked one, so callers never need to
            // handle a missing MD5 provider.
            throw new IllegalStateException(e);
        }
    }

    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest = newDigest();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Reading stops on a result of 0 or less, and the finally block closes the stream even
            // when a read throws; a missing file makes the FileInputStream constructor throw
            // before the try.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    public static String getMD5String(String s) {
        try {
            // A null string throws NullPointerException here; the charset exception cannot happen
            // for UTF-8 and is rethrown unchecked.
            return toHex(newDigest().digest(s.getBytes("UTF-8")));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two digits with the leading zero kept: 0x0A gives "0a", and the
            // mask handles negative bytes, so (byte) 0xF3 gives "f3".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
