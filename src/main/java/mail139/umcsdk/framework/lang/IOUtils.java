/*
 * Reads a stream to its end into a byte array in 4 KB chunks; the gzip variant wraps the stream in
 * a decompressor first. Null input returns null, and neither method closes the stream.
 */
package mail139.umcsdk.framework.lang;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * 流读取工具
 */
public class IOUtils {

	/** 读完整个流，返回其中的字节 */
	public static byte[] getByteByStream(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// read returns -1 only at the end of the stream, so a zero-length read just loops again.
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/** 读完一个gzip压缩的流，返回解压后的字节 */
	public static byte[] getGZipBytes(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		return getByteByStream(new GZIPInputStream(is));
	}
}
