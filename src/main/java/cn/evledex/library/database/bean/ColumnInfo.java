/*
 * Immutable record that BaseDao.readColumns builds for each @DbFields field. setMethod may be null
 * when no matching setter exists, and BaseDao then skips that column when reading rows.
 */
package cn.evledex.library.database.bean;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * One mapped column of a model: the @DbFields field, its column name and its accessors.
 */
public class ColumnInfo {

	private final String columnName;
	private final Field field;
	private final Method setMethod;
	private final boolean autoIncrement;

	public ColumnInfo(String columnName, Field field, Method setMethod, boolean autoIncrement) {
		this.columnName = columnName;
		this.field = field;
		this.setMethod = setMethod;
		this.autoIncrement = autoIncrement;
	}

	public String getColumnName() {
		return columnName;
	}

	public Field getField() {
		return field;
	}

	public Method getSetMethod() {
		return setMethod;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}
}
