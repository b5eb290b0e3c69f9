/*
 * A lazily created singleton. parseEmoji walks the text by code point and wraps those in fixed
 * Unicode ranges as tagged lowercase hex, copying everything else unchanged.
 */
package cn.evledex.calendar.utils;

import android.content.Context;

/**
 * Marks emoji in text: each emoji code point becomes "[e]<hex code point>[/e]", so callers can
 * tell whether a text holds emoji.
 */
public class EmojiUtils {

	private static EmojiUtils sInstance;

	private EmojiUtils() {
	}

	public static synchronized EmojiUtils getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EmojiUtils();
		}
		return sInstance;
	}

	public String parseEmoji(String text) {
		// Null gives an empty string rather than an exception.
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		// Walks by code point so that a surrogate pair becomes one tag, not two. Example: U+1F600
		// becomes [e]1f600[/e].
		while (i < text.length()) {
			int cp = text.codePointAt(i);
			if (isEmoji(cp)) {
				sb.append("[e]").append(Integer.toHexString(cp)).append("[/e]");
			} else {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) // pictographs, emoticons, transport, flags ...
				|| (cp >= 0x2600 && cp <= 0x27BF) // misc symbols, dingbats
				|| (cp >= 0x2300 && cp <= 0x23FF) // misc technical (watch, hourglass ...)
				|| (cp >= 0x2B05 && cp <= 0x2B55) // arrows, stars, circles
				|| cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299 || cp == 0x00A9 || cp == 0x00AE
				|| cp == 0x2122 || cp == 0xFE0F || cp == 0x200D;
	}
}
