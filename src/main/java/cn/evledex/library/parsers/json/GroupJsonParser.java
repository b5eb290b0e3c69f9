package cn.evledex.library.parsers.json;

import cn.evledex.library.types.DroidType;
import cn.evledex.library.types.Group;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@link JsonParser} is a simple wrapper to simplify parsing of a group
 * of a particular kind of object.
 */
public class GroupJsonParser<T extends DroidType> extends AbstractJsonParser<Group> {
	/**
	 * Parses each element. Its parse result decides what lands in the group.
	 */
	private JsonParser<? extends DroidType> mSubParser;

	/**
	 * Create a group parser from the given {@link JsonParser}
	 *
	 * @param subParser
	 *            a {@link JsonParser} that handles the type objects inside
	 *            this group
	 */
	public GroupJsonParser(JsonParser<? extends DroidType> subParser) {
		mSubParser = subParser;
	}

	/**
	 * Parses a JSONObject whose values are all JSONArrays. A {@link Group} of
	 * type {@link DroidType} is returned with all of the parsed
	 * {@link DroidType} items in it.
	 *
	 * @param data
	 *            a JSONObject whose values are JSONArrays
	 * @return {@link Group} of type {@link DroidType} containing all of the
	 *         parsed {@link DroidType} objects
	 * @throws JSONException
	 *             Thrown if a value of the given object is not a JSONArray
	 */
	@Override
	public Group<DroidType> parse(Object data) throws JSONException {
		// If data is not a JSONObject, this throws ClassCastException, not JSONException.
		JSONObject jsonData = (JSONObject) data;
		Group<DroidType> list = new Group<DroidType>();

		// Items from every key are appended to one group in key iteration order. Any non-array
		// value aborts the whole parse.
		for (Iterator<String> i = jsonData.keys(); i.hasNext();) {
			final String key = i.next();
			Object d = jsonData.get(key);
			if (d instanceof JSONArray) {
				parse(list, (JSONArray) d);
			} else {
				throw new JSONException("Could not parse data.");
			}
		}
		return list;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * cn.evledex.library.parsers.json.AbstractJsonParser#parse(org.json.JSONArray
	 * )
	 */
	@Override
	public Group parse(JSONArray data) throws JSONException {
		Group<DroidType> list = new Group<DroidType>();
		parse(list, data);
		return list;
	}

	/**
	 * Given a destination list and a JSONArray, this method will add the parsed
	 * data to the destination list.
	 *
	 * @param dest
	 *            the list that you'd like to add all the parsed {@link DroidType}
	 *            objects to
	 * @param data
	 *            the JSONArray that you'd like to have parsed
	 * @throws JSONException
	 */
	private void parse(Group dest, JSONArray data) throws JSONException {
		int length = data.length();
		for (int i = 0; i < length; i++) {
			Object rawData = data.get(i);
			DroidType type = null;
			// Nested arrays go to the array overload. Any other element is cast to JSONObject, so
			// a primitive element throws ClassCastException.
			if (rawData instanceof JSONArray) {
				type = mSubParser.parse((JSONArray) rawData);
			} else {
				type = mSubParser.parse((JSONObject) rawData);
			}
			// Null results are dropped, so the group can be shorter than the array.
			if (type != null)
				dest.add(type);
		}
	}
}
