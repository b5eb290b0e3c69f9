/*
 * Contract for JSON parsers, with one method for a single value and one that turns an array into a
 * Group.
 */
package cn.evledex.library.parsers.json;

import cn.evledex.library.parsers.Parser;
import cn.evledex.library.types.DroidType;
import cn.evledex.library.types.Group;

import org.json.JSONArray;
import org.json.JSONException;

public interface JsonParser<T extends DroidType> extends Parser {

	public T parse(Object data) throws JSONException;

	public Group parse(JSONArray data) throws JSONException;
}
