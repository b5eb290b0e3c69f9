/*
 * Callbacks that a swipeable list reports to its owner: rows opening and closing to either side,
 * movement, clicks on front and back views, dismissals, and multi-choice changes. It also covers
 * reaching the first or last item, a per-row swipe mode query, and requests to refresh a row's
 * front, hint and back views for its open state.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.view.View;

public interface SwipeListViewListener {

	public void onOpened(int position, boolean toRight);
	
	public void onClosed(int position, boolean fromRight);
	
	public void onListChanged();
	
	public void onMove(int position, float x);
	
	public void onStartOpen(int position, int action, boolean right);
	
	public void onStartClose(int position, boolean right);
	
	public void onClickFrontView(int position);
	
	public void onClickBackView(int position, int backViewIndex);
	
	public void onDismiss(int[] reverseSortedPositions);
	
	public int onChangeSwipeMode(int position);
	
	public void onChoiceChanged(int position, boolean selected);
	
	public void onChoiceStarted();
	
	public void onChoiceEnded();
	
	public void onFirstListItem();
	
	public void onLastListItem();
	
	public void refreshFrontViewDrawable(View mFrontView, boolean isOpen);
	
	public void refreshFrontHintView(View mFrontHintView, boolean isOpen);
	
    public void refreshBackView(int position, View backView);

}
