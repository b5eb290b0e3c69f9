/*
 * Holds a user's calendars in the Label table, with queries by user id narrowed further by label
 * type, seq_no, cal_type, share_type and label_type. Batch inserts go through the inherited base
 * DAO and are followed by a local broadcast so that listening screens can reload. The two deletes
 * here send no broadcast. Every query binds its values as strings and returns the list that the
 * inherited query gives.
 */
package cn.evledex.calendar.database.dao;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.evledex.calendar.database.model.Label;
import cn.evledex.library.app.BaseApplication;
import cn.evledex.library.database.manager.BaseDao;
import cn.evledex.library.util.EvtLog;

import java.util.List;

/**
 * Label实体的dao层
 */
public class LabelDao extends BaseDao<Label, Long>{

    /**
     * 返回创建表的sql
     * 
     * @return
     */
    @Override
    protected String getCreateTableSql() {
        // Beyond the id, user_id, seq_no, label_name and color are the only not-null columns, so
        // an inserted Label must have them set.
        String tableCreateSql = "create table if not exists " + getTableName() + "(id integer primary key autoincrement,"
                + "user_id text not null,"
                + "seq_no text not null,"
                + "label_name text not null,"
                + "description text,"
                + "color text not null,"
                + "label_type integer,"
                + "is_share integer,"
                + "share_type integer,"
                + "create_time long,"
                + "modify_time long,"
                + "cal_type integer,"
                + "is_public integer,"
                + "calendarCount integer,"
                + "subscribedTime long,"
                + "author text,"
                + "gid text" + ")";
        return tableCreateSql;
    }

    /**
     * 返回表名
     * 
     * @return
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * getTableName returns this constant, and because it is public static it can be read without a
     * DAO instance.
     */
    public static final String TABLE_NAME = "Label";
    
    static final String TAG = "LabelDao";

    /**
     * 批量插入Label列表
     */
    @Override
    public boolean batchInsert(List<Label> entityList) throws Exception {
        // The broadcast goes out after the inherited insert returns, whatever its result; if that
        // insert throws, the exception propagates and no broadcast is sent.
        boolean ret = super.batchInsert(entityList);
        sendLabelChanged();
        return ret;
    }

    /**
     * 返回表中的日历列表
     * 
     * @param label_name    用户标识
     * @return
     */
    public List<Label> queryLabelList(String label_name) {
        String sql = "SELECT * FROM " + getTableName() + " where user_id = ?";
        List<Label> labelList = query(sql, new String[] { label_name }, Label.class);
        return labelList;
    }
    
    /**
     * 返回表中指定类型的日历列表
     * 
     * @param label_name    用户标识
     * @param lableType     日历类型
     * @return
     */
    public List<Label> queryLabelListByLabelType(String label_name,int lableType) {
        String sql = "SELECT * FROM " + getTableName() + " where user_id = ?"
        		+ " and label_type = ?";
        List<Label> labelList = query(sql, new String[] { label_name, String.valueOf(lableType) }, Label.class);
        return labelList;
    }
    
    /**
     * 从表中删除该用户的所有记录
     * @return
     */
    public int deleteLabelRecord(String label_name) {
        String whereClause = " user_id=?";
        return database.delete(getTableName(), whereClause, new String[] { label_name });
    }

    /**
     * 通过日历唯一标识来得到日历
     * @param seqno
     * @return
     */
    public List<Label> queryLabelListBySeqNo(String label_name, String seqno) {
        String sql = "SELECT * FROM " + getTableName() + " where user_id = ? and seq_no = ?";
        List<Label> labelList = query(sql,new String[] { label_name, seqno }, Label.class);
        return labelList;
    }

    /**
     * 返回所有可编辑的日历列表
     *
     * @param label_name    用户标识
     * @return
     */
    public List<Label> queryEditableLabelList(String label_name) {
        // Keeps rows with cal_type up to 6 and share_type other than 2; for example, cal_type 6
        // with share_type 1 is returned, while cal_type 7 or share_type 2 is not.
        String sql = "SELECT * FROM " + getTableName() + " where user_id =? and cal_type <=? and share_type !=?";
        List<Label> labelList = query(sql, new String[]{label_name,  String.valueOf(6), String .valueOf(2)}, Label.class);
        return labelList;
    }

    /**
     * 返回表中所有日历列表
     *
     * @param label_name    用户标识
     * @return
     */
    public List<Label> queryAllLabelList(String label_name) {
        String sql = "SELECT * FROM " + getTableName() + " where user_id =? and cal_type <=?";
        // Uses the same cal_type ceiling of 6 as the editable list but does not check share_type,
        // so this list can include rows that the editable query drops.
        List<Label> labelList = query(sql, new String[]{label_name,String.valueOf(6)}, Label.class);
        return labelList;
    }

    /**
     * 返回表中所有日历列表，按cal_type降序
     *
     * @param label_name   用户标识
     * @return
     */
    public List<Label> queryAllLabelListOrderByCalType(String label_name) {
        // Adds two exclusions to the cal_type limit, seq_no equal to 10 and label_type 1, and puts
        // the highest cal_type first; rows with equal cal_type have no set order among themselves.
        String sql = "SELECT * FROM " + getTableName() + " WHERE user_id =? and cal_type <=? and " +
                "seq_no !=? and label_type != 1 ORDER BY cal_type DESC";
        List<Label> labelList = query(sql, new String[]{label_name, String.valueOf(6), String.valueOf(10)}, Label.class);
        return labelList;
    }
    
    /**
     * 根据id删除记录
     * @return
     */
    public int deleteLabelRecordById(String id) {
        String whereClause = " id=?";
        // Deletes by primary key, so at most one row is removed per call.
        return database.delete(getTableName(), whereClause, new String[] {String.valueOf(id)});
    }

    private void sendLabelChanged() {
        // When the application context is not yet set, the method returns quietly and no broadcast
        // is sent.
        Context context = BaseApplication.CONTEXT;
        if(context == null) {
            return;
        }
        // 监测到有日历变化，发送广播，通知日历日程界面更新
        EvtLog.d(TAG, "发送日历变化广播");
        // Receivers must register for this exact action string with the same
        // LocalBroadcastManager, because local broadcasts stay inside the app process.
        Intent intent = new Intent("cn.evledex.calendar.LABEL_CHANGED");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

}
