/*
 * Encodes the text once in the constructor and keeps the bytes, so getContentLength is exact and
 * writeTo can run any number of times.
 */
package cn.evledex.common.http.mime.content;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A text form field, encoded in the given charset.
 */
public class StringBody extends AbstractContentBody {

	private final byte[] content;
	private final Charset charset;

	public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
		super("text/plain");
		// Null text is rejected up front. A null charset falls back to US-ASCII, which encodes any
		// non-ASCII character as a "?" byte.
		if (text == null) {
			throw new IllegalArgumentException("Text may not be null");
		}
		this.charset = charset == null ? Charset.forName("US-ASCII") : charset;
		// Encoding by charset name can throw UnsupportedEncodingException, which the constructor
		// passes on to the caller.
		this.content = text.getBytes(this.charset.name());
	}

	@Override
	public String getCharset() {
		return charset.name();
	}

	@Override
	public long getContentLength() {
		return content.length;
	}

	@Override
	public String getFilename() {
		return null;
	}

	@Override
	public String getTransferEncoding() {
		return "8bit";
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(content);
	}
}
