/*
 * Holds a label list reply: code and summary strings plus a list of LabelVar entries, each a flat
 * set of public fields that start as empty strings or 0. The response's toString prints that list,
 * and LabelVar has no toString of its own, so each entry appears as a class name and hash.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * @Title: 获取标签列表响应信息
 */
public class LabelsResponse implements DroidType {

	public String code = "";
	public String summary = "";
	public List<LabelVar> labels;

	@Override
	public String toString() {
		return "LabelsResponse[code=" + code + ",summary=" + summary + ",labels=" + labels + "]";
	}
	
	public static class LabelVar implements DroidType{
		public String seqNo = "";
		public String labelName = "";
		public String description = "";
		public String color = "";
		public int isPublic;
		public String createTime = "";
		public String modifyTime = "";
		public int calendarCount;
		public String author; // 作者
		public int isShare; // 0、不共享；1、共享
		public int shareType; // 1、全局共享；2、内部共享
		public String subscribedTime = "";
		public int labelType; // 日历分组，1，我的日历，2、收藏分组，3日程分享分组，4公共分组
		/**
		 * Starts at -1, unlike the other int fields here, which start at 0.
		 */
		public int groupId = -1;
		public int calendarType;
	}

}
