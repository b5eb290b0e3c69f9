/*
 * Carries one label's fields as returned by the sync calls, each behind a plain getter and setter
 * with no parsing or validation.
 */
package cn.evledex.calendar.net.model.response.defaultCalendar;

import cn.evledex.library.types.DroidType;

/**
 * One calendar (label) of the sync label calls; filled by Gson in the list fetch, so the field
 * names are the JSON keys.
 */
public class CalendarFetchDetailResponse implements DroidType {

	/**
	 * Strings start empty, so a key missing from the JSON leaves "" rather than null.
	 */
	private String code = "";
	private String summary = "";
	/**
	 * labelId is numeric; a missing key leaves 0, which a caller cannot tell from a real 0.
	 */
	private int labelId;
	private String labelName = "";
	private String description = "";
	/**
	 * color is kept as sent; nothing here parses it into a color value.
	 */
	private String color = "";
	private String gid = "";
	/**
	 * Both times stay as the server's strings; no format is assumed or checked here.
	 */
	private String createTime = "";
	private String modifyTime = "";

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getLabelId() {
		return labelId;
	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

}
