/*
 * Common contract for turning raw input of any type into a DroidType.
 */
package cn.evledex.library.parsers;

import cn.evledex.library.types.DroidType;

public interface Parser<T extends DroidType> {
	public T parse(Object data) throws Exception;
}
