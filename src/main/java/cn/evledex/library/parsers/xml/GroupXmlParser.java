package cn.evledex.library.parsers.xml;

import cn.evledex.library.data.ConstantSet;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.types.Group;
import cn.evledex.library.util.EvtLog;

import org.xmlpull.v1.XmlPullParser;

public class GroupXmlParser extends AbstractXmlParser<Group> {

	private static final String TAG = GroupXmlParser.class.getSimpleName();
	private XmlParser<? extends DroidType> mSubParser;

	/**
	 * Create a group parser from the given {@link XmlParser}
	 *
	 * @param subParser
	 *            a {@link XmlParser} that handles the type objects inside this
	 *            group
	 */
	public GroupXmlParser(XmlParser<? extends DroidType> subParser) {
		mSubParser = subParser;
	}

	/**
	 * Parses the given XML document
	 *
	 * @param parser
	 *            the opened parser
	 * @return a new instance of the parsed type
	 * @throws IOException
	 *             if there is a problem while reading the document
	 * @throws XmlPullParserException
	 *             if the parser encountered invalid input
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Group<DroidType> parseInner(XmlPullParser parser) throws Exception {
		Group<DroidType> group = new Group<DroidType>();
		// Each child START_TAG goes to the sub-parser, which must consume through that child's
		// END_TAG. The loop stops at the group's own END_TAG.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			DroidType type = mSubParser.parse(parser);
			// Null results from the sub-parser are skipped and not added.
			if (type != null) {
				// Each added item is logged only while IS_DEVELOPING is true.
				if (ConstantSet.IS_DEVELOPING) {
					EvtLog.i(GroupXmlParser.class, TAG, "adding item: " + type);
				}
				group.add(type);
			}
		}
		return group;
	}
}
