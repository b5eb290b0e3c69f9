/*
 * Holds a reminder offset as a unit code and an amount string, and turns the two into display
 * text. toString picks a unit string resource by name through PackageUtil, choosing it by matching
 * beforeType against the ServerFieldUtils constants, and appends it to beforeTime. A type of -1
 * shows only the "cx_not_remind" text. The Context is kept for these resource lookups.
 */
package cn.evledex.calendar.ui.entity;

import android.content.Context;

import cn.evledex.calendar.util.ServerFieldUtils;
import cn.evledex.library.util.PackageUtil;

/**
 * 描述日程提醒间隔
 */
public class IntervalDescriptor {
	/**
	 * 提醒倒计时 0:分钟 1:小时 2:天 3:周 4:月
	 */
	protected int beforeType;
	/**
	 * 提醒时间间隔
	 */
	protected String beforeTime;
	/**
	 * 上下文
	 */
	protected Context mContext;

	/**
	 * beforeTime is stored as given; when beforeType is the minute type, toString calls equals on
	 * it, so it must not be null then.
	 */
	public IntervalDescriptor(Context context, int beforeType, String beforeTime) {
		this.beforeType = beforeType;
		this.beforeTime = beforeTime;
		this.mContext = context;
	}

	/**
	 * 得到提醒间隔类型
	 * 
	 * @return 0:分钟 1:小时 2:天 3:周 4:月
	 */
	public int getBeforeType() {
		return beforeType;
	}

	/**
	 * 设置间隔类型
	 * 
	 * @param beforeType 0:分钟 1:小时 2:天 3:周 4:月
	 */
	public void setBeforeType(int beforeType) {
		this.beforeType = beforeType;
	}

	/**
	 * 得到间隔时间
	 */
	public String getBeforeTime() {
		return beforeTime;
	}

	/**
	 * 设置间隔时间
	 */
	public void setBeforeTime(String beforeTime) {
		this.beforeTime = beforeTime;
	}

	/**
	 * 提醒间隔的显示文本, 类型为 -1 时显示不提醒
	 */
	@Override
	public String toString() {
		// This starts as the not-remind resource, so any type that no case matches ends up with
		// that text after the amount.
		int hintString = PackageUtil.getIdentifierString(mContext, "cx_not_remind");
		switch (beforeType) {
		case ServerFieldUtils.BEFORE_TYPE_MINUTE:
			hintString = PackageUtil.getIdentifierString(mContext, "cx_minutes");
			break;
		case ServerFieldUtils.BEFORE_TYPE_HOUR:
			hintString = PackageUtil.getIdentifierString(mContext, "cx_hours");
			break;
		case ServerFieldUtils.BEFORE_TYPE_DAY:
			hintString = PackageUtil.getIdentifierString(mContext, "cx_days");
			break;
		case ServerFieldUtils.BEFORE_TYPE_WEEK:
			hintString = PackageUtil.getIdentifierString(mContext, "cx_weeks");
			break;
		case ServerFieldUtils.BEFORE_TYPE_MONTH:
			hintString = PackageUtil.getIdentifierString(mContext, "cx_months");
			break;
		}
		// For example, the minute type with "15" gives "15" followed by the cx_minutes text. A
		// type of -1 ignores beforeTime and returns only the not-remind text.
		return beforeType == -1 ? mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_not_remind"))
				: (beforeType == ServerFieldUtils.BEFORE_TYPE_MINUTE) && (beforeTime.equals("0")) ? beforeTime + mContext.getString(hintString)
						: beforeTime + mContext.getString(hintString);
	}
}
