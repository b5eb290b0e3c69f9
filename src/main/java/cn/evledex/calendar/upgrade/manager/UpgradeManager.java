package cn.evledex.calendar.upgrade.manager;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.evledex.calendar.upgrade.interfaces.IUpgradeManager;
import cn.evledex.calendar.upgrade.script.DbUpgradeScriptUtil;
import cn.evledex.library.base.SingletonFactory;
import cn.evledex.library.data.ConstantSet;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.FileUtil;
import cn.evledex.library.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Brings the SQLite database file up to DB_VERSION. A missing file is created through the database
 * manager and given the current version number without running any scripts. An existing file with
 * another version is first copied to a backup, and then each step script runs in order from the
 * stored version. On success the new version is written and the backup deleted. If any statement
 * fails, the file is restored from the backup and the database reopened. All backup helpers use
 * the path with "_bak" appended.
 */
public class UpgradeManager implements IUpgradeManager {
    private static final String TAG = "UpgradeManager";
    /**
     * The step chain ends at this version; raising it needs another step block in initUpgradeData.
     */
    public static final int DB_VERSION = 6;

    @Override
    public void initUpgradeData(Context context) {
        EvtLog.w(TAG, "upgrade database.");
        boolean dbUpgradeSuc = true;
        int newVersion = DB_VERSION;
        String filePath = ConstantSet.DATABASE_PATH;
        if (StringUtil.isNullOrEmpty(filePath)) {
            return;
        }
        File dbFile = new File(filePath);
        if (!dbFile.exists()) {
            // 如果数据库文件不存在，则表示是新安装应用，直接创建一个新版本的数据文件
            SQLiteDatabase database = SingletonFactory.getDatabaseManagerInstance(filePath).getDatabase();
            database.setVersion(newVersion);
            return;
        }

        SQLiteDatabase database = SingletonFactory.getDatabaseManagerInstance(filePath).getDatabase();
        int currTableVersion = database.getVersion();
        if (currTableVersion != newVersion) {
            // 注：删除旧备份文件。
            deleteBackupDb(filePath);

            // If the copy fails there is nothing to roll back to, so the method returns with the
            // version unchanged, and the next call tries again.
            boolean backupResult = backupDb(filePath);
            if (!backupResult) {
                return;
            }

            // The step blocks are sequential ifs, not else-ifs, so each success bumps
            // currTableVersion and lets the next block run. For example, stored version 3 runs the
            // version 4, 5 and 6 scripts in turn. After a failure, dbUpgradeSuc stays false and
            // the counter stops, so later blocks are skipped.
            if (currTableVersion == 1) {
                dbUpgradeSuc &= upgradeExcute(database, DbUpgradeScriptUtil.getUpgradeToVersion2Script());
                if (dbUpgradeSuc) {
                    currTableVersion++;
                }
            }

            if (currTableVersion == 2) {
                dbUpgradeSuc &= upgradeExcute(database, DbUpgradeScriptUtil.getUpgradeToVersion3Script());
                if (dbUpgradeSuc) {
                    currTableVersion++;
                }
            }

            if (currTableVersion == 3) {
                dbUpgradeSuc &= upgradeExcute(database, DbUpgradeScriptUtil.getUpgradeToVersion4Script());
                if (dbUpgradeSuc) {
                    currTableVersion++;
                }
            }

            if (currTableVersion == 4) {
                dbUpgradeSuc &= upgradeExcute(database, DbUpgradeScriptUtil.getUpgradeToVersion5Script());
                if (dbUpgradeSuc) {
                    currTableVersion++;
                }
            }

            // Last step; the counter is not advanced because the final write uses newVersion
            // directly.
            if (currTableVersion == 5) {
                dbUpgradeSuc &= upgradeExcute(database, DbUpgradeScriptUtil.getUpgradeToVersion6Script());
            }

            // Steps run statement by statement without a transaction here, so a failure can leave
            // earlier steps applied; the branch below copies the backed-up file back.
            if (dbUpgradeSuc) {
                database.setVersion(newVersion);

                // 注：升级成功，删除备份文件。
                deleteBackupDb(filePath);
            }
            else {
                // 注：还原备份文件，以备下次再升级。
                SingletonFactory.getDatabaseManagerInstance(filePath).closeDatabase();
                resumeDb(filePath);
                SingletonFactory.getDatabaseManagerInstance(filePath).openDatabase();
            }
        }
    }

    /**
     * Copies the database file to its path with "_bak" appended; returns false if the copy throws
     * IOException.
     */
    private boolean backupDb(String dbFilePath) {
        File srcFile = new File(dbFilePath);
        File backupFile = new File(dbFilePath + "_bak");
        try {
            FileUtil.copyFile(srcFile, backupFile);
        }
        catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Reverse of backupDb: copies the "_bak" file back over the database path.
     */
    private boolean resumeDb(String dbFilePath) {
        File backupFile = new File(dbFilePath + "_bak");
        File srcFile = new File(dbFilePath);

        try {
            FileUtil.copyFile(backupFile, srcFile);
        }
        catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns false both when no backup exists and when deletion fails.
     */
    private boolean deleteBackupDb(String dbFilePath) {
        File backupFile = new File(dbFilePath + "_bak");
        if (backupFile.exists()) {
            return backupFile.delete();
        }

        return false;
    }

    /**
     * Runs the statements in order and stops at the first SQLException, returning false;
     * statements already run stay applied, and a null list counts as success.
     */
    private boolean upgradeExcute(SQLiteDatabase database, List<String> upgradeSqls) {
        if (upgradeSqls != null) {
            for (String upgradeSql : upgradeSqls) {
                try {
                    database.execSQL(upgradeSql);
                }
                catch (SQLException e) {
                    return false;
                }
            }
        }
        return true;
    }

}
