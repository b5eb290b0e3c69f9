/*
 * Shows a letter index grid over the contact list and returns the chosen letter to the activity
 * that started it. onCreate reads the list of first characters that have contacts and the
 * select-user flag from the launching intent, then initView sizes the grid rows and wires up the
 * adapter and click handlers. A tapped letter is returned under "selectedFirstChar" only when that
 * list holds it. The top cell returns "0" only in select-user mode, and the group button returns
 * an empty result.
 */
package com.evledex.thinkmail.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;

public class ContactOrganizationSelectIndexActivity extends ThinkMailBaseActivity {
	private GridView mGridView;
	private Button mToGroupBtn;
	private ContactOrganizationSelectIndexAdapter mAdapter;
	private boolean mIsForSelectUser =false;
	private ArrayList<String> mFirstCharList;
	
	public static final String FLAG_GOTO_COMMON_FOR_SELECT = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// May be null when the extra is absent; both the adapter and the click handler then treat
		// every letter as having no contacts.
		mFirstCharList = getIntent().getStringArrayListExtra("firstCharList");
		mIsForSelectUser= getIntent().getBooleanExtra(ContactCompanyFragment.EXTRA_IS_FOR_SELECT_USER, false);
		
		setContentView(R.layout.contact_organization_select_index);
		initView();
	}

	private void initView() {		
		mToGroupBtn = (Button) findViewById(R.id.toGroupBtn);
		mToGroupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK,new Intent());
				finish();
			}
		});
		
		mGridView = (GridView) findViewById(R.id.gridView);
		
		DisplayMetrics metrics =new DisplayMetrics();
		int screenHeight = getResources().getDisplayMetrics().heightPixels; 

		int beginY = UICommon.dip2px(this, 20);
		// Keeps a 20dp margin at top and bottom. For example, if the screen is 1920px and 20dp
		// converts to 60px, then 1800px remain. Split over 7 rows that is 257px each, and if 52dp
		// converts to 156px the spacing is 101px.
		int actualHeight = screenHeight-2*beginY;
		
		// 7 rows of index items share the remaining height
		int perItemHeight = actualHeight/7;
		int imageHeight = UICommon.dip2px(this, 52);
		int verticalSpace = perItemHeight - imageHeight;
		
		mGridView.setVerticalSpacing(verticalSpace);
		
		mAdapter = new ContactOrganizationSelectIndexAdapter(this, mFirstCharList,mIsForSelectUser);
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					if (mIsForSelectUser) {// 单人选择时，点击返回报告结果0
						Intent intentContact = new Intent();
						intentContact.putExtra("selectedFirstChar",FLAG_GOTO_COMMON_FOR_SELECT);
						setResult(RESULT_OK, intentContact);
						finish();
					}
					
				}else{
					String firstChar = mAdapter.getItem(position);
					
					// Tapping a letter that has no contacts does nothing and leaves the grid open.
					if ((mFirstCharList!=null)&&(isFirsrCharContaine(firstChar) )) {
						Intent intentContact = new Intent();
						intentContact.putExtra("selectedFirstChar",firstChar);
						setResult(RESULT_OK, intentContact);
						finish();
					}
				}
			}   
	       });
	}
	
	/**
	 * Case-insensitive membership test that skips null entries and returns false when the list is
	 * null.
	 */
	boolean isFirsrCharContaine(String charStr) {
		boolean isContaine = false;
		if (mFirstCharList!=null) {
			for (String tempChar : mFirstCharList) {
				if ((tempChar!=null)&&(tempChar.equalsIgnoreCase(charStr))) {
					isContaine = true;
					
					break;
				}
			}
		}
		
		return isContaine;
	}
}
