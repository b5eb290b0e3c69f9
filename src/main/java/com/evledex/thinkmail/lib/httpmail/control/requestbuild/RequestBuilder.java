/*
 * Builds request bodies and JSON requests for the mail HTTP interface. BodyNode holds a tree of
 * tag, one optional attribute and text, and serializes it depth-first into an XML string with the
 * declaration stripped. MimeBodyNode instead renders its child parts as boundary-delimited header
 * blocks. A RequestBuilder instance collects query parameters with addGetParam, and newRequest
 * appends them to the URL and wraps URL, headers and body into a BaseJsonRequest.
 */
package com.evledex.thinkmail.lib.httpmail.control.requestbuild;

import android.util.Xml;

import com.android.volley.Response;
import com.evledex.thinkmail.lib.helper.net.BaseJsonRequest;
import com.evledex.thinkmail.lib.helper.net.HttpUrlHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class RequestBuilder {
	/**
	 * Insertion-ordered, so the query string lists parameters in the order they were added; adding
	 * a key twice keeps its first position but takes the last value.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * Element names for the typed body format, matching the tags written by hand in
	 * FoldersPostionRequest, such as <int>, <array> and <object>.
	 */
	public static class Tag {
		public static final String INT = "int";
		public static final String FLOAT = "float";
		public static final String LONG = "long";
		public static final String STRING = "string";
		public static final String ARRAY = "array";
		public static final String OBJ = "object";
	}

	/**
	 * Multipart variant: its own fields describe one part, and toString renders only the parts
	 * added as children, not the node itself.
	 */
	public static class MimeBodyNode extends BodyNode {

		String bundary;
		String contentDisposition;
		String contentType;
		String contentDispositionValue;
		private final List<MimeBodyNode> mimeBodyNodes = new ArrayList<MimeBodyNode>();

		public MimeBodyNode() {
			super();
		}

		public MimeBodyNode(String bundary, String contentDisposition,
				String contentType, String contentDispositionValue) {
			this.bundary = bundary;
			this.contentDisposition = contentDisposition;
			this.contentType = contentType;
			this.contentDispositionValue = contentDispositionValue;
		}

		public List<MimeBodyNode> getMimeBodyNodes() {
			return mimeBodyNodes;
		}

		public void addMimeBodyNodes(MimeBodyNode mimeNode) {
			mimeBodyNodes.add(mimeNode);
		}

		@Override
		public String toString() {
			StringBuffer mimeString = new StringBuffer();
			// Each child part starts with "--" plus its boundary, then the headers it has, then
			// its value. With boundary "b", disposition "form-data", type "text/plain" and value
			// "hi", a part reads "--b\nContent-Disposition: form-data\nContent-Type:
			// text/plain\n\nhi\n".
			for (MimeBodyNode mimeNode : mimeBodyNodes) {
				mimeString.append("--" + mimeNode.bundary + "\n");
				// One newline if a Content-Type header follows, otherwise two, so the blank line
				// separating headers from the value comes right after this header.
				if (mimeNode.contentDisposition != null) {
					mimeString.append("Content-Disposition: "
							+ mimeNode.contentDisposition
							+ (mimeNode.contentType != null ? "\n" : "\n\n"));
				}
				if (mimeNode.contentType != null) {
					mimeString.append("Content-Type: " + mimeNode.contentType
							+ (mimeNode.contentDisposition != null ? "\n\n" : "\n"));
				}
				if (mimeNode.contentDispositionValue != null) {
					mimeString.append(mimeNode.contentDispositionValue + "\n");
				}
			}
			return mimeString.toString();
		}
	}

	/**
	 * Tree node for the XML body: a tag, at most one attribute (written only when its name is
	 * set), optional text, and children written in the order they were added.
	 */
	public static class BodyNode {
		private String tag;
		private String attributeName;
		private String text;
		private String attributeValue;
		private final List<BodyNode> bodyNodes = new ArrayList<BodyNode>();

		public BodyNode() {
			super();
		}

		public BodyNode(String tag, String attrNme, String attrValue, String txt) {
			this.tag = tag;
			this.attributeName = attrNme;
			attributeValue = attrValue;
			text = txt;
		}

		public List<BodyNode> getBodyNodes() {
			return bodyNodes;
		}

		public void addBodyNodes(BodyNode bodyNode) {
			bodyNodes.add(bodyNode);
		}

		public String getAttributeName() {
			return attributeName;
		}

		public void setAttributeName(String attributeName) {
			this.attributeName = attributeName;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getAttributeValue() {
			return attributeValue;
		}

		public void setAttributeValue(String attributeValue) {
			this.attributeValue = attributeValue;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			// Serializes the tree with this node as the root.
			return buildRequestBody(this);
		}

		/**
		 * 映射body
		 */
		public String buildRequestBody(BodyNode rootNode) {
			// A null root yields an empty string; otherwise the root tag wraps all its children,
			// and any serializer error is printed and makes the method return null.
			if (rootNode == null) {
				return "";
			}
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				// startDocument writes an XML declaration, which is removed below so the body
				// starts directly at the root tag.
				serializer.startDocument("utf-8", null);
				serializer.startTag("", rootNode.getTag());
				List<BodyNode> listNodes = rootNode.getBodyNodes();
				parseNode(listNodes, serializer);
				serializer.endTag("", rootNode.getTag());
				serializer.endDocument();
				writer.toString();
				writer.toString().replaceFirst("<\\?xml([^>]+)>", "");
				// The pattern removes the first "<?xml ...>" prefix. A root "object" with one
				// child "string" carrying name="func" and text "mbox:x" gives <object><string
				// name="func">mbox:x</string></object>.
				return writer.toString().replaceFirst("<\\?xml([^>]+)>", "");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Writes each node depth-first: start tag, optional attribute, text, then its children
		 * recursively, then the end tag, so a node's text always precedes its nested elements.
		 */
		private void parseNode(List<BodyNode> listNodes,
				final XmlSerializer serializer)
				throws IllegalArgumentException, IllegalStateException,
				IOException {
			// Leaf nodes have an empty child list, which ends the recursion.
			if (listNodes.isEmpty()) {
				return;
			}
			for (int i = 0, size = listNodes.size(); i < size; i++) {
				BodyNode node = listNodes.get(i);
				String tag = node.getTag();
				serializer.startTag("", tag);
				String attrNme = node.getAttributeName();
				if (attrNme != null) {
					serializer
							.attribute("", attrNme, node.getAttributeValue());
				}
				String text = node.getText();
				if (text != null) {
					serializer.text(text);
				}
				parseNode(node.getBodyNodes(), serializer);
				serializer.endTag("", tag);
			}
		}
	}

	/**
	 * Parameters stay in this builder and are applied to every request it creates afterwards.
	 */
	public void addGetParam(String key, String value) {
		params.put(key, value);
	}

	public BaseJsonRequest newRequest(String url, int method,
			Response.Listener<JSONObject> listener, Response.CommonListener commonListener,
			Map<String, String> headParame, String body) {
		// The URL is rewritten only when parameters exist; a builder with none passes it through
		// unchanged.
		if (!params.isEmpty()) {
			url = HttpUrlHelper.getUrlWithQueryString(url, params);
		}
		// A missing body is sent as an empty string instead of null.
		if (body == null) {
			body = "";
		}
		BaseJsonRequest request = new BaseJsonRequest(url, headParame, body,
				listener, commonListener);
		return request;
	}
}
