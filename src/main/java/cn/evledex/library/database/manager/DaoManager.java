package cn.evledex.library.database.manager;

import android.database.sqlite.SQLiteDatabase;

import cn.evledex.library.database.interfaces.IDaoManager;
import cn.evledex.library.util.EvtLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One SQLite database file and the DAOs working on it (one DAO instance per DAO class).
 */
public class DaoManager implements IDaoManager {

	private static final String TAG = "DaoManager";

	private final String databasePath;

	private SQLiteDatabase database;

	private final Map<Class<?>, BaseDao<?, Long>> daos = new HashMap<Class<?>, BaseDao<?, Long>>();

	public DaoManager(String databasePath) {
		this.databasePath = databasePath;
	}

	public synchronized SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		return database;
	}

	@Override
	public synchronized void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
		daos.clear();
	}

	@Override
	public synchronized DaoManager openDatabase() {
		if (database == null || !database.isOpen()) {
			File file = new File(databasePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			database = SQLiteDatabase.openOrCreateDatabase(file, null);
			EvtLog.d(TAG, "open database " + databasePath);
		}
		return this;
	}

	@Override
	public synchronized DaoManager reOpenDatabase() {
		closeDatabase();
		return openDatabase();
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <T extends BaseDao<M, Long>, M> T getDataHelper(Class<T> classT, Class<M> classM) {
		T dao = (T) daos.get(classT);
		if (dao == null || !dao.checkDbStatus()) {
			try {
				dao = classT.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("can not create dao " + classT.getName(), e);
			}
			getDatabase();
			dao.init(classM, databasePath);
			daos.put(classT, dao);
		}
		return dao;
	}
}
