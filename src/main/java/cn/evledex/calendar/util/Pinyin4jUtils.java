/*
 * Turns Chinese text into lowercase ASCII pinyin through one lazily built ICU Transliterator, and
 * joins result sets with commas.
 */
package cn.evledex.calendar.util;

import android.icu.text.Transliterator;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Pinyin of Chinese names (for contact sort keys), through the platform's ICU Han-Latin
 * transliteration.
 */
public class Pinyin4jUtils {

	private static Transliterator sTransliterator;

	/**
	 * Synchronized so that all threads share one instance, built on first use.
	 */
	private static synchronized Transliterator transliterator() {
		if (sTransliterator == null) {
			sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		return sTransliterator;
	}

	/**
	 * The pinyin spellings of the text (syllables separated by spaces, tone marks dropped).
	 */
	public static Set<String> str2Pinyin(String src) {
		// Holds at most one entry and is empty for null or empty text; LinkedHashSet keeps
		// insertion order for makeStringByStringSet.
		Set<String> set = new LinkedHashSet<String>();
		if (src != null && src.length() > 0) {
			set.add(transliterator().transliterate(src).trim());
		}
		return set;
	}

	/**
	 * The spellings joined with ",".
	 */
	public static String makeStringByStringSet(Set<String> stringSet) {
		StringBuilder sb = new StringBuilder();
		for (String s : stringSet) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s);
		}
		return sb.toString();
	}
}
