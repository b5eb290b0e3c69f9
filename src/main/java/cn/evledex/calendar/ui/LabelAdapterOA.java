/*
 * Builds the same two kinds of rows as LabelAdapter, but uses the cx_label_item_content_oa layout
 * for labels and is tied to LabelManageOaActivity. A row tap chooses its target by calendar type.
 * Group, shared and leader labels open LabelDetailActivity with LABELTYPE 2 under
 * LABEL_DETAIL_CODE. Type 2 opens LabelCreateOaActivity in edit mode under CREATE_LABEL_CODE. Any
 * other type starts nothing. Unlike LabelAdapter, row taps have no CalDav check.
 */
package cn.evledex.calendar.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.utils.OperateLabelUtil;
import cn.evledex.library.util.PackageUtil;

import java.util.List;

public class LabelAdapterOA extends BaseAdapter {

	private List<Object> mLabels;
	private Context mContext;
	private static final String TAG = "LabelAdapter";

	public LabelAdapterOA(Context context, List<Object> labels) {
		mContext = context;
		mLabels = labels;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mLabels.size();
	}

	public Object getItem(int position) {
		return mLabels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private LayoutInflater mInflater;
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Any entry that is not a Label must be a String, or the cast in the else branch fails.
		Object label = mLabels.get(position);
		if (label instanceof Label) {			
			view = mInflater.inflate(PackageUtil.getIdentifierLayout(mContext, "cx_label_item_content_oa"), null);

			Label l = (Label) label;
			String color = l.getColor();
			String title = l.getLabel_name();

			ImageView colorImageButton = (ImageView) view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_label_image"));
			TextView titleTextView = (TextView) view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_label_name"));
			ImageView operate = (ImageView) view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_label_operate"));

			// A label with sequence number "10" gets a hidden operate button and an untagged row,
			// so tapping that row has no effect.
			if (l.getSeq_no().equals(String.valueOf(10))) {
				operate.setVisibility(View.INVISIBLE);
			} else {
				operate.setOnClickListener(mOperateListener);
				operate.setTag(position);
				view.setTag(l);

			}

			// A bad or null color string throws and is ignored, leaving the default background.
			try {
				colorImageButton.setBackgroundColor(UiHelper.parseColor(mContext, color.trim()));
			} catch (Exception ex) {
			}
			titleTextView.setText(title);
			if (l.getCal_type() == Constants.CALENDAR_TYPE_SUBSCRIBED) {
				operate.setImageResource(PackageUtil.getIdentifierDrawable(mContext, "cx_cancel_dark"));
			}
			view.setOnClickListener(mDetailListener);
	

		} else {
			view = mInflater.inflate(PackageUtil.getIdentifierLayout(mContext, "cx_label_item_title"), null);
			TextView titleTextView = (TextView) view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_name"));
			titleTextView.setText((String) label);
		}
		
		//统一修改字体
    	UiHelper.changeSTHeitiLightFonts(mContext, (ViewGroup)view.getRootView());
    	
		return view;
		
	}
	
	View.OnClickListener mOperateListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The Integer position set in getView, used to look the label up in mLabels.
			int position = (Integer) v.getTag();
			Label label = (Label) mLabels.get(position);
			
			OperateLabelUtil operate = new OperateLabelUtil(mContext, label);
			// Requires the context to be a LabelManageOaActivity.
			operate.setOnOperateListener(((LabelManageOaActivity)mContext).mOnOperateListener);
			operate.showDialog();

		}
	};
	
	View.OnClickListener mDetailListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Label label = (Label)v.getTag();			
			if (label != null) {
				LabelManageOaActivity activity =  (LabelManageOaActivity) mContext;
				// setDealingLabel runs before the type check, so it still runs for types that
				// start nothing.
				activity.setDealingLabel(label);
				Intent intent;
				// The branches are checked in order; a type matching neither branch launches no
				// activity.
				if(label.getCal_type() == Constants.CALENDAR_GROUPS 
						|| label.getCal_type() == Constants.CALENDAR_TYPE_SHARE
						|| label.getCal_type() == Constants.CALENDAR_LEADER
						) {
					intent = new Intent(activity, LabelDetailActivity.class);
					intent.putExtra("LABEL_ID", label);
					// This branch passes the literal 2 as LABELTYPE, while the edit branch passes
					// CALENDAR_TYPE_PERSON.
					intent.putExtra("LABELTYPE", 2);
					activity.startActivityForResult(intent, LabelManageOaActivity.LABEL_DETAIL_CODE);
				} else if(label.getCal_type() == 2) {
					intent = new Intent(mContext, LabelCreateOaActivity.class);
					intent.putExtra("LABEL_ID", label);
					intent.putExtra("LABELTYPE", Constants.CALENDAR_TYPE_PERSON);
					// The label is passed together with isEditeMode true, and the result comes
					// back under CREATE_LABEL_CODE.
					intent.putExtra("isEditeMode", true);
					activity.startActivityForResult(intent, LabelManageOaActivity.CREATE_LABEL_CODE);
				}

			}
		}
	};
	

}
