/*
 * Static caches guarded by the class lock: one instance per class, built through its no-argument
 * constructor even when that is private, and one opened DaoManager per database path. releaseCache
 * closes every database and empties both maps, so later calls create fresh objects.
 */
package cn.evledex.library.base;

import cn.evledex.library.database.manager.DaoManager;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one instance per class, and one DaoManager per database file.
 */
public class SingletonFactory {

	private static final Map<Class<?>, Object> INSTANCES = new HashMap<Class<?>, Object>();

	private static final Map<String, DaoManager> DATABASES = new HashMap<String, DaoManager>();

	@SuppressWarnings("unchecked")
	public static synchronized <T> T getInstance(Class<T> clazz) {
		Object obj = INSTANCES.get(clazz);
		if (obj == null) {
			try {
				// setAccessible allows private constructors; a class with no no-argument
				// constructor ends in the RuntimeException below.
				Constructor<T> c = clazz.getDeclaredConstructor();
				c.setAccessible(true);
				obj = c.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("can not create " + clazz.getName(), e);
			}
			INSTANCES.put(clazz, obj);
		}
		return (T) obj;
	}

	/**
	 * The DaoManager of that database file, opened on first use.
	 */
	public static synchronized DaoManager getDatabaseManagerInstance(String databasePath) {
		DaoManager manager = DATABASES.get(databasePath);
		if (manager == null) {
			manager = new DaoManager(databasePath);
			// The manager is opened before it is cached. If openDatabase throws, nothing is cached
			// and the next call tries again.
			manager.openDatabase();
			DATABASES.put(databasePath, manager);
		}
		return manager;
	}

	/**
	 * Closes every database and drops all cached instances.
	 */
	public static synchronized void releaseCache() {
		for (DaoManager manager : DATABASES.values()) {
			manager.closeDatabase();
		}
		DATABASES.clear();
		INSTANCES.clear();
	}
}
