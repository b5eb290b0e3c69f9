/*
 * The contract MultipartEntity reads for each part. getFilename decides field versus file part,
 * getCharset and getTransferEncoding feed the header lines, and getContentLength must equal what
 * writeTo writes.
 */
package cn.evledex.common.http.mime.content;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One part of a MultipartEntity: its type, size, file name and content.
 */
public interface ContentBody {

	String getMimeType();

	String getMediaType();

	String getSubType();

	String getCharset();

	/** The number of bytes writeTo writes, or -1 when unknown. */
	long getContentLength();

	/** The file name of a file part, null for a plain field. */
	String getFilename();

	String getTransferEncoding();

	void writeTo(OutputStream out) throws IOException;
}
