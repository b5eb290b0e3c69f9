package cn.evledex.library.util;

import java.util.Calendar;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * String helpers of the calendar library (mobile numbers, mail addresses, urls).
 */
public class StringUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

	/** Mainland mobile numbers: 11 digits starting with 1. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** China Mobile number segments. */
	private static final Pattern CHINA_MOBILE = Pattern
			.compile("^1(3[4-9]|4[78]|5[012789]|7[28]|8[23478]|9[578])\\d{8}$");

	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	public static boolean isEmail(String str) {
		return !isNullOrEmpty(str) && EMAIL.matcher(str.trim()).matches();
	}

	public static boolean isMobileNumber(String str) {
		return !isNullOrEmpty(str) && MOBILE.matcher(getProcessedMobile(str)).matches();
	}

	public static boolean isChinaMobileNumber(String str) {
		return !isNullOrEmpty(str) && CHINA_MOBILE.matcher(getProcessedMobile(str)).matches();
	}

	/**
	 * Strips blanks, dashes and a leading +86/86 from a phone number.
	 */
	public static String getProcessedMobile(String mobile) {
		if (mobile == null) {
			return "";
		}
		String m = mobile.replaceAll("[\\s\\-]", "");
		if (m.startsWith("+86")) {
			m = m.substring(3);
		} else if (m.startsWith("86") && m.length() == 13) {
			m = m.substring(2);
		}
		return m;
	}

	/**
	 * The part before '@'; the text itself when it holds no '@'.
	 */
	public static String getEmailPrefix(String email) {
		if (email == null) {
			return "";
		}
		int pos = email.indexOf('@');
		return pos == -1 ? email : email.substring(0, pos);
	}

	public static boolean is139Email(String email) {
		return isEmail(email) && email.trim().toLowerCase().endsWith("@139.com");
	}

	/**
	 * Integer value of the text; 0 when it is empty or not a number.
	 */
	public static int getIntValue(String str) {
		if (isNullOrEmpty(str)) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * True for an http or https url with a host.
	 */
	public static boolean checkUrl(String url) {
		if (isNullOrEmpty(url)) {
			return false;
		}
		String u = url.trim().toLowerCase();
		return (u.startsWith("http://") && u.length() > 7) || (u.startsWith("https://") && u.length() > 8);
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static String getDayOfWeek(Calendar calendar) {
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
