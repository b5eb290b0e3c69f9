/*
 * Hashes a string's UTF-8 bytes with MessageDigest and renders the digest as lowercase hex. The
 * two public entry points differ only in the algorithm name passed to digest. MD5 output is 32 hex
 * characters and SHA-256 output is 64.
 */
package mail139.umcsdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要算法：服务端的 hashtype 为 1 时用 digestMode1（MD5），为 2 时用 digestMode2（SHA-256），结果为小写十六进制
 */
public class DigestUtil {

	public static String digestMode1(String msg) {
		return digest("MD5", msg);
	}

	public static String digestMode2(String msg) {
		return digest("SHA-256", msg);
	}

	/**
	 * msg must be non-null, since getBytes on null throws NullPointerException; the checked
	 * exceptions are rethrown unchecked because both algorithms and UTF-8 are always present on
	 * Java.
	 */
	private static String digest(String algorithm, String msg) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(msg.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The mask turns the signed byte into 0..255 and %02x pads it to two digits: byte
				// -1 gives "ff" and byte 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
