/*
 * Stores invitee rows for calendar events in the Attendees table and reads or removes them by the
 * pair of user id and event id. Table creation, querying and deletion build on the inherited base
 * DAO, and the query and the delete here filter on that same pair.
 */
package cn.evledex.calendar.database.dao;

import cn.evledex.calendar.database.model.Attendees;
import cn.evledex.library.database.manager.BaseDao;

import java.util.List;

/**
 * Attendees实体的dao层
 */
public class AttendeesDao extends BaseDao<Attendees, Long>{

    /**
     * 返回创建表的sql
     * 
     * @return
     */
    @Override
    protected String getCreateTableSql() {
        // Only the last four columns are nullable, so a row may leave out the recipient mobile,
        // email, status and name, but every other field must be set.
        String tableCreateSql = "create table if not exists " + getTableName()
                + "(id integer primary key autoincrement,"
                + "user_id text not null,"
                + "event_id integer not null,"
                + "inviter_uin text not null,"
                + "invite_auth text not null,"
                + "action_type integer not null,"
                + "rec_mysms integer not null,"
                + "rec_myemail integer not null,"
                + "rec_mobile text,"
                + "rec_email text,"
                + "status integer,"
                + "name text" + ")";
        return tableCreateSql;
    }
    

    /**
     * 返回表名
     * 
     * @return
     */
    @Override
    public String getTableName() {
        return "Attendees";
    }
    
    
    
    /**
     * 返回表中的受邀人列表
     * 
     * @param label_name    用户标识
     * @param eventId       事件id
     * @return
     */
    public List<Attendees> queryAttendeesList(String label_name, long eventId) {
        String sql = "select * from " + getTableName() + " where user_id=? and event_id=?";
        // The numeric event id is turned into a string because all bind arguments travel in one
        // String array, so an eventId of 42 binds "42".
        List<Attendees> invitees = query(sql, new String[] { label_name, String.valueOf(eventId) }, Attendees.class);
        return invitees;
    }
    
    /**
     * 从表中删除对应用户以及事件id的受邀人记录
     * 
     * @param label_name 用户标识
     * @param eventId 事件id
     * @return
     */
    public int deleteAttendeesRecord(String label_name,long eventId) {
        String whereClause = " user_id=? and event_id=?";
        // Returns the result of the database delete call for rows that match both the user and the
        // event.
        return database.delete(getTableName(), whereClause, new String[] { label_name, String.valueOf(eventId) });
    }
    
    

}
