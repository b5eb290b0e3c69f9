/*
 * Hands out database managers from SingletonFactory, either for a given path or for the configured
 * default path.
 */
package cn.evledex.library.database;

import cn.evledex.library.base.SingletonFactory;
import cn.evledex.library.data.ConstantSet;
import cn.evledex.library.database.interfaces.IDaoManager;

public class DaoManagerFactory {

	/**
	 * 获取数据库管理类实例
	 * 
	 * @return
	 */
	public static IDaoManager getDaoManager() {
		// DATABASE_PATH is mutable and read on each call, so set it before calling this.
		return SingletonFactory
				.getDatabaseManagerInstance(ConstantSet.DATABASE_PATH);
	}

	/**
	 * The database manager of the given database file.
	 */
	public static IDaoManager getDaoManager(String databasePath) {
		return SingletonFactory.getDatabaseManagerInstance(databasePath);
	}

}
