package cn.evledex.library.database.interfaces;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Generic DAO contract. T is the mapped model type and ID the key type, which must be
 * Serializable. Model arguments also act as query conditions, as in update(model, whereT) and
 * queryCount(conditions).
 */
public interface IBaseDao<T, ID extends Serializable> {

	/***
	 * 单个对象插入
	 * 
	 * @param model
	 * @return
	 * @throws Exception
	 */
	public long insert(T model) throws Exception;

	/**
	 * 单个对象更新
	 * 
	 * @param model
	 * @param whereT
	 * @return
	 * @throws Exception
	 */
	public int update(T model, T whereT) throws Exception;

	/**
	 * 单个对象删除
	 * 
	 * @param model
	 * @return
	 * @throws Exception
	 */
	public int delete(T model) throws Exception;

	/**
	 * 批量插入
	 * 
	 * @param list
	 * @return
	 * @throws Exception
	 */
	public boolean batchInsert(List<T> list) throws Exception;

	/**
	 * 批量删除
	 * 
	 * @param list
	 * @return
	 * @throws Exception
	 */
	public boolean batchDelete(List<T> list) throws Exception;

	/**
	 * 查询
	 * 
	 * @param where
	 * @param orderBy
	 * @param startIndex
	 * @param limit
	 * @return
	 */
	public List<T> query(T where, Class<T> classT, String orderBy,
			Integer startIndex, Integer limit);

	/**
	 * 查询
	 * 
	 * @param sql
	 *            查询语句
	 * 
	 * @param selectionArgs
	 *            查询条件
	 * 
	 */
	public List<T> query(String sql, String[] selectionArgs, Class<T> classT);

	/**
	 * Returns each row as a map keyed by string instead of a model, so it needs no class argument.
	 */
	public List<Map<String, Object>> query(String sql, String[] selectionArgs);

	/**
	 * 查找表中当前最大的id值
	 * 
	 * @return
	 */
	public long getMaxId();
	
	/**
	 * 查询满足条件的记录的数量
	 * 
	 * @param conditions
	 * @return
	 */
	public long queryCount(T conditions);
	
	/**
	 * 查询满足条件的记录的数量
	 * 
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public long queryCount(String selection, String[] selectionArgs);
	
	/**
	 * 更新
	 * 
	 * @param values
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public int update(T values, String selection, String[] selectionArgs);

}
