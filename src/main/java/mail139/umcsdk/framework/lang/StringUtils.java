/*
 * Treats null and whitespace-only strings as empty; for example, "  " is empty.
 */
package mail139.umcsdk.framework.lang;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null、空串或只含空白都算空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
