/*
 * Uploads the registered files to one URL as a multipart/form-data POST and returns the response
 * body as text. The constructor fixes the target, the cookie and the byte range sent from each
 * file. addFileParameter queues parts, and send writes them in insertion order, reports progress
 * to the listener per chunk, then reads the whole reply.
 */
package com.evledex.thinkmail.lib.forward;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 以multipart/form-data上传文件（附件上传 attach:upload），上传进度报给FileUploadListener，
 * 返回服务器应答的文本
 */
public class HttpFileUploadUtil {

	private final String mUrl;
	private final String mCookie;
	private final long mOffset;
	private final int mLength;
	private final FileUploadListener mListener;
	/**
	 * LinkedHashMap keeps parts in the order added, and adding the same name again replaces the
	 * earlier file.
	 */
	private final Map<String, File> mFiles = new LinkedHashMap<String, File>();

	/**
	 * @param offset 从文件的哪个位置开始上传
	 * @param length 要上传的字节数
	 */
	public HttpFileUploadUtil(String url, String cookie, long offset, int length, FileUploadListener listener) {
		mUrl = url;
		mCookie = cookie;
		mOffset = offset;
		mLength = length;
		mListener = listener;
	}

	public void addFileParameter(String name, File file) {
		mFiles.put(name, file);
	}

	public String send(Context context, String email, String fileName) throws Exception {
		String boundary = "----ThinkMailUpload" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		if (mCookie != null) {
			conn.setRequestProperty("Cookie", mCookie);
		}
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, File> e : mFiles.entrySet()) {
			// A non-null fileName becomes the filename of every part; otherwise each part uses its
			// own file's name.
			String name = fileName != null ? fileName : e.getValue().getName();
			out.writeBytes("--" + boundary + "\r\n");
			// This header goes through UTF-8 because writeBytes keeps only the low byte of each
			// char, which would garble non-ASCII field or file names.
			out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + name + "\"\r\n")
					.getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(e.getValue());
			try {
				in.skip(mOffset);
				byte[] buffer = new byte[8192];
				int sent = 0;
				int n;
				// Sends at most mLength bytes starting at mOffset. For example, an mLength of
				// 20000 goes out in chunks of 8192, 8192 and 3616. If the file ends first, the
				// loop stops early and the last progress value stays below mLength.
				while (sent < mLength && (n = in.read(buffer, 0, Math.min(buffer.length, mLength - sent))) != -1) {
					out.write(buffer, 0, n);
					sent += n;
					if (mListener != null) {
						mListener.onProccessPost(mLength, sent);
					}
				}
			} finally {
				in.close();
			}
			out.writeBytes("\r\n");
		}
		out.writeBytes("--" + boundary + "--\r\n");
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bos.write(buffer, 0, n);
		}
		in.close();
		conn.disconnect();
		// onPostEnd fires only after the whole reply is read. An exception anywhere in send
		// propagates to the caller without it.
		if (mListener != null) {
			mListener.onPostEnd();
		}
		return bos.toString("UTF-8");
	}
}
