package cn.evledex.library.parsers.xml;

import cn.evledex.library.error.DroidParseException;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.util.EvtLog;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Abstract implementation of XML parsing. Contains common helper methods for
 * dealing with XML objects.
 */
public abstract class AbstractXmlParser<T extends DroidType> implements
		XmlParser<T> {

	private static final String TAG = AbstractXmlParser.class.getSimpleName();
	private static XmlPullParserFactory sFactory;

	// 初始化
	static {
		// The shared factory is built once per class load. If that fails, this class cannot be
		// used at all.
		try {
			sFactory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			throw new IllegalStateException("Could not create a factory");
		}
	}

	protected abstract T parseInner(XmlPullParser parser) throws Exception;

	@Override
	public DroidType parse(Object data) throws Exception {
		try {
			XmlPullParser parser = (XmlPullParser) data;
			// Moves from the document start to the first tag, so parseInner never starts on
			// START_DOCUMENT.
			if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
				parser.nextTag();
			}
			return parseInner(parser);
		} catch (IOException e) {
			// Only IO and pull-parser errors are logged and wrapped in DroidParseException. Other
			// exceptions from parseInner propagate unchanged.
			EvtLog.e(TAG, "IOException", e);
			throw new DroidParseException(e.getMessage());
		} catch (XmlPullParserException e) {
			EvtLog.e(TAG, "XmlPullParserException", e);
			throw new DroidParseException(e.getMessage());
		}
	}

	/**
	 * Build an instance of {@link XmlPullParser} backed by the shared
	 * {@link XmlPullParserFactory}.
	 */
	public static final XmlPullParser createXmlPullParser(InputStream data) {
		try {
			XmlPullParser buildingBlock = sFactory.newPullParser();
			// The stream is always read as UTF-8.
			buildingBlock.setInput(data, "UTF-8");
			return buildingBlock;
		} catch (XmlPullParserException e) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Skip all the contents between the current tag and it's corresponding end
	 * tag. The current event must be a START_TAG.
	 */
	public static void skipSubTree(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, null);
		// depth counts open elements. From <a> in <a><b/></a>: <b> raises it to 2, </b> drops it
		// to 1, and </a> ends the loop at 0.
		for (int depth = 1; depth > 0;) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				depth++;
				break;
			case XmlPullParser.END_TAG:
				depth--;
				break;
			}
		}
	}

	/**
	 * Reads the text of the current element and makes sure the parser is left
	 * on an END_TAG.
	 */
	protected String safeNextText(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		String result = parser.nextText();
		// Advances to the next tag whenever nextText did not stop on END_TAG.
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}
}
