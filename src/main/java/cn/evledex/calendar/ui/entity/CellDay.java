package cn.evledex.calendar.ui.entity;

/**
 * 日历 - 每天的一些信息. 如: 描述, 是否是节日 <br>
 * <b>函数：</b>
 * <ul>
 * <li>{@link #setFestival(boolean)}</li> <br>
 * <li>{@link #isFestival()}</li> <br>
 * <li>{@link #setDesc(String)}</li> <br>
 * <li>{@link #getDesc()}</li> <br>
 * </ul>
 */
public class CellDay {
	/** 描述 */
	private String desc = "";

	/** 是否是节日 */
	private boolean isFestival;

	public String getDesc() {
		return desc;
	}

	/**
	 * Setters return this so they chain, e.g. new CellDay().setDesc(d).setFestival(true).
	 */
	public CellDay setDesc(String desc) {
		this.desc = desc;
		return this;
	}

	public boolean isFestival() {
		return isFestival;
	}

	public CellDay setFestival(boolean isHoliday) {
		this.isFestival = isHoliday;
		return this;
	}

	@Override
	public String toString() {
		// The isHoliday label prints the isFestival field.
		return "CellDay [desc=" + desc + ", isHoliday=" + isFestival + "]";
	}

}
