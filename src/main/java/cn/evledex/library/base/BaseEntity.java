package cn.evledex.library.base;

import cn.evledex.library.types.DroidType;

import java.io.Serializable;

/**
 * Base of the database models (the table rows mapped by BaseDao through @DbFields).
 */
public abstract class BaseEntity<T> implements Serializable, DroidType {

	private static final long serialVersionUID = 1L;
}
