/*
 * Stores calendar events in the VEvent SQLite table and reads them back joined with the Label
 * table, so each event carries its label's colour. Every read goes through the overridden query,
 * which returns an empty list instead of throwing, and through getResult, which fills entities by
 * reflection from BaseDao's column metadata. Inserts give any event without a gid a random UUID,
 * and the UNIQUE(gid) ON CONFLICT REPLACE rule makes a repeated gid replace the old row. The
 * public mutators that take a Context send a local broadcast afterwards, whether the write
 * succeeded or threw.
 */
package cn.evledex.calendar.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.library.database.bean.ColumnInfo;
import cn.evledex.library.database.manager.BaseDao;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：VEvent表CRUD接口实现类。
 */
public class VEventDao extends BaseDao<VEvent, Long> {

	private static final String TAG = "VEventDao";

	/**
	 * The query methods below hard-code the "VEvent." prefix in their SQL, so renaming the table
	 * means changing those strings as well.
	 */
	public static final String TABLE_NAME = "VEvent";

	/**
	 * Each row has both an autoincrement id and a gid. The id and rowid lookups below hit the same
	 * row, because an INTEGER PRIMARY KEY column is SQLite's rowid. An insert whose gid is already
	 * present deletes the old row and stores the new one under a new id.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME
			+ "( "
			+ "id integer primary key autoincrement, "
			+ "user_id text not null, "
			+ "seq_no text not null, "
			+ "is_invited integer, "
			+ "is_shared integer, "
			+ "label_id text, "
			+ "label_name text, "
			+ "color text, "
			+ "title text, "
			+ "content text, "
			+ "site text, "
			+ "dtstart long, "
			+ "dtend long, "
			+ "datedescript text, "
			+ "rec_mysms integer, "// 发短信给自己。
			+ "rec_myemail integer, "// 发邮件给自己。
			+ "rec_mobile text, " // 手机号码。
			+ "rec_email text, "
			+ "send_interval integer, " + "calendar_type text, "
			+ "date_flag text, "
			+ "before_type integer, "
			+ "before_time text, "
			+ "enable integer, " + "expend text, " + "come_from text, "
			+ "dirty integer, " + "deleted integer, "
			+ "modify_time long, "
			+ "iscover integer, gid text, specialType integer, is_subcalendar integer, rrule text, allDay integer, shareType integer, hasLocalRemincer integer, "
			+ "UNIQUE(gid) ON CONFLICT REPLACE )";

	@Override
	protected String getCreateTableSql() {
		return CREATE_TABLE_SQL;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Any exception from the base query is swallowed and an empty list is returned, so callers
	 * never get null from here and cannot tell a failed query from one with no matches.
	 */
	@Override
	public List<VEvent> query(String sql, String[] selectionArgs,
			Class<VEvent> clazz) {
		List<VEvent> list = new ArrayList<VEvent>();
		try {
			list.addAll(super.query(sql, selectionArgs, clazz));
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * A null clazz falls back to entityClass. Each cursor row becomes a new instance, and each
	 * mapped column is written through its setter using the cursor getter that matches the field's
	 * type.
	 */
	@Override
	protected List<VEvent> getResult(Cursor cursor, Class<VEvent> clazz)
			throws Exception {
		List<VEvent> list = new ArrayList<VEvent>();
		if (clazz == null) {
			clazz = entityClass;
		}
		VEvent entity = null;
		while (cursor.moveToNext()) {
			entity = clazz.newInstance();
			for (ColumnInfo column : columnInfos) {
				String columnName = column.getColumnName();
				Field field = column.getField();
				Method method = column.getSetMethod();
				// Only columns that have both a field and a setter are mapped. After each such
				// column the colour is reset from cursor column 0. Every query in this class
				// selects Label.color first, so the label's colour is what remains once the loop
				// ends.
				if (method != null && field != null) {
					Class<?> type = (Class<?>) field.getType();
					// The index is -1 when the SELECT list lacks this column; the column is then
					// skipped with a warning and the field keeps its default.
					Integer index = cursor.getColumnIndex(columnName);
					if (index != -1) {

						// Reflection unboxes the value when the setter takes a primitive, so Long
						// and long fields can share one branch.
						if (type == String.class) {
							method.invoke(entity, cursor.getString(index));
						} else if (type == Long.class || type == long.class) {
							method.invoke(entity, cursor.getLong(index));
						} else if (type == Integer.class || type == int.class) {
							method.invoke(entity, cursor.getInt(index));
						} else if (type == Float.class || type == float.class) {
							method.invoke(entity, cursor.getFloat(index));
						} else if (type == Double.class
								|| type == double.class) {
							method.invoke(entity, cursor.getDouble(index));
						} else if (type == byte[].class) {
							method.invoke(entity, cursor.getBlob(index));
						} else {
							// Fields of any other type are passed a String. If that setter does
							// not accept a String, invoke throws and the exception leaves
							// getResult.
							method.invoke(entity, cursor.getString(index));
							EvtLog.e(TAG, this.getClass().getSimpleName()
									+ " 实体类的类型和数据库字段类型不一致.");
						}
					} else {
						EvtLog.w(TAG, this.getClass().getSimpleName()
								+ " 查询语句选择列表不包含此列  columnName:" + columnName);
					}
					// 第一列是 Label.color
					if (cursor.getColumnCount() > 0)
						entity.setColor(cursor.getString(0));
				}
			}
			list.add(entity);
		}
		return list;
	}

	/***
	 * 插入一条活动数据，如果活动的Gid为空，自动生成uuid做为活动的gid。
	 * 
	 * @param entity
	 * @return new row id
	 */

	public long insert(Context mAppCtx, VEvent entity) {
		// Returns the new row id, or -1 when the insert throws. The broadcast is sent in finally,
		// so listeners hear of the change even after a failure.
		try {
			return insert(entity);
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		} finally {
			sendEventChanged(mAppCtx);
		}
		return -1;
	}

	/***
	 * 批量删除活动。
	 * 
	 * @param gids
	 *            gid 列表。
	 * @return boolean.
	 */

	public boolean batchDeleteEventsByGid(Context mAppCtx, List<String> gids) {
		// batchDeleteByGids catches its own errors and returns false instead, and the broadcast is
		// still sent.
		try {
			return batchDeleteByGids(gids);
		} finally {
			sendEventChanged(mAppCtx);
		}
	}

	/***
	 * 根据活动的id删除一条活动。
	 * 
	 * @param id
	 *            活动的id。
	 * @return int. 删除的影响的记录数。
	 */

	public int deleteEventById(Context mAppCtx, long id) {
		// An exception from the delete propagates to the caller, but the finally block has already
		// sent the broadcast.
		try {
			return deleteEventRecord(id);
		} finally {
			sendEventChanged(mAppCtx);
		}
	}

	/***
	 * 更新一条活动。
	 * 
	 * @param id
	 *            活动的id。
	 * @return int. 更新的影响的记录数。
	 */

	public int updateEventById(Context mAppCtx, VEvent entity, long id) {
		try {
			// This resolves to the private two-argument overload, not to a recursive call.
			return updateEventById(entity, id);
		} finally {
			sendEventChanged(mAppCtx);
		}
	}

	/***
	 * 设置活动是否被删除。
	 * 
	 * @param id
	 *            活动的id。
	 * @return int. 更新的影响的记录数。
	 * 
	 */

	public int updateDeletedEventById(Context mAppCtx, long id, boolean isDelted) {
		try {
			// Only the deleted flag changes here; the row stays in the table.
			return updateDeletedEventRecord(id, isDelted);
		} finally {
			sendEventChanged(mAppCtx);
		}
	}

	@Override
	public long insert(VEvent entity) throws Exception {
		// The generated gid is written into the caller's entity, so the caller can read it back
		// after the insert.
		if (StringUtil.isNullOrEmpty(entity.getGid())) {
			entity.setGid(StringUtil.getUUID());
		}
		return super.insert(entity);
	}

	@Override
	public boolean batchInsert(List<VEvent> list) throws Exception {

		// Gids are assigned before the batch is written. If the batch then fails, the entities
		// keep their new gids.
		for (VEvent entity : list) {
			if (StringUtil.isNullOrEmpty(entity.getGid())) {
				entity.setGid(StringUtil.getUUID());
			}
		}
		return super.batchInsert(list);
	}

	/***
	 * 查询活动列表。
	 * 
	 * @param userId
	 *            用户的userId.
	 * @return List<VEvent> 活动列表接口。
	 * 
	 */

	public List<VEvent> queryEventList(String userId) {
		// This is an inner join, so events whose label_id has no Label row with the same user_id
		// and seq_no are dropped. Soft-deleted rows are included.
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName()
				+ " where VEvent.user_id = ? and Label.user_id = VEvent.user_id and VEvent.label_id = Label.seq_no";

		List<VEvent> list = query(sql, new String[] { userId }, VEvent.class);
		return list;
	}

	/***
	 * 查询一条活动。
	 * 
	 * @param rowid
	 *            记录的rowid.
	 * @return VEvent 返回一个活动实体。
	 */

	public VEvent queryEventByRowId(long rowid) {
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName()
				+ " where VEvent.rowid = ? and Label.user_id = VEvent.user_id and VEvent.label_id = Label.seq_no";
		List<VEvent> list = query(sql,
				new String[] { String.valueOf(rowid) }, VEvent.class);
		// Returns null both when nothing matches and when the query failed, since query maps
		// errors to an empty list.
		if (null == list || list.size() <= 0)
			return null;
		else
			return list.get(0);
	}

	/***
	 * 通过id查询一条活动。
	 * 
	 * @param id
	 *            活动的id
	 * @return VEvent
	 */

	public VEvent queryEventByEventId(long id) {
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName()
				+ " where VEvent.id = ? and Label.user_id = VEvent.user_id and VEvent.label_id = Label.seq_no";
		List<VEvent> list = query(sql, new String[] { String.valueOf(id) },
				VEvent.class);
		if (null == list || list.size() <= 0)
			return null;
		else
			return list.get(0);
	}

	public List<VEvent> queryVisibleEventList(String userId) {
		// The deleted flag is bound as the text "0". Because the column has integer affinity,
		// SQLite converts it and matches rows whose flag is 0.
		String sql = "SELECT Label.color, VEvent.* FROM Label, "
				+ getTableName()
				+ " where VEvent.user_id=? and VEvent.deleted=? and Label.user_id = VEvent.user_id and VEvent.label_id = Label.seq_no";
		List<VEvent> list = query(sql,
				new String[] { userId, String.valueOf(0) },
				VEvent.class);
		return list;
	}

	/***
	 * 查询时间范围内的活动列表，包括重复的和不重复的活动。
	 * 
	 * @param userId
	 *            用户的id
	 * @param begin
	 *            起始时间
	 * @param end
	 *            结束时间
	 * @return List<VEvent>
	 */

	public List<VEvent> queryVisibleEventList(String userId, long begin, long end) {
		String beginStr = String.valueOf(begin);
		String endStr = String.valueOf(end);
		// Repeating events (send_interval > 0) match when they start before end, whatever their
		// dtend. One-off events match when they overlap [begin, end). For example, with begin=100
		// and end=200, a one-off event from 50 to 120 matches, but one from 200 to 250 does not. A
		// repeating event starting at 50 matches even if its dtend is 60.
		String sql = "SELECT Label.color, VEvent.* FROM Label, "
				+ getTableName()
				+ " where ((VEvent.dtstart<? and VEvent.send_interval>0 ) or (VEvent.dtend >=? and VEvent.dtstart<? and VEvent.send_interval=0 )) and VEvent.user_id=? and VEvent.deleted=? and Label.user_id = VEvent.user_id and VEvent.label_id = Label.seq_no";

		// The arguments follow placeholder order: end, begin, end, user, then the deleted flag.
		List<VEvent> list = query(sql, new String[] { endStr, beginStr, endStr,
				userId, String.valueOf(0) }, VEvent.class);
		return list;
	}

	public List<VEvent> queryVisibleNoBirthDayEventList(String userId,
			long begin, long end, String labelId) {
		String beginStr = String.valueOf(begin);
		String endStr = String.valueOf(end);
		// Adds a label filter and excludes birthdays. A row whose specialType is NULL is also
		// excluded, because NULL != x is never true in SQL.
		String sql = "SELECT Label.color, VEvent.* FROM Label, "
				+ getTableName()
				+ " where ((VEvent.dtstart<? and VEvent.send_interval>0 ) or (VEvent.dtend >=? and VEvent.dtstart<? and VEvent.send_interval=0 )) and VEvent.user_id=? and VEvent.deleted=? and VEvent.label_id=? and VEvent.specialType!=? and Label.user_id = VEvent.user_id and VEvent.label_id = Label.seq_no";

		List<VEvent> list = query(sql, new String[] { endStr, beginStr, endStr,
				userId, String.valueOf(0), labelId,
				String.valueOf(VEvent.SPECIALTYPE_BIRTHDAY) }, VEvent.class);
		return list;
	}

	public List<VEvent> queryVisibleAllNoBirthDayEventList(String userId,
			long begin, long end) {
		String beginStr = String.valueOf(begin);
		String endStr = String.valueOf(end);
		// Uses the same window and the same birthday exclusion as the method above, but across all
		// labels.
		String sql = "SELECT Label.color, VEvent.* FROM Label, "
				+ getTableName()
				+ " where ((VEvent.dtstart<? and VEvent.send_interval>0 ) or (VEvent.dtend >=? and VEvent.dtstart<? and VEvent.send_interval=0 )) and VEvent.user_id=? and VEvent.deleted=? and VEvent.specialType!=? and Label.user_id = VEvent.user_id and VEvent.label_id = Label.seq_no";

		List<VEvent> list = query(sql, new String[] { endStr, beginStr, endStr,
				userId, String.valueOf(0),
				String.valueOf(VEvent.SPECIALTYPE_BIRTHDAY) }, VEvent.class);
		return list;
	}

	public List<VEvent> queryVisibleBirthDayEventList(String userId,
			long begin, long end) {
		String beginStr = String.valueOf(begin);
		String endStr = String.valueOf(end);
		String sql = "SELECT Label.color, VEvent.* FROM Label, "
				+ getTableName()
				+ " where ((VEvent.dtstart<? and VEvent.send_interval>0 ) or (VEvent.dtend >=? and VEvent.dtstart<? and VEvent.send_interval=0 )) and VEvent.user_id=? and VEvent.deleted=? and VEvent.label_id=? and VEvent.specialType=? and Label.user_id = VEvent.user_id and VEvent.label_id = Label.seq_no";

		// The label id is fixed to "10", and only rows whose specialType equals
		// SPECIALTYPE_BIRTHDAY are kept.
		List<VEvent> list = query(sql, new String[] { endStr, beginStr, endStr,
				userId, String.valueOf(0), String.valueOf(10),
				String.valueOf(VEvent.SPECIALTYPE_BIRTHDAY) }, VEvent.class);
		return list;
	}

	/***
	 * 查询待办事项。
	 * 
	 * @param userId
	 *            用户的id。
	 * @param begin
	 *            起始的日期。
	 * @param end
	 *            结束的日期。
	 * @return List<VEvent> 列表接口
	 * 
	 */

	public List<VEvent> queryTodoEventList(String userId, long begin, long end) {
		String beginStr = String.valueOf(begin);
		String endStr = String.valueOf(end);
		// Uses the same time window as queryVisibleEventList. It then needs eight arguments: end,
		// begin, end, user, deleted, the bound twice, and the enable value. For example, label
		// "20" is listed whatever its enable value, while label "1001" is listed only with enable
		// = 1.
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName()
				+ " where (" +
				"(VEvent.dtstart<? and VEvent.send_interval>0 )" +
				" or " +
				"(" +
				"VEvent.dtend >=? and VEvent.dtstart<? and VEvent.send_interval=0 " +
				")) " +
				"and VEvent.user_id=? and VEvent.deleted=? and (" +
				"(CAST(VEvent.label_id AS INTEGER) <= CAST(? AS INTEGER))" +
				" or " +
				"(CAST(VEvent.label_id AS INTEGER) > CAST(? AS INTEGER) and VEvent.enable = ?)" +
				") " +
				"and Label.user_id = VEvent.user_id and VEvent.label_id = Label.seq_no";

		// Labels at or below the bound are listed whatever their enable value. Labels above it
		// need enable = 1. Label ids and the bound are compared as numbers.
		List<VEvent> list = query(sql, new String[] { endStr, beginStr, endStr,
				userId, String.valueOf(0), String.valueOf(1000),
								String.valueOf(1000),
								String.valueOf(1) }, VEvent.class);
		return list;
	}

	/***
	 * 按关键字搜索活动。
	 * 
	 * @param userId
	 * @param keyword
	 *            搜索的关键字
	 * @return List<VEvent> 返回列表接口
	 * 
	 */

	public List<VEvent> queryEventByKeyword(String userId, String keyword) {
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName()
				+ " WHERE (VEvent.title LIKE ? or VEvent.site LIKE ? or VEvent.content LIKE ?) and VEvent.user_id = ? and Label.user_id = VEvent.user_id and VEvent.label_id = Label.seq_no order by VEvent.dtstart asc";
		// The keyword is wrapped in % for a substring match on title, site or content. A % or _
		// inside the keyword acts as a wildcard. Soft-deleted events are not filtered out, and
		// results come sorted by dtstart.
		List<VEvent> list = query(sql, new String[] { "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", userId }, VEvent.class);
		return list;
	}

	/***
	 * 通过gid查询活动。
	 * 
	 * @param gid
	 * @param userId
	 *            userId
	 * @return VEvent 返回活动实体。
	 */

	public VEvent queryEventIdByGid(String gid, String userId) {
		// Because gid is unique in the table, at most one row can match.
		String sql = "SELECT Label.color, VEvent.* FROM Label, " + getTableName()
				+ " where VEvent.gid = ? and Label.user_id = VEvent.user_id and VEvent.label_id = Label.seq_no";
		List<VEvent> list = query(sql, new String[] { gid },
				VEvent.class);
		if (null == list || list.size() <= 0)
			return null;
		else
			return list.get(0);

	}

	/***
	 * 批量删除活动。
	 * 
	 * @param gids
	 * @return boolean 是否删除成功。
	 */
	private boolean batchDeleteByGids(List<String> gids) {
		boolean ret = false;
		// When checkDbStatus fails, this returns false without touching the database.
		if (!checkDbStatus()) {
			return ret;
		}
		try {
			// All deletes share one transaction. If any of them throws, setTransactionSuccessful
			// is skipped, endTransaction rolls every delete back, and the method returns false. An
			// empty list commits nothing and returns true.
			database.beginTransaction();
			for (String gid : gids) {
				database.delete(getTableName(), " gid = ?",
						new String[] { gid });
			}
			database.setTransactionSuccessful();
			ret = true;
		} catch (Exception e) {

		} finally {
			database.endTransaction();
		}
		return ret;
	}


	/***
	 * 根据id删除活动。
	 * 
	 * @param id
	 *            活动的id。
	 * @return int
	 * 
	 */

	private int deleteEventRecord(long id) {
		int delCount = 0;
		String whereClause = " id=?";
		String[] whereArgs = { String.valueOf(id) };
		// Returns the number of rows removed, which is 0 when no row has this id.
		delCount = database.delete(getTableName(), whereClause, whereArgs);
		return delCount;
	}

	/***
	 * 根据Label删除活动。
	 * @param userId 用户id。
	 * @param labelId 标签id。
	 * @return 受影响的记录数。
	 */
	public int deleteEventByLabel(String userId, String labelId) {
		// Unlike the Context-taking methods, this sends no change broadcast.
		int delCount = 0;
		String whereClause = " user_id = ? and label_id = ?";
		String[] whereArgs = { userId, labelId };
		delCount = database.delete(getTableName(), whereClause, whereArgs);
		return delCount;
	}
	/***
	 * 根据id更新数据。
	 * 
	 * @param vEvent
	 * @param id
	 *            活动的id.
	 * @return int
	 * 
	 */

	private int updateEventById(VEvent vEvent, long id) {
		String whereClause = " id=?";
		String[] whereArgs = { String.valueOf(id) };
		// Delegates to BaseDao's update, which writes the entity's mapped columns to the row with
		// this id.
		return update(vEvent, whereClause, whereArgs);
	}

	private int updateDeletedEventRecord(long id, boolean isDelted) {
		int upCount = 0;
		ContentValues cv = new ContentValues();
		// The boolean is stored as 1 or 0, matching the deleted=0 filter used by the visible-event
		// queries.
		cv.put("deleted", isDelted ? 1 : 0);
		String whereClause = " id=?";
		String[] whereArgs = { String.valueOf(id) };
		upCount = database.update(getTableName(), cv, whereClause, whereArgs);
		return upCount;
	}

	public void execSQL(String sql, String[] sqlArgs) {
		// Runs the caller's SQL directly, with no error handling and no broadcast.
		database.execSQL(sql, sqlArgs);
	}

	/**
	 * 功能：发送日历数据变化广播
	 */

	private void sendEventChanged(Context mAppCtx) {
		// With a null context nothing is sent. LocalBroadcastManager delivers the EVENT_CHANGED
		// intent only to receivers registered in this process.
		if (mAppCtx != null) {
			EvtLog.d(TAG, "发送活动变化广播");
			Intent intent = new Intent("cn.evledex.calendar.EVENT_CHANGED");
			LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(mAppCtx);
			broadcastManager.sendBroadcast(intent);
		}
	}
}
