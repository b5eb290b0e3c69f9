/*
 * Holds a label search reply: code, summary and a list of LabelSearchVar hits. No field has an
 * initializer, so any string or list that is never filled stays null, and toString prints it as
 * null. Unlike LabelsResponse.LabelVar, each hit has its own toString, so logging the reply shows
 * every field of every hit.
 */
package cn.evledex.calendar.net.model.response;

import cn.evledex.library.types.DroidType;

import java.util.List;

/**
 * @Title: 获取标签列表-查询）响应信息
 * @Package: cn.evledex.calendar.net.model.response
 */
public class LabelsSearchResponse implements DroidType {

	public String code;
	public String summary;
	public List<LabelSearchVar> labelSearchVars;
	
	@Override
	public String toString() {
		return "LabelsSearchResponse [code=" + code + ", summary=" + summary + ", labelSearchVars=" + labelSearchVars
				+ "]";
	}

	public static final class LabelSearchVar implements DroidType{
		
		public String seqNo;
		public String author;
		public String labelName;
		public String description;
		public String color;
		public int calendarCount;
		public String publishDate;
		public int isSubscripted; // 0、未订阅；1、已订阅
		public int isOwner; // 0、不是自己的；1、是自己的
		
		@Override
		public String toString() {
			return "LabelSearchVar [seqNo=" + seqNo + ", author=" + author + ", labelName=" + labelName
					+ ", description=" + description + ", color=" + color + ", calendarCount=" + calendarCount
					+ ", publishDate=" + publishDate + ", isSubscripted=" + isSubscripted + ", isOwner=" + isOwner
					+ "]";
		}
		
	}

}
