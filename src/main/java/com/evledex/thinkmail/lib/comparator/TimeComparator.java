/*
 * Sorts items newest first: a larger otainTime value compares as smaller and so comes earlier.
 * Explicit comparisons instead of subtraction keep large differences from overflowing.
 */
package com.evledex.thinkmail.lib.comparator;

import java.util.Comparator;

public class TimeComparator implements Comparator<TimeComparator.Time> {

	public interface Time {
		/**
		 * 获取时间(Long)
		 * @return 对象持有的时间(Tick)
		 */
		public long otainTime();
	}

	public TimeComparator()
	{
	}

	@Override
	public int compare(Time lhs, Time rhs) {
		long lhsDate = lhs.otainTime();
		long rhsDate = rhs.otainTime();
		if (lhsDate > rhsDate) {
			return -1;
		} else if (lhsDate < rhsDate) {
			return 1;
		} else {
			return 0;
		}
	}

}
