/*
 * Stores LabelSquare records, each with author, name, color, count, publish date, subscription and
 * owner flags, and a calendarCID, and updates, deletes or looks them up by seqNo or by
 * calendarCID. Init, table creation and batch insert defer to the inherited base DAO, and the
 * subscription update writes raw SQL through the shared database field.
 */
package cn.evledex.calendar.database.dao;

import cn.evledex.calendar.database.model.LabelSquare;
import cn.evledex.library.database.manager.BaseDao;

import java.util.List;

/**
 * LabelSquare实体的dao层
 */
public class LabelSquareDao extends BaseDao<LabelSquare, Long>{

    /**
     * 返回创建表的sql
     * 
     * @return
     */
    @Override
    protected String getCreateTableSql() {
        String tableCreateSql = "create table if not exists " + getTableName() + 
                "(id integer primary key autoincrement," + 
                "seqNo varchar(20) not null," + 
                "author varchar(20) not null," +
                "labelName varchar(40) not null," + 
                "description text," + 
                "color varchar(16)," + 
                "calendarCount int," + 
                "publishDate varchar(10)," + 
                "isSubscripted int," + 
                "isOwner int," + 
                "calendarCID int," +  //本条记录对应的日历CID
                "path text" + 
                ")";
        return tableCreateSql;
    }

    @Override
    public synchronized boolean init(Class<LabelSquare> entityClass, String databasePath) {
        return super.init(entityClass, databasePath);
    }
 
    @Override
    public void createTable() {
        super.createTable();
    }
    
    /**
     * 批量插入LabelSquare列表
     */
    @Override
    public boolean batchInsert(List<LabelSquare> entityList) throws Exception {
        return super.batchInsert(entityList);
    }

    /**
     * 根据seqNo更新订阅状态
     *
     * @param seqNo
     * @param subscribeStatus
     */
    public void updateSubscribeStatus(String seqNo, int subscribeStatus){
        String updateSql = "update " + getTableName() + " set isSubscripted=? where seqNo=?";
        // Every row with the given seqNo gets the new flag, since seqNo is not declared unique; a
        // seqNo that matches nothing changes no rows.
        database.execSQL(updateSql, new String[]{String.valueOf(subscribeStatus), seqNo});
    }

    public int deleteByCID(int cid) {
        String where = "calendarCID=?";
        String[] args = { String.valueOf(cid) };
        // Passes the CID as a bound string argument to the inherited delete and returns what that
        // delete returns.
        return delete(where, args);
    }

    public List<LabelSquare> queryByCID(int cid) {
        // The CID is placed in the SQL as a quoted literal instead of being bound, which is why
        // query is called with null arguments.
        String sql = "SELECT * FROM " + getTableName() + " where calendarCID = '" + String.valueOf(cid) + "'";
        List<LabelSquare> labelSquares = query(sql, null, LabelSquare.class);
        return labelSquares;
    }

}
