package cn.evledex.calendar.utils;

/**
 * 常量集合
 */
public class ConstantsPE {
	/**
	 * Year bounds of the supported range, 1901 through 2100.
	 */
	public final static int START_YEAR = 1901;
	public final static int END_YEAR = 2100;
}
