/*
 * Lets the user pick an organization for the current account. It lists organizations from
 * ContactOrganizationSelectCardAdapter under the id passed in the PARENT_ORGANIZATION_ID extra. A
 * tap returns the chosen organization's id to the caller under that same key with RESULT_OK. The
 * toAbcBtn button also returns RESULT_OK, but with no id, and the screen closes at once when no
 * account email is available.
 */
package com.evledex.thinkmail.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;

/**
 * 公司联系人组织结构选择页
 */
public class ContactOrganizationSelectCardActivity extends ThinkMailBaseActivity {

	private ListView mListView;
	private ContactOrganizationSelectCardAdapter mAdapter;
	/**
	 * The same key carries the incoming parent id and the returned chosen id.
	 */
	public static String PARENT_ORGANIZATION_ID = "parent_organization_id";
	private String orgId;
	private Button mToAbdBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_organization_select_card);
		orgId = getIntent().getStringExtra(PARENT_ORGANIZATION_ID);
		initView();
	}

	/**
	 * 加载视图
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.listView1);
		mToAbdBtn = (Button) findViewById(R.id.toAbcBtn);
		mToAbdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns an empty Intent, so callers can tell this case from a tap by the missing
				// extra.
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		});

		Account account = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
		if (null == account || null == account.getEmail()) { // 若取不到邮箱地址则直接结束
			finish();
			return;
		}
		// The early return above means the adapter and item listener are only set up once an
		// account email exists.
		mAdapter = new ContactOrganizationSelectCardAdapter(this ,account.getEmail());
		mListView.setAdapter(mAdapter);
		
		mAdapter.refresh(orgId);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This adapter's getItem returns a ContactOrganization directly, so no cast is
				// needed.
				ContactOrganization org = mAdapter.getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(PARENT_ORGANIZATION_ID, org.getId());
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
