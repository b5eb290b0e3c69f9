package cn.evledex.library.database.interfaces;

import cn.evledex.library.database.manager.BaseDao;
import cn.evledex.library.database.manager.DaoManager;

/**
 * getDataHelper only accepts BaseDao subclasses keyed by Long, typed on the model class M.
 */
public interface IDaoManager {

	/**
	 * 关闭数据库，不会再使用
	 */
	public void closeDatabase();

	/**
	 * 打开数据库连接
	 * 
	 * @return
	 */
	public DaoManager openDatabase();

	/**
	 * 重新打开数据库链接
	 * 
	 * @return
	 */
	public DaoManager reOpenDatabase();

	/**
	 * 获取Dao数据库操作辅助类
	 * 
	 * @param classT
	 * @param classM
	 * @return
	 */
	public <T extends BaseDao<M, Long>, M> T getDataHelper(Class<T> classT, Class<M> classM);

}
