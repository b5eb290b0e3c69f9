/*
 * Generic SQLite DAO that turns models into ContentValues, and rows back into models, by
 * reflection over their @DbFields fields. init() must run first: it records the model class,
 * collects the columns including superclass fields, fetches the shared database from
 * SingletonFactory and runs the subclass's create-table sql. Each operation first checks that the
 * database is open, and otherwise returns -1, 0, false or an empty list instead of throwing.
 * Where-models become "col=?" terms joined with "and", with all arguments bound as strings.
 */
package cn.evledex.library.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.evledex.library.base.SingletonFactory;
import cn.evledex.library.database.annotations.DbFields;
import cn.evledex.library.database.annotations.DbTables;
import cn.evledex.library.database.bean.ColumnInfo;
import cn.evledex.library.database.interfaces.IBaseDao;
import cn.evledex.library.util.EvtLog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a model class to a table through its @DbFields fields: a field's column is its columnName
 * (or the field name), and rows are read back through the field's setter. In where-models
 * (update(model, where), queryByCondition, delete(model)) a null field means "any value"; in
 * updates a null field is left unchanged.
 */
public abstract class BaseDao<T, ID extends Serializable> implements IBaseDao<T, ID> {

	private static final String TAG = "BaseDao";

	/**
	 * Shared per database file through SingletonFactory; closing it there makes checkDbStatus
	 * false for every DAO on that file.
	 */
	protected SQLiteDatabase database;

	protected Class<T> entityClass;

	/**
	 * Filled by init from the model's annotated fields. Until then it is empty, so toContentValues
	 * yields nothing and idColumn falls back to "id".
	 */
	protected List<ColumnInfo> columnInfos = new ArrayList<ColumnInfo>();

	protected String databasePath;

	/**
	 * The sql creating this DAO's table.
	 */
	protected abstract String getCreateTableSql();

	/**
	 * The table name given by the model's @DbTables, else the model's simple name.
	 */
	public String getTableName() {
		DbTables table = entityClass.getAnnotation(DbTables.class);
		// An empty tableName counts as absent.
		if (table != null && table.tableName().length() > 0) {
			return table.tableName();
		}
		return entityClass.getSimpleName();
	}

	public Class<T> getEntityClass() {
		return entityClass;
	}

	/**
	 * Binds the DAO to the model class and the database file and creates the table.
	 */
	public synchronized boolean init(Class<T> entityClass, String databasePath) {
		this.entityClass = entityClass;
		this.databasePath = databasePath;
		// The columns are read before the database is opened, so even a failed init leaves
		// entityClass and columnInfos set.
		this.columnInfos = readColumns(entityClass);
		try {
			database = SingletonFactory.getDatabaseManagerInstance(databasePath).getDatabase();
			// Runs on every init. If the sql throws, for instance because the table already
			// exists, the error is logged and init returns false, although database has already
			// been assigned.
			createTable();
			return true;
		} catch (Exception e) {
			EvtLog.e(TAG, "init dao failed: " + getClass().getSimpleName(), e);
			return false;
		}
	}

	public void createTable() {
		database.execSQL(getCreateTableSql());
	}

	protected boolean checkDbStatus() {
		return database != null && database.isOpen();
	}

	private static List<ColumnInfo> readColumns(Class<?> clazz) {
		List<ColumnInfo> list = new ArrayList<ColumnInfo>();
		// Walks up to, but not including, Object, collecting the subclass's fields before those of
		// its superclasses.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				DbFields db = field.getAnnotation(DbFields.class);
				if (db == null) {
					continue;
				}
				field.setAccessible(true);
				String name = db.columnName().length() > 0 ? db.columnName() : field.getName();
				// The setter name comes from the field name: fileSize gives setFileSize.
				String setter = "set" + Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
				// The setter is looked up on the model class itself, so inherited public setters
				// are found as well.
				Method method = findSetter(clazz, setter, field.getType());
				if (method == null) {
					EvtLog.w(TAG, "no setter " + setter + " in " + clazz.getSimpleName());
				}
				// autoIncrement is a string attribute; "true" in any case counts.
				list.add(new ColumnInfo(name, field, method, "true".equalsIgnoreCase(db.autoIncrement())));
			}
		}
		return list;
	}

	/**
	 * The one-argument setter taking the field's type, or its primitive/boxed counterpart.
	 */
	private static Method findSetter(Class<?> clazz, String name, Class<?> type) {
		// Boxed and primitive pairs tried when the exact setter type is missing. For a Long field
		// with setFileSize(long), getMethod with Long fails and the Long/long pair finds the long
		// version.
		Class<?>[][] pairs = { { Integer.class, int.class }, { Long.class, long.class }, { Float.class, float.class },
				{ Double.class, double.class }, { Boolean.class, boolean.class }, { Short.class, short.class } };
		try {
			// getMethod finds public methods only.
			return clazz.getMethod(name, type);
		} catch (NoSuchMethodException e) {
			for (Class<?>[] pair : pairs) {
				// Only the first pair matching the type is tried; its result, found or not, ends
				// the search.
				Class<?> other = type == pair[0] ? pair[1] : (type == pair[1] ? pair[0] : null);
				if (other != null) {
					try {
						return clazz.getMethod(name, other);
					} catch (NoSuchMethodException e2) {
						return null;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Linear search by column name that returns the first match.
	 */
	private ColumnInfo findColumn(String name) {
		for (ColumnInfo column : columnInfos) {
			if (column.getColumnName().equals(name)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * Non-null values of the model, without the auto-increment key unless withKey.
	 */
	protected ContentValues toContentValues(T model, boolean withKey) {
		ContentValues cv = new ContentValues();
		for (ColumnInfo column : columnInfos) {
			// The auto-increment key is skipped for insert and update, so SQLite assigns it on
			// insert and it stays unchanged on update.
			if (column.isAutoIncrement() && !withKey) {
				continue;
			}
			Object value;
			try {
				// Reads the field directly, bypassing getters, so FileTransfer's null-to-0 mapping
				// does not apply and a null field stays absent.
				value = column.getField().get(model);
			} catch (IllegalAccessException e) {
				continue;
			}
			String name = column.getColumnName();
			if (value == null) {
				continue;
			} else if (value instanceof String) {
				cv.put(name, (String) value);
			} else if (value instanceof Long) {
				cv.put(name, (Long) value);
			} else if (value instanceof Integer) {
				cv.put(name, (Integer) value);
			} else if (value instanceof Short) {
				cv.put(name, (Short) value);
			} else if (value instanceof Float) {
				cv.put(name, (Float) value);
			} else if (value instanceof Double) {
				cv.put(name, (Double) value);
			} else if (value instanceof Boolean) {
				// Booleans are stored as 1 or 0, matching getResult, which reads any non-zero int
				// as true.
				cv.put(name, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof byte[]) {
				cv.put(name, (byte[]) value);
			} else {
				// Any other type is stored as its String.valueOf text.
				cv.put(name, String.valueOf(value));
			}
		}
		return cv;
	}

	/**
	 * "a=? and b=?" with its arguments from the non-null fields of the model.
	 */
	private String buildWhere(T model, List<String> args) {
		if (model == null) {
			return null;
		}
		// withKey is true so that a set id can act as a condition.
		ContentValues cv = toContentValues(model, true);
		// A model with transferType 1 and fileId "ab" yields "transfer_type=? and file_id=?" with
		// arguments "1" and "ab", in whatever order ContentValues iterates its keys.
		StringBuilder where = new StringBuilder();
		for (String key : cv.keySet()) {
			ColumnInfo column = findColumn(key);
			// an auto-increment key left at 0 is not a condition
			if (column != null && column.isAutoIncrement() && "0".equals(String.valueOf(cv.get(key)))) {
				continue;
			}
			if (where.length() > 0) {
				where.append(" and ");
			}
			where.append(key).append("=?");
			args.add(String.valueOf(cv.get(key)));
		}
		// A model with no usable fields gives null, which means no WHERE clause, so every row
		// matches.
		return where.length() == 0 ? null : where.toString();
	}

	@Override
	public long insert(T model) throws Exception {
		if (!checkDbStatus()) {
			return -1;
		}
		// Returns the new row id, or -1 when the insert fails or the database is closed.
		return database.insert(getTableName(), null, toContentValues(model, false));
	}

	@Override
	public int update(T model, T whereT) throws Exception {
		List<String> args = new ArrayList<String>();
		// A null or empty whereT gives a null selection, so the update touches every row in the
		// table.
		String where = buildWhere(whereT, args);
		return update(model, where, args.toArray(new String[args.size()]));
	}

	@Override
	public int update(T values, String selection, String[] selectionArgs) {
		if (!checkDbStatus()) {
			return -1;
		}
		// Only the non-null fields of values are written, and the auto-increment key is never
		// among them.
		return database.update(getTableName(), toContentValues(values, false), selection, selectionArgs);
	}

	public int updateById(T model, int id) {
		return update(model, idColumn() + "=?", new String[] { String.valueOf(id) });
	}

	@Override
	public int delete(T model) throws Exception {
		List<String> args = new ArrayList<String>();
		// As with update, an empty model deletes every row.
		String where = buildWhere(model, args);
		return delete(where, args.toArray(new String[args.size()]));
	}

	public int delete(String whereClause, String[] whereArgs) {
		if (!checkDbStatus()) {
			return -1;
		}
		return database.delete(getTableName(), whereClause, whereArgs);
	}

	public int deleteById(int id) {
		return delete(idColumn() + "=?", new String[] { String.valueOf(id) });
	}

	@Override
	public boolean batchInsert(List<T> list) throws Exception {
		if (!checkDbStatus()) {
			return false;
		}
		// All inserts run in one transaction. A -1 from any of them returns before
		// setTransactionSuccessful, so endTransaction rolls back the rows already inserted.
		database.beginTransaction();
		try {
			for (T model : list) {
				if (database.insert(getTableName(), null, toContentValues(model, false)) == -1) {
					return false;
				}
			}
			database.setTransactionSuccessful();
			return true;
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public boolean batchDelete(List<T> list) throws Exception {
		if (!checkDbStatus()) {
			return false;
		}
		database.beginTransaction();
		try {
			for (T model : list) {
				// Each model becomes its own delete with its own conditions; the return counts are
				// not checked.
				delete(model);
			}
			database.setTransactionSuccessful();
			return true;
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public List<T> query(T where, Class<T> classT, String orderBy, Integer startIndex, Integer limit) {
		List<String> args = new ArrayList<String>();
		String selection = buildWhere(where, args);
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(getTableName());
		if (selection != null) {
			sql.append(" WHERE ").append(selection);
		}
		if (orderBy != null && orderBy.length() > 0) {
			// orderBy goes into the sql verbatim, e.g. "create_time DESC".
			sql.append(" ORDER BY ").append(orderBy);
		}
		// LIMIT comes before OFFSET, and startIndex is ignored unless limit is given; limit 20
		// with startIndex 40 gives "LIMIT 20 OFFSET 40".
		if (limit != null) {
			sql.append(" LIMIT ").append(limit.intValue());
			if (startIndex != null) {
				sql.append(" OFFSET ").append(startIndex.intValue());
			}
		}
		return query(sql.toString(), args.toArray(new String[args.size()]), classT);
	}

	public List<T> queryByCondition(T where) {
		return query(where, entityClass, null, null, null);
	}

	public T queryById(int id) {
		List<T> list = query("SELECT * FROM " + getTableName() + " WHERE " + idColumn() + "=?",
				new String[] { String.valueOf(id) }, entityClass);
		// Only the first row is returned; an unknown id gives null.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<T> query(String sql, String[] selectionArgs, Class<T> classT) {
		List<T> list = new ArrayList<T>();
		if (!checkDbStatus()) {
			return list;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, selectionArgs);
			// Any exception from getResult, such as a model the cursor values cannot be set on, is
			// logged and yields an empty list.
			list = getResult(cursor, classT);
		} catch (Exception e) {
			EvtLog.e(TAG, "query failed: " + sql, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public List<Map<String, Object>> query(String sql, String[] selectionArgs) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (!checkDbStatus()) {
			return list;
		}
		// Unlike the model query, errors here are not caught and reach the caller; the cursor is
		// still closed once it exists.
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Values keep their SQLite storage class: integers as Long, reals as Double,
					// blobs as byte[], NULL as a null entry and text as String.
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						row.put(cursor.getColumnName(i), cursor.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						row.put(cursor.getColumnName(i), cursor.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						row.put(cursor.getColumnName(i), cursor.getBlob(i));
						break;
					case Cursor.FIELD_TYPE_NULL:
						row.put(cursor.getColumnName(i), null);
						break;
					default:
						row.put(cursor.getColumnName(i), cursor.getString(i));
					}
				}
				list.add(row);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Maps each cursor row to a new model through the column setters.
	 */
	protected List<T> getResult(Cursor cursor, Class<T> clazz) throws Exception {
		List<T> list = new ArrayList<T>();
		if (clazz == null) {
			// A null class falls back to the DAO's own model class.
			clazz = entityClass;
		}
		while (cursor.moveToNext()) {
			// newInstance needs an accessible no-argument constructor on the model.
			T entity = clazz.newInstance();
			for (ColumnInfo column : columnInfos) {
				Method method = column.getSetMethod();
				int index = cursor.getColumnIndex(column.getColumnName());
				// Columns with no setter, absent from the result set, or NULL in the row are
				// skipped, leaving the field at its default.
				if (method == null || index == -1 || cursor.isNull(index)) {
					continue;
				}
				Class<?> type = column.getField().getType();
				if (type == String.class) {
					method.invoke(entity, cursor.getString(index));
				} else if (type == Long.class || type == long.class) {
					method.invoke(entity, cursor.getLong(index));
				} else if (type == Integer.class || type == int.class) {
					// Each value is read with the cursor getter for the field's type, and invoke
					// unboxes it when the setter takes a primitive.
					method.invoke(entity, cursor.getInt(index));
				} else if (type == Short.class || type == short.class) {
					method.invoke(entity, cursor.getShort(index));
				} else if (type == Float.class || type == float.class) {
					method.invoke(entity, cursor.getFloat(index));
				} else if (type == Double.class || type == double.class) {
					method.invoke(entity, cursor.getDouble(index));
				} else if (type == Boolean.class || type == boolean.class) {
					method.invoke(entity, cursor.getInt(index) != 0);
				} else if (type == byte[].class) {
					method.invoke(entity, cursor.getBlob(index));
				} else {
					method.invoke(entity, cursor.getString(index));
				}
			}
			list.add(entity);
		}
		return list;
	}

	@Override
	public long getMaxId() {
		if (!checkDbStatus()) {
			return 0;
		}
		// Returns 0 when the database is closed or no row comes back.
		Cursor cursor = database.rawQuery("SELECT MAX(" + idColumn() + ") FROM " + getTableName(), null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	@Override
	public long queryCount(T conditions) {
		List<String> args = new ArrayList<String>();
		String where = buildWhere(conditions, args);
		return queryCount(where, args.toArray(new String[args.size()]));
	}

	@Override
	public long queryCount(String selection, String[] selectionArgs) {
		if (!checkDbStatus()) {
			return 0;
		}
		// A null selection counts every row, so an empty where-model counts the whole table.
		String sql = "SELECT COUNT(*) FROM " + getTableName() + (selection == null ? "" : " WHERE " + selection);
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The auto-increment column, "id" when the model marks none.
	 */
	private String idColumn() {
		// Returns the first auto-increment column found; updateById, deleteById, queryById and
		// getMaxId all key on it.
		for (ColumnInfo column : columnInfos) {
			if (column.isAutoIncrement()) {
				return column.getColumnName();
			}
		}
		return "id";
	}
}
