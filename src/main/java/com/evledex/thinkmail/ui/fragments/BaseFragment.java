/*
 * Abstract Sherlock fragment base whose onCreate calls the subclass's initPresenter right after
 * super.onCreate, so the presenter exists before later lifecycle callbacks run.
 */
package com.evledex.thinkmail.ui.fragments;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * 功  能：Fragment基类
 */
public abstract class BaseFragment extends SherlockFragment {

    /**
     * 初始化presenter
     */
    protected abstract void initPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化presenter
        initPresenter();
    }

}
