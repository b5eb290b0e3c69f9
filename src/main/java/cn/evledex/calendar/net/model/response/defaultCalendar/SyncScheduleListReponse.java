/*
 * Holds one page of a schedule sync reply: the server time, counts of added, updated and deleted
 * items, a paging flag, and two lists of snapshot entries, one for updates and one for deletes.
 * Each snapshot carries only a gid and an updateTime; both stay null until filled, unlike the
 * outer strings, which start empty.
 */
package cn.evledex.calendar.net.model.response.defaultCalendar;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * @Description:日程同步
 */
public class SyncScheduleListReponse implements DroidType {

	public String code = "";
	public String summary = "";
	public String serverTime ="";
	/**
	 * These counts are separate fields, and nothing here checks them against the list sizes.
	 */
	public int addSumCount;
	public int updateSumCount;
	public int delSumCount;
	public int isHasNextPage;
	public List< SyncScheduleSnapshootResponse> syncScheduleSnapshootResponsesUpdate;
	public List< SyncScheduleSnapshootResponse> syncScheduleSnapshootResponsesDelete;
	
	
	@Override
	public String toString() {
		return "SyncScheduleListReponse [code=" + code + ", summary=" + summary
				+ ", serverTime=" + serverTime + ", addSumCount=" + addSumCount
				+ ", updateSumCount=" + updateSumCount + ", delSumCount="
				+ delSumCount + ", isHasNextPage=" + isHasNextPage
				+ ", syncScheduleSnapshootResponsesUpdate="
				+ syncScheduleSnapshootResponsesUpdate
				+ ", syncScheduleSnapshootResponsesDelete="
				+ syncScheduleSnapshootResponsesDelete + "]";
	}

	
	
	public static final class SyncScheduleSnapshootResponse implements DroidType{
	
		public String gid;
		public String updateTime;
		
		
		@Override
		public String toString() {
			return "SyncScheduleSnapshootResponse [gid=" + gid
					+ ", updateTime=" + updateTime + "]";
		}
		
		
	}
	

}
