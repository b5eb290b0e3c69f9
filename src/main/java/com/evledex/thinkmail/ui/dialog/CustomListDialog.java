/*
 * Shows a titled list of strings for the caller to pick from. The layout, title, adapter and the
 * caller's item listener are all set in the constructor, so the views exist as soon as the dialog
 * is created and onCreate adds nothing.
 */
package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;

/**
 * 普通列表选择对话框
 */
public class CustomListDialog extends Dialog {
	
	private ListView  mList;
	private TextView  mTitle;
	
	public CustomListDialog(Context context, String ary[], String title, AdapterView.OnItemClickListener listener) {
        super(context, R.style.custom_list_dialog);
        setContentView(R.layout.custom_list_dialog);
        // Minimum width is in pixels, so the dialog is at least 400 px wide whatever the screen
        // density.
        findViewById(R.id.dialog).setMinimumWidth(400);
        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(title);
        mList = (ListView)findViewById(R.id.listview);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.list_text_item, ary);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(listener);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
