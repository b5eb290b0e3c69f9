/*
 * Holds one shared retry-limit constant in an abstract class that cannot be instantiated directly.
 */
package cn.evledex.calendar.rrule.utils;

public abstract class RuleConst {
	
	public static final int MAX_RETRY				= 4;

}
