package cn.evledex.calendar.upgrade.interfaces;

import android.content.Context;

/**
 * Declares one entry point that runs the data upgrade for a given Context.
 */
public interface IUpgradeManager {
    public void initUpgradeData(Context context);
}
