/*
 * Adapter over the child organizations of one parent, loaded from AddressManager for the account
 * in mHostMail. It starts empty, and refresh replaces the whole list and notifies the view. Each
 * row shows the organization name in the platform's one-line list item.
 */
package com.evledex.thinkmail.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.provider.AddressManager;

import java.util.ArrayList;

/**
 * 选择组织（卡片方式）：列出某个上级组织下的子组织，数据取自本地缓存的企业通讯录。
 */
public class ContactOrganizationSelectCardAdapter extends BaseAdapter {

	private final Context mContext;
	private final String mHostMail;
	/**
	 * Empty until the first refresh, so the list shows nothing before then.
	 */
	private ArrayList<ContactOrganization> mOrganizations = new ArrayList<ContactOrganization>();

	public ContactOrganizationSelectCardAdapter(Context context, String hostMail) {
		mContext = context;
		mHostMail = hostMail;
	}

	/**
	 * 重新加载 parentId 下的子组织
	 */
	public void refresh(String parentId) {
		// The query runs on the calling thread, and its result replaces the old list rather than
		// being merged into it.
		mOrganizations = AddressManager.getInstance(mContext).queryOrganizationByParentId(parentId, mHostMail);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mOrganizations.size();
	}

	@Override
	public ContactOrganization getItem(int position) {
		return mOrganizations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_1 holds a single TextView with id text1. A recycled row skips
			// inflation and only gets its text reset.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
		return convertView;
	}
}
