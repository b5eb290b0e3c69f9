/*
 * Keeps alert rows tied to calendar events in the Alerts table and offers lookups by alert id, by
 * event id or by caller-supplied SQL, plus deletes by event id and by event gid. Updates match on
 * event_id rather than on the row id. The batch delete by gid reads the VEvent table through a
 * subquery, so that table must exist in the same database.
 */
package cn.evledex.calendar.database.dao;

import cn.evledex.calendar.database.model.CAlert;
import cn.evledex.library.database.manager.BaseDao;
import cn.evledex.library.util.EvtLog;

import java.util.List;

public class CAlertDao extends BaseDao<CAlert, Long> {

    final private static String TAG = "CAlertDao";

    public static final String TABLE_NAME = "Alerts";

    public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME + "( "
            + "id integer primary key autoincrement, event_id long, begin long, end long, alarmTime long, "
            + "creationTime long, receivedTime long, notifyTime long, state integer, "
            + "minutes integer )";

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE_SQL;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    
    @Override
	public int update(CAlert entity, CAlert where) throws Exception {
		String whereClause = " event_id=?";
		return update(entity, whereClause, new String[]{String.valueOf(entity.getEventId())});
	}

    /**
     * 删除
     *
     * @param whereCase
     * @param whereArgs
     * @return
     */
    public int deleteCAlert(String whereCase, String[] whereArgs) {
        return database.delete(getTableName(), whereCase, whereArgs);
    }

    /**
     * sql is the whole SQL statement, so it must be a complete
     * SELECT on this table.
     */
    public List<CAlert> queryBySql(String sql, String[] selectionArgs) {
        return query(sql, selectionArgs, CAlert.class);
    }

    public CAlert queryCAlertById(long alertId) {
        String sql = "SELECT * FROM " + getTableName() + " where id = ?";
        List<CAlert> events = query(sql, new String[] { String.valueOf(alertId) }, CAlert.class);
        // Returns the first row for the id, or null when the query gives null or an empty list; id
        // is the primary key, so at most one row can match.
        return (events != null && events.size() > 0) ? events.get(0) : null;
    }

    public List<CAlert> queryCAlertByEventId(long eventId) {
        String sql = "SELECT * FROM " + getTableName() + " where event_id = ?";
        List<CAlert> events = query(sql, new String[] { String.valueOf(eventId) }, CAlert.class);
        return events;
    }

    /**
     * 通过事件id去删除特定提醒
     *
     * @param eventId
     */
    public void deleteAlertsFromDb(long eventId) {
        try {
            // Errors from the inherited delete are logged as warnings and not rethrown, so the
            // method returns normally either way.
            delete("event_id=?", new String[]{String.valueOf(eventId)});
        } catch (Exception e) {
            EvtLog.w(TAG, e);
        }
    }

    /**
     * 批量删除
     * <br/><b>gids</b>事件gid的集合
     */
    public boolean batchDeleteByGids(List<String> gids) {
        boolean ret = false;
        // When the database check fails, false is returned before any transaction is opened.
        if(!checkDbStatus()) {
            return ret;
        }
        try {
            database.beginTransaction();
            for (String gid : gids) {
                // Each gid removes the alerts of every event whose VEvent row carries that gid,
                // and all of these deletes share one transaction.
                database.delete(getTableName(), " event_id in ( select id from VEvent where gid = ? )", new String[]{gid});
            }
            database.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
        } finally {
            // Ending the transaction in finally closes it even after an exception, in which case
            // ret stays false.
            database.endTransaction();
        }
        return ret;
    }

}
