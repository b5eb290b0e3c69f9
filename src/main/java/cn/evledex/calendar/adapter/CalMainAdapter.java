/*
 * Backs a FragmentPagerAdapter with a fixed list. Page n is the list's n-th fragment, and the page
 * count is the list size.
 */
package cn.evledex.calendar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the calendar home: one fragment per page, in list order.
 */
public class CalMainAdapter extends FragmentPagerAdapter {
	private final List<Fragment> mFragments;

	public CalMainAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is kept by reference, so any later change to it shows up in the pages.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
