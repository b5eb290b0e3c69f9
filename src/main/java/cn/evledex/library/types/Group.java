package cn.evledex.library.types;

import java.util.ArrayList;

/**
 * A list of parsed items that is itself a parse result.
 */
public class Group<T extends DroidType> extends ArrayList<T> implements DroidType {

	private static final long serialVersionUID = 1L;

	public Group() {
		super();
	}
}
