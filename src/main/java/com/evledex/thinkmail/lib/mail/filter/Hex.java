/*
 * Turns bytes into lowercase hexadecimal text. The output holds 2n characters for n bytes, and an
 * empty array gives an empty result.
 */
package com.evledex.thinkmail.lib.mail.filter;

/**
 * Hexadecimal text of bytes (e.g. certificate fingerprints).
 */
public class Hex {
    private static final char[] DIGITS_LOWER = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Two lower-case hex digits per byte, high nibble first.
     */
    public static char[] encodeHex(byte[] data) {
        int l = data.length;
        char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the shift drops the sign extension of negative bytes. 0xFF gives
            // indexes 15 and 15, so 'f','f'; 0x3A gives '3','a'.
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }
        return out;
    }
}
