/*
 * Turns a Chinese name into lowercase pinyin: the full spelling, the initials, or one A-Z index
 * letter. Every public method goes through syllables. That method uses one shared ICU
 * transliterator, created lazily, to convert each Han character on its own. Each converted
 * character becomes its own space-separated token, and other characters are kept as they are.
 */
package com.evledex.thinkmail.lib.commonutil;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音（ICU的Han-Latin转写，去掉声调）
 */
public class PinYin4JUtil {

    /**
     * Created on the first call to toLatin and then reused; every access goes through that
     * synchronized method.
     */
    private static Transliterator sTransliterator;

    private static synchronized String toLatin(String s) {
        try {
            if (sTransliterator == null) {
                sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return sTransliterator.transliterate(s);
        } catch (Throwable e) {
            return s;
        }
    }

    /**
     * 每个字的拼音，字与字之间以空格分开
     */
    private static String[] syllables(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                // Spaces on both sides make two adjacent Han characters two separate tokens, while
                // a run such as "Li" stays one token.
                sb.append(' ').append(toLatin(String.valueOf(c))).append(' ');
            } else {
                sb.append(c);
            }
        }
        // An empty name still gives one empty token, which is why getNameFirstLetter checks the
        // length.
        return sb.toString().trim().split("\\s+");
    }

    /**
     * 全拼（小写，无空格）
     */
    public static String getPinYin(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : syllables(name)) {
            sb.append(s);
        }
        return sb.toString().toLowerCase(Locale.US);
    }

    public static String getNameFullLetter(String name) {
        return getPinYin(name);
    }

    /**
     * 每个字拼音的首字母（小写）
     */
    public static String getNameFirstLetter(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : syllables(name)) {
            if (s.length() > 0) {
                sb.append(s.charAt(0));
            }
        }
        return sb.toString().toLowerCase(Locale.US);
    }

    /**
     * 名字的索引字母（大写A-Z），非字母开头返回"#"
     */
    public static String getFirstLetter(String name) {
        String pinyin = getPinYin(name);
        if (pinyin.length() > 0) {
            char c = Character.toUpperCase(pinyin.charAt(0));
            // A digit, a punctuation mark or an unconverted Han character gives "#".
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }
}
