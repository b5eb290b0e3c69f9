/*
 * Base JSON parser that throws a JSONException for any array input and leaves parse(Object) to
 * subclasses for single values.
 */
package cn.evledex.library.parsers.json;

import cn.evledex.library.types.DroidType;
import cn.evledex.library.types.Group;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractJsonParser<T extends DroidType> implements
		JsonParser<T> {
	@Override
	public Group parse(JSONArray data) throws JSONException {
		throw new JSONException("Unexpected JSONArray parse type encountered.");
	}
}
