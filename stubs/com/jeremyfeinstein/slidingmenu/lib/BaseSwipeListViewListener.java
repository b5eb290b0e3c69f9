/*
 * Stand-in for the SwipeListView library's BaseSwipeListViewListener, moved by the app into
 * com.jeremyfeinstein.slidingmenu.lib (not served by any registry; own-written): a
 * SwipeListViewListener that does nothing, to override in part.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.view.View;

public class BaseSwipeListViewListener implements SwipeListViewListener {

    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onMove(int position, float x) {
    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean right) {
    }

    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onClickBackView(int position, int backViewIndex) {
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }

    /** -1 keeps the list's swipe mode for this row. */
    @Override
    public int onChangeSwipeMode(int position) {
        return SwipeListView.SWIPE_MODE_DEFAULT;
    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {
    }

    @Override
    public void onChoiceStarted() {
    }

    @Override
    public void onChoiceEnded() {
    }

    @Override
    public void onFirstListItem() {
    }

    @Override
    public void onLastListItem() {
    }

    @Override
    public void refreshFrontViewDrawable(View mFrontView, boolean isOpen) {
    }

    @Override
    public void refreshFrontHintView(View mFrontHintView, boolean isOpen) {
    }

    @Override
    public void refreshBackView(int position, View backView) {
    }
}
