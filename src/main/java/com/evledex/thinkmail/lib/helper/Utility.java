/*
 * Stateless static helpers for file names, input fields and array copies.
 */
package com.evledex.thinkmail.lib.helper;

import android.widget.EditText;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Small helpers used by the store and the screens.
 */
public class Utility {
    /** Characters not allowed in file names on common file systems. */
    private static final Pattern INVALID_FILENAME_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\x00-\\x1f]");

    /**
     * The name with characters that can't be in a file name replaced by '_'.
     */
    public static String sanitizeFilename(String filename) {
        if (filename == null) {
            return null;
        }
        // Each bad character is replaced on its own, control characters 0x00–0x1f included, so
        // "a:b?.txt" becomes "a_b_.txt".
        return INVALID_FILENAME_CHARS.matcher(filename).replaceAll("_");
    }

    /**
     * True when the field holds some non-blank text.
     */
    public static boolean requiredFieldValid(EditText view) {
        // Text made only of whitespace counts as empty.
        return view.getText() != null && view.getText().toString().trim().length() > 0;
    }

    /**
     * The first newLength elements (padded with nulls when longer).
     */
    public static String[] copyOf(String[] original, int newLength) {
        // A shorter newLength truncates; a negative one makes Arrays.copyOf throw
        // NegativeArraySizeException.
        return Arrays.copyOf(original, newLength);
    }
}
