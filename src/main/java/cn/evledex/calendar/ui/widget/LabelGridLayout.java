/*
 * Builds a label-picking panel from an inflated layout: a three-column grid of label buttons, a
 * "more" text view and a shade view. setLabels copies the labels into the adapter. With more than
 * nine labels, only the first nine are shown and the "more" view appears; clicking it shows them
 * all and stretches the grid's height. The selected position is shared between the outer class and
 * the adapter: setSelectedIndex and button clicks write it, and getView highlights the button at
 * that position. Button clicks and shade touches are reported only after a listener is set with
 * setLabelItemClickedListener.
 */
package cn.evledex.calendar.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evledex.calendar.database.model.Label;
import cn.evledex.library.util.PackageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程标签选择
 */
public class LabelGridLayout {

	static final String TAG = "LabelGridLayout";

	private Activity mActivity;
	private LinearLayout mContainerView;
	private GridView mGridView;
	private TextView mMoreView;
	private View mShadeView;
	private LabelItemAdapter mAdapter;
	/**
	 * Defaults to 0, so the first label is highlighted until something sets another position.
	 */
	private int mSelectecIndex;
	private ILabelItemClickedListener mLabelItemClickedListener;
	private static int LIMIT_NUM = 9;

	public interface ILabelItemClickedListener {
		void onItemClicked(int position);

		void onTouch();
	}

	public LabelGridLayout(Activity activity) {
		this.mActivity = activity;
		init();
	}
	
	public void setLabels(List<Label> labelGroup) {
		// mAdapter is created in the constructor, so only a null list returns early here, and it
		// leaves the current labels unchanged.
		if (mAdapter == null || labelGroup == null) {
			return;
		}
		mAdapter.setLabels(labelGroup);
		// With 12 labels the limit becomes 9, three full rows, and "more" appears. With 9 or fewer
		// labels, the limit is not reset, so it keeps whatever an earlier call or the "more" click
		// set.
		if (labelGroup.size() > LIMIT_NUM) {
			mAdapter.setLimit(LIMIT_NUM);
			mMoreView.setVisibility(View.VISIBLE);
		}
		// Resetting the height to wrap content undoes the MATCH_PARENT height set by the "more"
		// click.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mGridView.setLayoutParams(params);
		mAdapter.notifyDataSetChanged();
	}
	
	public void setLabelItemClickedListener(
			ILabelItemClickedListener listener) {
		mLabelItemClickedListener = listener;
	}

	public void setSelectedIndex(int position) {
		// Nothing is redrawn here; the new index shows the next time getView binds the buttons,
		// for example after setLabels.
		mSelectecIndex = position;
	}
	
	public View getView() {
		return mContainerView;
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		mContainerView = (LinearLayout) inflater.inflate(
				PackageUtil.getIdentifierLayout(mActivity, "cx_label_grid_layout"), null);
		mGridView = (GridView) mContainerView.findViewById(
				PackageUtil.getIdentifierId(mActivity, "label_grid"));
		mMoreView = (TextView) mContainerView.findViewById(
				PackageUtil.getIdentifierId(mActivity, "label_more"));
		mShadeView = mContainerView.findViewById(
				PackageUtil.getIdentifierId(mActivity, "label_shade"));

		mAdapter = new LabelItemAdapter(mActivity);
		mGridView.setNumColumns(3);
		mGridView.setAdapter(mAdapter);
		mMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expanding hides "more", lets the grid fill its parent's height and removes the
				// item cap.
				mMoreView.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				mGridView.setLayoutParams(params);
				mAdapter.setLimit(Integer.MAX_VALUE);
				mAdapter.notifyDataSetChanged();
			}
		});
		mShadeView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mLabelItemClickedListener != null) {
					mLabelItemClickedListener.onTouch();
				}
				// Returning false leaves the touch unconsumed, so it still reaches normal touch
				// handling.
				return false;
			}
		});
	}

	private class LabelItemAdapter extends BaseAdapter {
		private Context context;
		private List<Label> labelGroup;
		private LayoutInflater inflater;
		/**
		 * Caps getCount; Integer.MAX_VALUE means no cap.
		 */
		private int limit = Integer.MAX_VALUE;

		public LabelItemAdapter(Context context) {
			this.context = context;
			labelGroup = new ArrayList<Label>();
			inflater = LayoutInflater.from(context);
		}

		public void setLimit(int num) {
			limit = num;
		}

		@Override
		public int getCount() {
			// The count is the smaller of the list size and the limit; for example, 12 labels with
			// limit 9 give 9, and 5 labels give 5.
			return labelGroup == null ? 0 
					: labelGroup.size() > limit ? limit : labelGroup.size();
		}

		@Override
		public Object getItem(int position) {
			return labelGroup == null ? null : labelGroup.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Label e = (Label) getItem(position);
			ViewHolder holder;
			// Views are recycled, with the button found once and kept in a ViewHolder on the
			// view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(				
						PackageUtil.getIdentifierLayout(context, "cx_label_grid_item_layout"), null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.labelBtn.setText(e.getLabel_name());
			// The selected state is set on every bind, because a recycled button keeps the state
			// of its previous position.
			holder.labelBtn.setSelected(mSelectecIndex == position);
			// A new listener on each bind makes a recycled button report its current position.
			holder.labelBtn.setOnClickListener(new ItemClickListener(position));
			return convertView;
		}

		public void setLabels(List<Label> labelGroup) {
			if (labelGroup != null) {
				// The labels are copied into the adapter's own list, so later changes to the
				// caller's list show only after another setLabels call.
				this.labelGroup.clear();
				this.labelGroup.addAll(labelGroup);
			}
		}
	}
	
	private class ViewHolder {
		Button labelBtn;

		public ViewHolder(View convertView) {
			labelBtn = (Button) convertView.findViewById(
					PackageUtil.getIdentifierId(mActivity, "ib_label"));
		}
	}

	private class ItemClickListener implements View.OnClickListener {
		private int position;

		private ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Without a listener a click does nothing, not even updating the selected position.
			if (mLabelItemClickedListener != null) {
				mSelectecIndex = position;
				mLabelItemClickedListener.onItemClicked(position);
			}
		}
	}
}
