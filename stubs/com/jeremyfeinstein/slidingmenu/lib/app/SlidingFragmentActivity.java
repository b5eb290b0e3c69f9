/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity (the SlidingMenu
 * library, not served by any registry; own-written). It extends ActionBarSherlock's
 * SherlockFragmentActivity, as the app's activities need: the window shows a SlidingMenu whose
 * content is what setContentView gets and whose menu is what setBehindContentView gets.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu mSlidingMenu;
    private boolean mMenuInWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    /** The content and the menu are in the window from here on. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Unlike the SlidingMenu library, which throws IllegalStateException here when
        // setContentView and setBehindContentView were not both called in onCreate, this stub puts
        // the SlidingMenu into the window whatever was set, even with no menu view.
        putMenuInWindow();
    }

    private void putMenuInWindow() {
        if (!mMenuInWindow) {
            mMenuInWindow = true;
            super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mSlidingMenu.setContent(view);
        putMenuInWindow();
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    public void setBehindContentView(View view) {
        mSlidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    public void showContent() {
        mSlidingMenu.showContent();
    }

    public void showMenu() {
        mSlidingMenu.showMenu();
    }
}
