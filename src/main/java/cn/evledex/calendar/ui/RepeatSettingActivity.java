/*
 * Lets the user choose how an event repeats and hands the choice back to the caller as a result.
 * The current interval, flag string and start time arrive as intent extras. init fills the spinner
 * from two parallel resource arrays and selects the entry matching the incoming interval; each
 * selection rebuilds the detail area and updates mSendInterval. For weekly repeats, the seven-slot
 * mDateFlags array is shared by the day rows' listeners, and submit turns it, or the start time,
 * into the flag string returned with RESULT_OK.
 */
package cn.evledex.calendar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 日程重复设置
 */
public class RepeatSettingActivity extends BaseActivtiy implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {
	private static final String TAG = "RepeatSettingActivity";
	public static final String SEND_INTERVAL = "SendInterval"; // 重复类型
	public static final String DATE_FALG = "DateFlag"; // 重复周期
	public static final String DTSTART = "dtstart";
	private LinearLayout mRepeatDetailLayout;
	private Spinner mRepeatSpn;
	private String[] mRepeatTypes; // 重复类型
	private int[] mRepeatVales; // 重复类型对应的值
	private int mSendInterval; // 重复类型
	private String mDateFlag; // 重复周期
	/**
	 * One slot per weekday row, indexed by the check box tag; '1' means that day is checked. Stays
	 * all '0' unless a weekly flag string was passed in.
	 */
	private char[] mDateFlags = { '0', '0', '0', '0', '0', '0', '0' };
	private LinearLayout.LayoutParams mParams;
	private Context mContext;
	private View mLeftView;
	private View mRightView;
	private LayoutInflater mInflater;
	/**
	 * Event start time in milliseconds, 0 if the extra is absent; submit derives the monthly and
	 * yearly flag strings from it.
	 */
	private long mDtstart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(PackageUtil.getIdentifierLayout(mContext, "cx_repeat_layout"));
		init();
		UiHelper.changeSTHeitiLightFonts(this, (ViewGroup)getWindow().getDecorView());
	}

	private void init() {
		mInflater = getLayoutInflater();
		mRepeatTypes = getResources().getStringArray(PackageUtil.getIdentifierArray(mContext, "cx_repeat_type"));
		mRepeatVales = getResources().getIntArray(PackageUtil.getIdentifierArray(mContext, "cx_repeat_type_value"));
		Intent data = getIntent();
		mSendInterval = data.getIntExtra(SEND_INTERVAL, 0);
		mDateFlag = data.getStringExtra(DATE_FALG);
		mDtstart = data.getLongExtra(DTSTART, 0);
		// Only a weekly interval carries a per-day flag string here; for other types the flag is
		// recomputed from mDtstart in submit.
		if (mSendInterval == Constants.INTERVAL_WEEK && mDateFlag != null) {
			initDateFlags();
		}
		EvtLog.d(TAG, "重复类型：" + mSendInterval + "，重复周期：" + mDateFlag);
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView titleView = (TextView)findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_textview"));
		titleView.setText(PackageUtil.getIdentifierString(mContext, "cx_repeat_setting"));
		mRightView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_right"));
		mLeftView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_left"));
		mRightView.setOnClickListener(this);
		mLeftView.setOnClickListener(this);
		mRepeatDetailLayout = (LinearLayout) findViewById(PackageUtil.getIdentifierId(mContext, "cx_repeat_detail"));
		mRepeatSpn = (Spinner) findViewById(PackageUtil.getIdentifierId(mContext, "cx_repeat_spn"));
		ArrayAdapter<String> repeatAdapter = new ArrayAdapter<String>(this,
				PackageUtil.getIdentifierLayout(mContext, "cx_interval_item"), PackageUtil.getIdentifierId(mContext, "cx_textView"),
				mRepeatTypes);
		mRepeatSpn.setAdapter(repeatAdapter);
		mRepeatSpn.setOnItemSelectedListener(this);
		selectRepeatType();
	}

	private void initDateFlags() {
		// Copies the flag string position by position, so "0100000" marks only slot 1, and slots
		// past a shorter string keep '0'.
		for (int i = 0; i < mDateFlag.length(); i++) {
			mDateFlags[i] = mDateFlag.charAt(i);
		}
	}

	private void selectRepeatType() {
		// binarySearch needs mRepeatVales sorted ascending. The found index doubles as the spinner
		// position because the value and label arrays are parallel. An interval missing from the
		// array leaves the spinner at its default entry.
		int index = Arrays.binarySearch(mRepeatVales, mSendInterval);
		if (index >= 0) {
			mRepeatSpn.setSelection(index);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Clears the previous detail view so repeated selections never stack week editors.
		mRepeatDetailLayout.removeAllViews();
		// The week editor is tied to position 2, while submit tests mSendInterval against
		// Constants.INTERVAL_WEEK, so the value at index 2 of the value array must be that
		// constant.
		if (position == 2) { // 每周
			// Rebuilt from mDateFlags on each selection, so checked days survive switching away
			// and back.
			View weekSettingView = getWeekSettingView();
			mRepeatDetailLayout.addView(weekSettingView);
		}
		// Keeps mSendInterval in step with the spinner; submit reads this field rather than the
		// spinner.
		mSendInterval = mRepeatVales[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		if (v == mRightView) {
			submit();
		} else if (v == mLeftView) {
			finish();
		}
	}

	private void submit() {
		// Weekly: validation also rebuilds mDateFlag. Monthly: the day of month of mDtstart, e.g.
		// day 5 gives "05". Every other interval takes month and day, e.g. month 3 day 5 gives
		// "0305".
		if (mSendInterval == Constants.INTERVAL_WEEK) {
			if (!checkWeekData()) {
				// Returns without setting a result, so the activity stays open.
				ToastUtils.showToast(this, PackageUtil.getIdentifierString(mContext, "cx_select_at_least_one_day"));
				return;
			}
		} else if (mSendInterval == Constants.INTERVAL_MONTH) {
			mDateFlag = new SimpleDateFormat("dd", Locale.getDefault()).format(new Date(mDtstart));
		} else {
			mDateFlag = new SimpleDateFormat("MMdd", Locale.getDefault()).format(new Date(mDtstart));
		}
		Intent data = new Intent();
		// The caller reads both values back under the same extra keys.
		data.putExtra(SEND_INTERVAL, mSendInterval);
		data.putExtra(DATE_FALG, mDateFlag);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Tapping anywhere on a day row toggles its first child check box, which then fires
	 * mCheckListener to update mDateFlags.
	 */
	private View.OnClickListener checkLayoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox) ((LinearLayout) v).getChildAt(0);
			cb.setChecked(!cb.isChecked());
		}
	};

	private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag holds the day index as a string, e.g. "3" updates mDateFlags[3].
			String index_ = (String) buttonView.getTag();
			int index = Integer.parseInt(index_);
			if (isChecked) {
				mDateFlags[index] = '1';
			} else {
				mDateFlags[index] = '0';
			}
		}
	};

	/**
	 * Returns true if any slot is '1'. mDateFlag is overwritten with all seven characters even
	 * when none is checked, e.g. "0010100".
	 */
	private boolean checkWeekData() {
		boolean isLegal = false;
		StringBuffer sb = new StringBuffer();
		for (char c : mDateFlags) {
			sb.append(c);
			if (c == '1') {
				isLegal = true;
			}
		}
		mDateFlag = sb.toString();
		return isLegal;
	}

	private View getWeekSettingView() {
		ViewGroup weekSettingView = (ViewGroup) mInflater.inflate(PackageUtil.getIdentifierLayout(mContext, "cx_week_list"),
				null);
		// Only direct LinearLayout children count as day rows, and each row's first child must be
		// a CheckBox tagged with its index.
		for (int i = 0; i < weekSettingView.getChildCount(); i++) {
			View child = weekSettingView.getChildAt(i);
			if (child instanceof LinearLayout) {
				child.setOnClickListener(checkLayoutListener);
				CheckBox cb = (CheckBox) ((LinearLayout) child).getChildAt(0);
				String index_ = (String) cb.getTag();
				int index = Integer.parseInt(index_);
				if (mDateFlags[index] == '1') {
					cb.setChecked(true);
				}
				// The listener is attached after the restored state is set, so restoring does not
				// pass through mCheckListener.
				cb.setOnCheckedChangeListener(mCheckListener);
			}
		}
		return weekSettingView;
	}

}
