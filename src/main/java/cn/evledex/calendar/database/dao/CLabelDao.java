/*
 * Manages rows of the Clabel table, keyed for updates by seq_no, and lists all of them without a
 * filter. Most overrides pass straight through to the inherited base DAO, and deleteAll hands the
 * inherited delete a null clause and null arguments.
 */
package cn.evledex.calendar.database.dao;

import cn.evledex.calendar.database.model.CLabel;
import cn.evledex.library.database.manager.BaseDao;

import java.util.List;

/**
 * CLabel实体的dao层
 */
public class CLabelDao extends BaseDao<CLabel, Long>{

    /**
     * 返回创建表的sql
     * 
     * @return
     */
    @Override
    protected String getCreateTableSql() {
        // Every column except path is declared not null, so an insert must supply seq_no,
        // type_name, description and orders.
        String tableCreateSql = "create table if not exists " + getTableName() + "(id integer primary key autoincrement,"
                + "seq_no integer not null,"
                + "type_name text not null,"
                + "description text not null,"
                + "orders integer not null,"
                + "path text" + ")";
        return tableCreateSql;
    }

    /**
     * 返回表名
     * 
     * @return
     */
    @Override
    public String getTableName() {
        return "Clabel";
    }
 
    @Override
    public void createTable() {
        super.createTable();
    }

	public int deleteAll(){
		return super.delete(null, null);
	}
    
    @Override
    public long insert(CLabel entity) throws Exception {
        return super.insert(entity);
    }
    
    @Override
    public int update(CLabel entity, CLabel where) throws Exception {
		String whereClause = " seq_no=?";
		// Rows are matched by the entity's own seq_no, so the entity must carry the seq_no of the
		// row to overwrite.
		return update(entity, whereClause, new String[]{String.valueOf(entity.getSeq_no())});
	}

    @Override
    public int update(CLabel entity, String whereClause, String[] whereArgs) {
        return super.update(entity, whereClause, whereArgs);
    }
    
    @Override
    public List<CLabel> query(String sql, String[] selectionArgs, Class<CLabel> entityClass) {
        return super.query(sql, selectionArgs, entityClass);
    }
    
    /**
     * 校园日历列表
     * @return
     */
    public List<CLabel> queryCLabelList(){
        String sql = "SELECT * FROM " + getTableName();
        // Null selection arguments fit here because the statement has no placeholders.
        List<CLabel> clabel = query(sql, null, CLabel.class);
        return clabel;
    }

}
