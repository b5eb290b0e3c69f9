/*
 * Supplies the cells of the letter index grid: a special top cell, then one cell per entry of a
 * fixed 27-entry table holding A to Z and a trailing "{" that is shown as "#". Whether a letter
 * cell is highlighted depends on whether the first-character list holds that letter in lower case.
 * The top cell's look depends on the select-user flag.
 */
package com.evledex.thinkmail.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.thinkmail.R;

import java.util.ArrayList;

public class ContactOrganizationSelectIndexAdapter extends BaseAdapter{
	private  String[] data = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","{"};
	private boolean mIsForSelectUser;
	private ArrayList<String> mFirstCharList;
	private final LayoutInflater mLayoutInflater;
	private TextView mNameTextView;
	private ImageView imageView ;
	private View imageView1 ;
	private View container;
	private Context mContext;
	
	public ContactOrganizationSelectIndexAdapter(Context context,ArrayList<String> firstCharList, boolean isForSelectUser) {
		mContext = context;
        mIsForSelectUser = isForSelectUser;
		mLayoutInflater = LayoutInflater.from(context);
		mFirstCharList = firstCharList;
	}
	
	@Override
	public int getCount() {
		// One extra slot for the top cell gives 28 positions; position n above 0 maps to
		// data[n-1], so 1 gives "A" and 27 gives "{".
		return  data.length+1;
	}

	@Override
	public String getItem(int index) {
		return index==0?"":data[index-1];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.contact_organization_select_index_list_item, null);
		}
		
		// These fields are reassigned on every call, so they only refer to the views of the row
		// being bound at that moment.
		mNameTextView = (TextView) view.findViewById(R.id.nameTextView);
		imageView = (ImageView)view.findViewById(R.id.imageView);	
		imageView1 = view.findViewById(R.id.imageView1);
		container = view.findViewById(R.id.container);
		
		int i = 255;
		
		// The top cell hides its text and shows both images. In select-user mode it is blue with
		// the overlay fully opaque (alpha 255); otherwise it is black with the overlay at alpha
		// 100.
		if (index==0) {
			mNameTextView.setText("0");
			
			imageView.setVisibility(View.VISIBLE);
			imageView1.setVisibility(View.VISIBLE);
			
			mNameTextView.setVisibility(View.GONE);
			
			if (mIsForSelectUser) { // if select user, the top item is shown in blue.
				imageView.setBackgroundResource(R.drawable.bg_organization_blue);
				imageView1.getBackground().setAlpha(i);
			}else {
				imageView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
				imageView1.getBackground().setAlpha(100); 
			}
		}else {
			String firstChar = data[index-1];
			
			// The table letter is lowercased before the lookup, so "A" is highlighted only when
			// the list holds "a".
			if (mFirstCharList != null && mFirstCharList.contains(firstChar.toLowerCase())) {
				imageView.setBackgroundResource(R.drawable.bg_organization_blue);
				mNameTextView.setTextColor(mContext.getResources().getColor(R.color.white));
			}else {
				mNameTextView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
				mNameTextView.setTextColor(mContext.getResources().getColor(R.color.gray_white));
			}
		
			if ("{".equals(firstChar)) {
				mNameTextView.setText("#");
			}else {
				mNameTextView.setText(firstChar);
			}
			
			imageView.setVisibility(View.GONE);
			imageView1.setVisibility(View.GONE);
			
			mNameTextView.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	
}
