/*
 * Gives side-menu list fragments a shared layout. ListFragment needs that inflated layout to
 * contain a ListView with android.R.id.list, which subclasses fill through the usual
 * setListAdapter calls.
 */
package com.evledex.thinkmail.ui.slide;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evledex.thinkmail.R;

/**
 * 侧滑菜单中的列表页基类: 账号列表 (android.R.id.list) 加底部的添加账号/设置按钮
 */
public abstract class SampleListFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.slide_menu_list, container, false);
	}
}
