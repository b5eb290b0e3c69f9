/*
 * Stand-in for com.android.volley.URIComponent of the forked Volley the app was written against
 * (own-written).
 */
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URIComponent {

    /**
     * Encodes like JavaScript's encodeURIComponent: UTF-8, spaces as %20, and
     * A-Z a-z 0-9 - _ . ! ~ * ' ( ) left as they are.
     */
    public static String encodeURIComponent(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
