package cn.evledex.library.parsers.xml;

import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;

/**
 * Implementors of this interface should parse a given XML document and return
 * the appropriate type.
 */
public interface XmlParser<T extends DroidType> extends Parser {
	/**
	 * AbstractXmlParser implementations cast parser to XmlPullParser.
	 */
	public DroidType parse(Object parser) throws Exception;
}
