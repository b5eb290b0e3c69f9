/*
 * Builds the HTML for the mail reader. getReadmailHtmlTemplate supplies a page with a content
 * placeholder, and insertThinkmailQuoteHtmlButton wraps quoted history in a hidden block behind a
 * toggle button. buildContentFromTemplate then puts the result into the template. The toggle works
 * only while the id and class thinkmail_quote and the function thinkmailToggleQuote match between
 * the inserted markup and the template's CSS and script.
 */
package com.evledex.thinkmail.ui.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读信页面的 HTML 模板: 正文放进模板, 引用的历史邮件默认折叠, 由"显示引用"按钮展开
 */
public class ReadMailUtil {

	/** 模板中正文的占位符 */
	private static final String CONTENT_PLACEHOLDER = "{{thinkmail_content}}";

	/** 读信模板所在的 assets 文件 (没有时使用内置模板) */
	private static final String TEMPLATE_ASSET = "readmail_template.html";

	/**
	 * In the built-in page, CSS hides the quote block at first, and the script flips its inline
	 * display and the button label on each click; because the inline display starts empty, the
	 * first click counts as hidden and shows the block.
	 */
	private static final String DEFAULT_TEMPLATE = "<!DOCTYPE html><html><head>"
			+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"/>"
			+ "<style type=\"text/css\">"
			+ "body{margin:8px;font-size:15px;word-wrap:break-word;color:#333;}"
			+ "img{max-width:100%;height:auto;}"
			+ ".thinkmail_quote{display:none;}"
			+ ".thinkmail_quote_btn{display:inline-block;margin:8px 0;padding:2px 10px;color:#3d8af7;"
			+ "border:1px solid #ccc;border-radius:3px;font-size:13px;}"
			+ "</style>"
			+ "<script type=\"text/javascript\">"
			+ "function thinkmailToggleQuote(btn){var q=document.getElementById('thinkmail_quote');"
			+ "if(!q)return;var hidden=q.style.display!='block';q.style.display=hidden?'block':'none';"
			+ "btn.innerHTML=hidden?'隐藏引用内容':'显示引用内容';}"
			+ "</script></head><body>" + CONTENT_PLACEHOLDER + "</body></html>";

	/** 引用历史邮件的起始标记 */
	private static final String[] QUOTE_MARKERS = { "<blockquote", "<div id=\"thinkmail_quote_content\"",
			"<div class=\"thinkmail_quote_content\"" };

	public static String getReadmailHtmlTemplate(Context context) {
		if (context != null) {
			InputStream in = null;
			try {
				in = context.getAssets().open(TEMPLATE_ASSET);
				String template = convertStreamToString(in);
				// An asset without the placeholder is rejected, since content could not be
				// inserted into it; the built-in template is used instead.
				if (template.contains(CONTENT_PLACEHOLDER)) {
					return template;
				}
			} catch (IOException e) {
				// no template asset: the built-in one is used
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return DEFAULT_TEMPLATE;
	}

	public static String buildContentFromTemplate(String template, String content) {
		if (template == null) {
			return content;
		}
		// Every occurrence of the placeholder is replaced; a null template returns the content
		// unchanged, which may itself be null.
		return template.replace(CONTENT_PLACEHOLDER, content == null ? "" : content);
	}

	/**
	 * 在正文中第一个引用块之前插入"显示引用内容"按钮, 并把引用部分包进可折叠的容器
	 */
	public static String insertThinkmailQuoteHtmlButton(String html) {
		if (html == null) {
			return "";
		}
		// Markers are searched case-insensitively and the earliest hit wins; e.g. in
		// <p>Hi</p><BLOCKQUOTE>old the split falls at index 9, just before BLOCKQUOTE.
		String lower = html.toLowerCase();
		int index = -1;
		for (String marker : QUOTE_MARKERS) {
			int i = lower.indexOf(marker.toLowerCase());
			if (i >= 0 && (index < 0 || i < index)) {
				index = i;
			}
		}
		// With no quote marker, the HTML comes back unchanged and gets no button.
		if (index < 0) {
			return html;
		}
		// Everything from the first marker to the end goes inside the wrapper, including any text
		// after the quote.
		return html.substring(0, index)
				+ "<div class=\"thinkmail_quote_btn\" onclick=\"thinkmailToggleQuote(this)\">显示引用内容</div>"
				+ "<div id=\"thinkmail_quote\" class=\"thinkmail_quote\">" + html.substring(index) + "</div>";
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		// Decodes as UTF-8 and rebuilds lines with \n, so CRLF becomes LF and a trailing newline
		// is always added; an empty stream gives an empty string.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append('\n');
		}
		return sb.toString();
	}
}
