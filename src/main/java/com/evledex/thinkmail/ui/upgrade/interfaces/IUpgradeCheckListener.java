/*
 * Receives the upgrade check result. Each answer UpgradeManager handles leads to exactly one of
 * these calls, and onCheckFail also covers a failed package lookup.
 */
package com.evledex.thinkmail.ui.upgrade.interfaces;

/**
 * Result of an upgrade check (UpgradeManager.upgradeCheck); called on the network thread.
 */
public interface IUpgradeCheckListener {

    /**
     * upgradeLevel 2 means a forced upgrade. upgradeLevel and fileSize are 0 when the server omits
     * them or sends a value that does not parse.
     */
    void onFindNewVersion(String newVersionName, String newVersionDesc, String newVersionUrl, int upgradeLevel,
            long fileSize);

    void onUnFindNewVersion();

    void onCheckFail(String msg);
}
