/*
 * Client-facing sync service operations: trigger a sync now, and register or remove status
 * handlers by key.
 */
package cn.evledex.calendar.sync;

public interface ServiceRequest {

	public void syncNow();

	public void addSyncStatusHandler(SyncStatusHandler labelChangedHandler, String key);

	public void removeSyncStatusHandler(String key);
}
