/*
 * Stores and looks up one user's contacts in the Contacts table, on top of BaseDao's insert, query
 * and shared database handle. Each insert path here gives a contact without a gid a fresh UUID
 * before delegating, and the unique gid constraint then makes a repeated gid replace the older
 * row. Local contacts are refreshed as a whole set: batchInsertLocalContacts deletes every source
 * 0 row and inserts the new list inside one transaction. Reads go either through BaseDao.query
 * into CContacts lists or through raw cursors; getLastModifyTime and getNameFromMailAddr close
 * theirs, while getContactsFilterCursor hands its open cursor to the caller to close.
 */
package cn.evledex.calendar.database.dao;

import android.content.Context;
import android.database.Cursor;

import cn.evledex.calendar.database.model.CContacts;
import cn.evledex.library.database.manager.BaseDao;
import cn.evledex.library.util.StringUtil;

import java.util.List;

/**
 * 联系人数据操作类
 */
public class ContactsDao extends BaseDao<CContacts, Long> {

    static final String TAG = "ContactsDao";

    public static final String TABLE_NAME = "Contacts";

    /**
     * UNIQUE(gid) ON CONFLICT REPLACE: inserting a gid that already exists deletes the old row and
     * inserts the new one under a new id.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL, gid TEXT NOT NULL, "
            + "source INTEGER NOT NULL DEFAULT 0, name TEXT NOT NULL, mail_addr TEXT NOT NULL, "
            + "modify_time LONG, sort_key TEXT,  UNIQUE(gid) ON CONFLICT REPLACE )";

    /**
     * "$" is replaced with the filter text, e.g. "li" gives "%li%", a substring match.
     */
    private static String SQL_LIKE_CONSTRAINT = "%$%";

    @Override
    protected String getCreateTableSql() {
        return CREATE_TABLE_SQL;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * 根据gid联系人唯一
     *
     * @param contact
     * @return
     */
    @Override
    public long insert(CContacts contact) throws Exception {
        // gid is NOT NULL and unique, so a null or empty one is filled with a UUID; an existing
        // gid is kept, which means re-inserting it replaces the stored row rather than adding a
        // second one.
        if (StringUtil.isNullOrEmpty(contact.getGid())) {
            contact.setGid(StringUtil.getUUID());
        }
        return super.insert(contact);
    }

    /**
     * 批量插入Contacts实体
     *
     * @param list
     * @return
     */
    @Override
    public boolean batchInsert(List<CContacts> list) throws Exception {
        // Gids are filled in for the whole list first, so super.batchInsert only ever sees rows
        // with a gid.
        for (CContacts contact : list) {
            if (StringUtil.isNullOrEmpty(contact.getGid())) {
                contact.setGid(StringUtil.getUUID());
            }
        }
        return super.batchInsert(list);
    }

    /**
     * 批量插入[本地]联系人
     *
     * @param list
     * @return
     */
    public boolean batchInsertLocalContacts(List<CContacts> list) {
        boolean ret = false;
        // When checkDbStatus fails, nothing is deleted or inserted and false is returned.
        if(!checkDbStatus()) {
            return ret;
        }
        try {
            database.beginTransaction();
            // The delete runs inside the transaction, so if any insert throws, endTransaction is
            // reached without success and the delete is rolled back, leaving the previous local
            // contacts in place.
            deleteContactsBySource(CContacts.SOURCE_LOCAL);
            for(CContacts contacts : list) {
                insert(contacts);
            }
            database.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return ret;
    }

    /**
     * 批量插入[邮箱]联系人
     *
     * @param list
     * @return
     */
    public boolean batchInsertRemoteContacts(List<CContacts> list) {
        boolean ret = false;
        try {
            // Any exception from batchInsert is printed and reported only as a false result.
            ret = batchInsert(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 根据Gid批量删除联系人实体
     *
     * @param gidList
     * @return
     */
    public boolean batchDeleteContactsByGid(List<String> gidList) {
        boolean ret = false;
        if(!checkDbStatus()) {
            return ret;
        }
        try {
            database.beginTransaction();
            // A gid with no matching row deletes nothing and does not stop the loop; only an
            // exception rolls the whole batch back.
            for(String gid : gidList) {
                deleteContactsByGid(gid);
            }
            database.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return ret;
    }

    /**
     * 根据联系人来源删除<br/>
     * 0: 本地联系人<br/>
     * 1: 邮箱联系人<br/>
     */
    public int deleteContactsBySource(int source) {
        String whereClause = " source = ?";
        return database.delete(getTableName(), whereClause, new String[] { String.valueOf(source) });
    }

    /**
     * 根据Gid删除联系人
     *
     * @return
     */
    public int deleteContactsByGid(String gid) {
        String whereClause = " gid = ?";
        return database.delete(getTableName(), whereClause, new String[] { gid });
    }

    /**
     * 按姓名、邮箱地址或排序键模糊匹配联系人，结果按姓名和邮箱地址去重
     *
     * @param context
     * @return
     */
    public Cursor getContactsFilterCursor(Context context, String userId, String filter) {
        // String.replace takes literal text here, not a regex, so "$" in the pattern is not
        // special. A null filter throws.
        filter = SQL_LIKE_CONSTRAINT.replace("$", filter);
        // The inner query sorts rows by source descending, so mail contacts (1) come before local
        // ones (0), and the outer GROUP BY gives one row per name and address pair; id is renamed
        // _id, the column name Android cursor adapters look for.
        String sqlRaw = "SELECT name, mail_addr, id AS _id FROM "
                + "(SELECT name, mail_addr, id FROM Contacts WHERE user_id = ? AND (name LIKE ? OR mail_addr LIKE ? OR sort_key LIKE ?) ORDER BY source DESC) "
                + "ContactsTemp GROUP BY name, mail_addr";
        // The cursor is returned open and must be closed by the caller.
        Cursor cur = database.rawQuery(sqlRaw, new String[] { userId, filter, filter, filter });
        return cur;
    }

    /**
     * 获取Contacts联系人表中最新一条数据的更新时间（MAX）
     *
     * @param context
     * @return
     */
    public long getLastModifyTime(Context context, String userId) {
        Cursor cur = null;
        // Stays 0 when the cursor has no row; MAX over a user with no contacts gives SQL NULL,
        // which getLong reads as 0.
        long lastModifyTime = 0;
        try {
            String sqlRaw = "SELECT MAX(modify_time) FROM Contacts WHERE user_id = ?";
            cur = database.rawQuery(sqlRaw, new String[] { userId });
            if (cur != null && cur.moveToNext()) {
                lastModifyTime = cur.getLong(0);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return lastModifyTime;
    }

    /**
     * 得到本地联系人
     *
     * @param userId
     * @return
     */
    public List<CContacts> getLocalContactsList(String userId) {
        // GROUP BY drops repeated name and address pairs; sort_key orders the result.
        String sql = "SELECT * FROM Contacts WHERE user_id = ? AND source = ? GROUP BY name, mail_addr ORDER BY sort_key";
        // Source 0 is local contacts, matching the values listed on deleteContactsBySource;
        // getMailContactsList uses 1 in the same query.
        List<CContacts> list = query(sql, new String[] { userId, String.valueOf(0) }, CContacts.class);
        return list;
    }

    /**
     * 得到[邮箱]联系人
     *
     * @param userId
     * @return
     */
    public List<CContacts> getMailContactsList(String userId) {
        String sql = "SELECT * FROM Contacts WHERE user_id = ? AND source = ? GROUP BY name, mail_addr ORDER BY sort_key";
        List<CContacts> list = query(sql, new String[] { userId, String.valueOf(1) }, CContacts.class);
        return list;
    }

    /**
     * 根据邮箱地址获取联系人姓名
     *
     * @param userId
     * @param mailAddr
     * @return
     */
    public String getNameFromMailAddr(String userId, String mailAddr) {
        // Blank input or no match returns an empty string, never null, so callers can use the
        // result directly.
        String name = "";
        if(StringUtil.isNullOrEmpty(userId) || StringUtil.isNullOrEmpty(mailAddr)) {
            return name;
        }
        String sqlRaw = "SELECT name FROM Contacts WHERE user_id = ? AND mail_addr = ? LIMIT(1)";
        Cursor cur = database.rawQuery(sqlRaw, new String[] { userId, mailAddr });
        try {
            if(cur != null && cur.moveToNext()) {
                name = cur.getString(0);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return name;
    }
}
