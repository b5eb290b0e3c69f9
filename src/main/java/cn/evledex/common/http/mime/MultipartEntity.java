/*
 * Builds a multipart/form-data body from parts written in the order they were added, each framed
 * by a random 30-character boundary that also goes into the Content-Type. partHeader produces the
 * same header bytes for getContentLength and for writeTo, so the stated length matches the written
 * bytes as long as the parts do not change in between. getContent buffers the whole body in
 * memory.
 */
package cn.evledex.common.http.mime;

import cn.evledex.common.http.mime.content.ContentBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data request body built from named ContentBody parts.
 */
public class MultipartEntity extends AbstractHttpEntity {

	/**
	 * A 64-character alphabet of letters, digits, "-" and "_", so the boundary needs no quoting
	 * inside the Content-Type parameter.
	 */
	private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	private final HttpMultipartMode mode;
	private final String boundary;
	/**
	 * Parallel lists: the name at index i belongs to the body at index i.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<ContentBody> bodies = new ArrayList<ContentBody>();

	public MultipartEntity(HttpMultipartMode mode) {
		this.mode = mode == null ? HttpMultipartMode.STRICT : mode;
		StringBuilder sb = new StringBuilder();
		Random rand = new Random();
		// Thirty random picks from 64 characters make a clash with part content unlikely.
		for (int i = 0; i < 30; i++) {
			sb.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
		}
		this.boundary = sb.toString();
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addPart(String name, ContentBody body) {
		names.add(name);
		bodies.add(body);
	}

	private byte[] partHeader(String name, ContentBody body) {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(name).append('"');
		if (body.getFilename() != null) {
			sb.append("; filename=\"").append(body.getFilename()).append('"');
		}
		sb.append("\r\n");
		// In BROWSER_COMPATIBLE mode a plain field gets no Content-Type line, while a file part
		// always gets one. A charset is added only for non-file parts in STRICT mode.
		if (mode == HttpMultipartMode.STRICT || body.getFilename() != null) {
			sb.append("Content-Type: ").append(body.getMimeType());
			if (body.getCharset() != null && body.getFilename() == null) {
				sb.append("; charset=").append(body.getCharset());
			}
			sb.append("\r\n");
		}
		if (mode == HttpMultipartMode.STRICT) {
			sb.append("Content-Transfer-Encoding: ").append(body.getTransferEncoding()).append("\r\n");
		}
		sb.append("\r\n");
		// Header text is UTF-8, so a non-ASCII name or filename counts by its encoded byte length.
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private byte[] closing() {
		return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		long total = 0;
		for (int i = 0; i < bodies.size(); i++) {
			long len = bodies.get(i).getContentLength();
			// One part of unknown length makes the whole length unknown (-1).
			if (len < 0) {
				return -1;
			}
			// Each part adds its header, its content and the CRLF written after it; an 80-byte
			// header over 5 content bytes adds 87.
			total += partHeader(names.get(i), bodies.get(i)).length + len + 2;
		}
		// The closing "--boundary--\r\n" adds 36 bytes for a 30-character boundary.
		return total + closing().length;
	}

	@Override
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new java.io.ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (int i = 0; i < bodies.size(); i++) {
			out.write(partHeader(names.get(i), bodies.get(i)));
			bodies.get(i).writeTo(out);
			out.write(new byte[] { '\r', '\n' });
		}
		out.write(closing());
		out.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
