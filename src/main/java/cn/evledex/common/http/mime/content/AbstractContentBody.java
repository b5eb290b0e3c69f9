/*
 * Holds a MIME type string and splits it once, at construction, into a media type and a subtype
 * that the getters return unchanged.
 */
package cn.evledex.common.http.mime.content;

/**
 * 创建一个数据封装类
 */
public abstract class AbstractContentBody implements ContentBody {

	private final String mimeType;
	private final String mediaType;
	private final String subType;

	public AbstractContentBody(final String mimeType) {
		super();
		if (mimeType == null) {
			throw new IllegalArgumentException("MIME type may not be null");
		}
		this.mimeType = mimeType;
		// Only the first slash splits: "text/plain" gives "text" and "plain", while "text" alone
		// keeps the whole string as media type with a null subtype.
		int slash = mimeType.indexOf('/');
		if (slash != -1) {
			this.mediaType = mimeType.substring(0, slash);
			this.subType = mimeType.substring(slash + 1);
		} else {
			this.mediaType = mimeType;
			this.subType = null;
		}
	}

	@Override
	public String getMimeType() {
		return this.mimeType;
	}

	@Override
	public String getMediaType() {
		return this.mediaType;
	}

	@Override
	public String getSubType() {
		return this.subType;
	}

}
