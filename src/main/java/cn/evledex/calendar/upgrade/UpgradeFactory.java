package cn.evledex.calendar.upgrade;

import cn.evledex.calendar.upgrade.interfaces.IUpgradeManager;
import cn.evledex.calendar.upgrade.manager.UpgradeManager;
import cn.evledex.library.base.SingletonFactory;

/**
 * Hands out the upgrade manager typed as IUpgradeManager, obtained from SingletonFactory with the
 * UpgradeManager class, so callers depend only on the interface.
 */
public class UpgradeFactory {
    public static IUpgradeManager getUpgradeManager() {
        return SingletonFactory.getInstance(UpgradeManager.class);
    }
}
