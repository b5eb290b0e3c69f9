/*
 * Adapts a mixed list for the label management screen. Label entries become rows with a color
 * swatch, a name and an operate button; any other entry is cast to String and shown as a section
 * title. Tapping the operate button opens an OperateLabelUtil dialog wired to the hosting
 * LabelManageActivity's listener. Tapping a row opens LabelDetailActivity for a result, unless the
 * account supports CalDav. Both click handlers cast the context to LabelManageActivity, so it must
 * be one.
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

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.utils.OperateLabelUtil;
import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.util.List;

public class LabelAdapter extends BaseAdapter {

	/**
	 * Entries are Label or String. The list is held as passed in, and positions index into it
	 * directly.
	 */
	private List<Object> mLabels;
	private Context mContext;
	private static final String TAG = "LabelAdapter";

	public LabelAdapter(Context context, List<Object> labels) {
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

		Object label = mLabels.get(position);
		if (label instanceof Label) {
			// A fresh row is inflated on every call; the passed-in view is not reused.
			view = mInflater.inflate(PackageUtil.getIdentifierLayout(mContext, "cx_label_item_content"), null);

			Label l = (Label) label;
			String color = l.getColor();
			String title = l.getLabel_name();

			ImageView colorImageButton = (ImageView) view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_label_image"));
			TextView titleTextView = (TextView) view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_label_name"));
			ImageView operate = (ImageView) view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_label_operate"));

			//序列号为10的标签不显示操作按钮
			if (l.getSeq_no().equals(String.valueOf(10))) {
				// In this branch no label tag is set on the row, so mDetailListener reads a null
				// tag and does nothing.
				operate.setVisibility(View.INVISIBLE);
			} else {
				operate.setOnClickListener(mOperateListener);
				// The position tag lets mOperateListener find the label in mLabels.
				operate.setTag(position);
				view.setTag(l);
				
			}

			// A bad or null color string throws and is ignored, leaving the default background.
			try {
				colorImageButton.setBackgroundColor(UiHelper.parseColor(mContext, color.trim()));
			} catch (Exception ex) {
			}
			titleTextView.setText(title);
			// Subscribed labels show the cancel icon on the operate button.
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
			
			// The Integer position set in getView.
			int position = (Integer) v.getTag();
			Label label = (Label) mLabels.get(position);
			
			OperateLabelUtil operate = new OperateLabelUtil(mContext, label);
			
			// Throws ClassCastException unless the adapter was created with a LabelManageActivity.
			operate.setOnOperateListener(((LabelManageActivity)mContext).mOnOperateListener);
			
			operate.showDialog();

		}
	};
	
	View.OnClickListener mDetailListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// When the account supports CalDav, row taps are ignored.
			if (LibCommon.isSupportCalDav(mContext, CalendarSDK.getInstance(mContext).getCalAccount().getAccount())) {
				return;
			}
			
			Label label = (Label) v.getTag();
			
			if (label != null) {
				LabelManageActivity activity =  (LabelManageActivity) mContext;
				// The label is recorded on the activity before launch, and the result returns
				// under LABEL_DETAIL_CODE.
				activity.setDealingLabel(label);
				Intent intent = new Intent(activity, LabelDetailActivity.class);
				intent.putExtra("LABEL_ID", label);
				activity.startActivityForResult(intent, LabelManageActivity.LABEL_DETAIL_CODE);
			}
		}
	};
	

}
