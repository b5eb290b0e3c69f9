/*
 * Combines five NumberPicker wheels (year, month, day, hour, minute), inflated from one layout,
 * into a single date-time chooser backed by a Calendar. The constructor builds and configures the
 * wheels in init(), then initValues() copies the Calendar's fields into them; setup() swaps in a
 * caller's Calendar and repeats that copy. Every wheel change arrives at onValueChange, which
 * writes the field into mCalendar, keeps the day wheel's maximum matched to the month and, in
 * merged mode, keeps year and month in step. The listener fires only while the recorded scroll
 * state is idle. Bounds, display flags and weekday names are static, so all instances share them.
 */
package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.evledex.library.util.PackageUtil;

import java.util.Calendar;

/**
 * 自定义日期选取类。
 * 
 */
public class DateTimePicker extends FrameLayout implements NumberPicker.OnValueChangeListener,
		NumberPicker.OnScrollListener {
	
	private static final String TAG = "DateTimePicker";
	
	/**
	 * Sizes in dp, used only when the screen is at least 720 px wide; they are multiplied by
	 * density and rounded to whole pixels.
	 */
	private static final int YEAR_PICKER_WIDTH_XHDPI = 75;
	private static final int DATE_PICKER_WIDTH_XHDPI = 110;
	/**
	 * Width in dp given to the month wheel in merged mode, where it has to show the year as well.
	 */
	private static final int MONTH_PICKER_WIDTH_YEAR = 110;
	private static final int MONTH_PICKER_WIDTH_NORMAL = 50;

	/**
	 * 时间改变接口。
	 * 在滚动停止（scrollState 为 0）时回调，返回当前选中的时间。
	 */
	public interface OnDateChangedListener {
		void onDateChanged(Calendar date);
	}

	/**
	 * Day counts by Calendar month index 0–11. getDaysOfMonth never reads the February entry,
	 * because it works out 28 or 29 from the year wheel.
	 */
	private static final int[] MONTH_DAYS = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	private Context mContext;
	private LayoutInflater mInflater;

	private NumberPicker mYearPicker; // 年
	private NumberPicker mMonthPicker; // 月
	private NumberPicker mDatePicker; // 天
	private NumberPicker mHourPicker; // 时
	private NumberPicker mMinutePicker; // 分

	/**
	 * Static, so every instance shares these bounds. init() of any newly built picker resets them
	 * to 1901 and the later of 2100 and the current year.
	 */
	private static int mMaxYear, mMinYear; // 最大最小年
	private static int mMaxMonth, mMinMonth; // 最大最小月

	private OnDateChangedListener mDateChangedListener;

	/**
	 * Each instance has its own, read by its date formatter. setup() replaces it with the caller's
	 * own Calendar, which the pickers then change and the listener receives.
	 */
	private Calendar mCalendar = Calendar.getInstance(); // 当前时间

	/**
	 * Static, so a change made through one picker applies to every instance; the static
	 * YearMonthFormatter reads mYearMonthMergeMode to choose how it labels a month value.
	 */
	private static boolean mShowTimePikcer = true;// 是否显示时间选择部分
	private static boolean mYearMonthMergeMode = false; // 是否是年月合并模式

	/**
	 * Weekday names indexed by DAY_OF_WEEK - 1, so the resource array needs seven entries starting
	 * with Sunday; each init() reloads it.
	 */
	private static String[] mWeekStrings;

	private float mDensity;

	/**
	 * Per instance, not static, because it reads this picker's mCalendar to find the weekday of
	 * each day value.
	 */
	private final DateWeekFormatter sDateWeekFormatter = new DateWeekFormatter();
	private static final YearFormatter sYearFormatter = new YearFormatter();
	private static final YearMonthFormatter sYearMonthFormatter = new YearMonthFormatter();
	private static final MinitueFormatter sMinitueFormatter = new MinitueFormatter();

	/**
	 * Last state reported by any of the five wheels; performDateChanged stays silent unless this
	 * is idle.
	 */
	private int mScrollState = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Context, inflater and density must be set before init(), which uses all three; init() must
	 * run before initValues(), which writes into the wheels it creates.
	 */
	public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDensity = mContext.getResources().getDisplayMetrics().density;

		init();
		initValues();
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateTimePicker(Context context) {
		this(context, null);
	}

	private void init() {
		mWeekStrings = mContext.getResources().getStringArray(
				PackageUtil.getIdentifierArray(mContext, "cx_interval_week"));
		mMinMonth = 0;
		mMaxMonth = 11;
		mMinYear = 1901;
		// mCalendar is still the default current-time Calendar here, so the upper bound never
		// falls below the current year.
		mMaxYear = Math.max(2100, mCalendar.get(Calendar.YEAR));
		
		mInflater.inflate(PackageUtil.getIdentifierLayout(mContext, "cx_date_time_picker"), this); // 关联布局

		mYearPicker = (NumberPicker) findViewById(PackageUtil.getIdentifierId(mContext, "cx_year_picker"));
		mMonthPicker = (NumberPicker) findViewById(PackageUtil.getIdentifierId(mContext, "cx_month_picker"));
		mDatePicker = (NumberPicker) findViewById(PackageUtil.getIdentifierId(mContext, "cx_date_picker"));
		mHourPicker = (NumberPicker) findViewById(PackageUtil.getIdentifierId(mContext, "cx_hour_picker"));
		mMinutePicker = (NumberPicker) findViewById(PackageUtil.getIdentifierId(mContext, "cx_min_picker"));

		ViewGroup mTimeContainer = (ViewGroup) findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_time_container"));

		int screenWidth = PackageUtil.getScreenWidth(mContext);
		// Example: at density 2.0 the year wheel gets 75 * 2.0 + 0.5 = 150.5, truncated to 150 px.
		if (screenWidth >= 720) { // 宽屏适配
			int yearPickerWidth = (int) (YEAR_PICKER_WIDTH_XHDPI * mDensity + 0.5F); // 75
			int datePickerWidth = (int) (DATE_PICKER_WIDTH_XHDPI * mDensity + 0.5F); // 110
			mYearPicker.getLayoutParams().width = yearPickerWidth;
			mDatePicker.getLayoutParams().width = datePickerWidth;
		}

		mYearPicker.setMaxValue(mMaxYear);
		mYearPicker.setMinValue(mMinYear);
		mYearPicker.setOnScrollListener(this);
		mYearPicker.setOnValueChangedListener(this);
		// Without wrapping, scrolling past the last year stops there instead of jumping back to
		// the first year.
		mYearPicker.setWrapSelectorWheel(false);
		mYearPicker.setFormatter(sYearFormatter);

		// Month values are Calendar indices 0–11; the formatter adds 1 for display.
		mMonthPicker.setMaxValue(mMaxMonth);
		mMonthPicker.setMinValue(mMinMonth);
		mMonthPicker.setOnScrollListener(this);
		mMonthPicker.setOnValueChangedListener(this);
		mMonthPicker.setFormatter(sYearMonthFormatter);

		mDatePicker.setMinValue(1);
		// 31 is only the starting bound; initValues and the month and year handlers narrow it to
		// the real month length.
		mDatePicker.setMaxValue(31);
		mDatePicker.setOnScrollListener(this);
		mDatePicker.setOnValueChangedListener(this);
		mDatePicker.setFormatter(sDateWeekFormatter);

		mHourPicker.setMinValue(0);
		mHourPicker.setMaxValue(23);
		mHourPicker.setOnScrollListener(this);
		mHourPicker.setOnValueChangedListener(this);
		mHourPicker.setFormatter(NumberPicker.getTwoDigitFormatter());

		mMinutePicker.setMinValue(0);
		mMinutePicker.setMaxValue(59);
		mMinutePicker.setOnScrollListener(this);
		mMinutePicker.setOnValueChangedListener(this);
		mMinutePicker.setFormatter(sMinitueFormatter);

	}

	private void initValues() {

		int year = mCalendar.get(Calendar.YEAR);
		// A Calendar year outside the shared bounds fails here, before any wheel is touched.
		if (year > mMaxYear || year < mMinYear) {
			throw new IllegalArgumentException("指定的日期超过范围");
		}

		int month = mCalendar.get(Calendar.MONTH);
		int date = mCalendar.get(Calendar.DATE);
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int min = mCalendar.get(Calendar.MINUTE);

		// The year must be set first, because getDaysOfMonth reads February's length from the year
		// wheel.
		mYearPicker.setValue(year);
		mMonthPicker.setValue(month);
		
		// The maximum is set before the value so that a day such as 31 is accepted.
		mDatePicker.setMaxValue(getDaysOfMonth(month));
		mDatePicker.setValue(date);

		mHourPicker.setValue(hour);
		mMinutePicker.setValue(min);
	}

	/**
	 * 初始化。
	 * 
	 * @param calendar
	 *            时间
	 */
	public void setup(Calendar calendar) {
		// Rejected by initValues with IllegalArgumentException if the year lies outside the
		// current bounds.
		mCalendar = calendar;
		initValues();
	}

	/**
	 * NumberPicker滚动时间改变接口
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Picks the handler by comparing the wheel's identity against the five fields.
		if (picker == mMonthPicker) {
			onMonthChanged(oldVal, newVal);
		} else if (picker == mYearPicker) {
			onYearChanged(oldVal, newVal);
		} else if (picker == mDatePicker) {
			onDateChanged(oldVal, newVal);
		} else if (picker == mHourPicker) {
			onHourChanged(oldVal, newVal);
		} else if (picker == mMinutePicker) {
			onMinuteChanged(oldVal, newVal);
		}
	}

	/**
	 * onValueChange回调的具体实现
	 */
	private void onYearChanged(int oldVal, int newVal) {
		if (mYearMonthMergeMode) {
			int month = mMonthPicker.getValue();
			// In merged mode the month wheel holds a combined index, so one year step moves it by
			// 12: with a first year of 1901, December 2013 is 1355 and becomes 1367, December
			// 2014.
			month += (newVal - oldVal) * 12; // 年变月变
			mMonthPicker.setValue(month);
		}
		
		int month = mMonthPicker.getValue();
		int date = mDatePicker.getValue();
		// Only February's length depends on the year. Example: with the year wheel at 2013 and day
		// 29 selected, the maximum drops to 28 and the Calendar's day is clamped to 28.
		if (month == 1) { // 2月年变天变
			int days = getDaysOfMonth(month);
			if (mDatePicker.getMaxValue() != days) {
				mDatePicker.setMaxValue(days);
			}
			if (date > days) {
				mCalendar.set(Calendar.DATE, days);
			}
		}

		mCalendar.set(Calendar.YEAR, newVal);
		// Day labels show weekdays computed from mCalendar, so the day wheel is notified after the
		// year is written.
		mDatePicker.notifyValues();
		performDateChanged();
	}

	/**
	 * onValueChange回调的具体实现
	 */
	private void onMonthChanged(int oldVal, int newVal) {
		// In merged mode the index splits into month and year: 1356 gives month 1356 % 12 = 0 and
		// year 1901 + 1356 / 12 = 2014, January 2014, with a first year of 1901.
		int month = (mYearMonthMergeMode) ? newVal % 12 : newVal;
		int days = getDaysOfMonth(month);
		if (mYearMonthMergeMode) { // 月变年
			int year = mMinYear + newVal / 12;
			mYearPicker.setValue(year);
			mCalendar.set(Calendar.YEAR, year);
		}
		mCalendar.set(Calendar.MONTH, month);
		mDatePicker.setMaxValue(days);
		// The day is read after the new maximum is applied, so the Calendar receives the wheel's
		// value under the new month's bound.
		int date = mDatePicker.getValue();
		mCalendar.set(Calendar.DATE, date);
		performDateChanged();
	}

	/**
	 * onValueChange回调的具体实现
	 */
	private void onDateChanged(int oldVal, int newVal) {
		mCalendar.set(Calendar.DATE, newVal);
		performDateChanged();
	}

	/**
	 * onValueChange回调的具体实现
	 */
	private void onHourChanged(int oldVal, int newVal) {
		mCalendar.set(Calendar.HOUR_OF_DAY, newVal);
		performDateChanged();
	}

	/**
	 * onValueChange回调的具体实现
	 */
	private void onMinuteChanged(int oldVal, int newVal) {
		mCalendar.set(Calendar.MINUTE, newVal);
		performDateChanged();
	}

	/**
	 * 获取某个月的最大天数
	 */
	private int getDaysOfMonth(int monthValue) {
		int days = 31;
		if (monthValue == 1) {
			int year = mYearPicker.getValue();
			// Gregorian rule: 2012 and 2000 are leap years, 1900 is not. Any index outside 0–11
			// makes the array lookup throw.
			boolean isLeapYear = (year % 4 == 0 && year % 100 != 0 || year % 400 == 0);
			days = isLeapYear ? 29 : 28;
		} else {
			days = MONTH_DAYS[monthValue];
		}
		return days;
	}

	/**
	 * 当时间选择有发生改变时，调用这个接口
	 */
	private void performDateChanged() {
		// While a wheel is moving nothing is reported; onScrollStateChange calls this again when
		// scrolling settles.
		if(mScrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE){ // 滚动已停止
			if (mDateChangedListener != null) { // 如果有监听，就调用监听
				mDateChangedListener.onDateChanged(mCalendar);
			}
		}
	}

	/**
	 * 切换时分选择部分的显示状态
	 */
	private void switchTimePickerShowing() {
		if (mShowTimePikcer) {
			findViewById(PackageUtil.getIdentifierId(mContext, "cx_time_container")).setVisibility(View.VISIBLE);
		} else {
			findViewById(PackageUtil.getIdentifierId(mContext, "cx_time_container")).setVisibility(View.GONE);
		}
	}

	/**
	 * 切换年显示状态，分年月合并和年月独立显示两种模式。
	 */
	private void switchYearPickerShowing() {
		int month;
		if (mYearMonthMergeMode) {
			mYearPicker.setVisibility(View.GONE);
			mMonthPicker.getLayoutParams().width = (int) (MONTH_PICKER_WIDTH_YEAR * mDensity + 0.5F);
			// The merged index runs from 0 (January of mMinYear) to December of mMaxYear. With
			// 1901–2100 that is 200 * 12 - 1 = 2399. It is fixed at this call, so later
			// setMinYear/setMaxYear calls leave it unchanged.
			mMaxMonth = (mMaxYear - mMinYear + 1) * 12 - 1;
			int year = mCalendar.get(Calendar.YEAR);
			month = mCalendar.get(Calendar.MONTH);
			// Example: December 2013 with a first year of 1901 gives (2013 - 1901) * 12 + 11 =
			// 1355.
			month = (year - mMinYear) * 12 + month;
		} else {
			mYearPicker.setVisibility(View.VISIBLE);
			mMaxMonth = 11;
			month = mCalendar.get(Calendar.MONTH);
		}
		// The maximum is raised before setValue so that a merged index above 11 is accepted.
		mMonthPicker.setMaxValue(mMaxMonth);
		mMonthPicker.setValue(month); // 每次进来都要走这一步
		// In independent mode December wraps to January without touching the year; merged mode
		// stops at the ends of the year range.
		mMonthPicker.setWrapSelectorWheel(mYearMonthMergeMode ? false : true);
	}

	/**
	 * 是否显示日期选择器
	 * 
	 * @param isShow
	 */
	public void showDatePicker(boolean isShow) {
		if (isShow) {
			findViewById(PackageUtil.getIdentifierId(mContext, "cx_date_container")).setVisibility(View.VISIBLE);
		} else {
			findViewById(PackageUtil.getIdentifierId(mContext, "cx_date_container")).setVisibility(View.GONE);
		}
	}

	/**
	 * 是否显示时间选择器
	 * 
	 * @param isShow
	 */
	public void showTimePicker(boolean isShow) {
		mShowTimePikcer = isShow;
		switchTimePickerShowing();
	}

	/**
	 * 设置可滚动到的最大年份，默认2100与当前年份中的较大者
	 * 
	 * @param maxYear
	 *            1900-2100
	 */
	public void setMaxYear(int maxYear) {
		// Values outside 1900–2100 are silently ignored. Because the bound is static, it also
		// governs later init() calls until one of them resets it.
		if (maxYear < 1900 || maxYear > 2100) {
			return;
		}
		mMaxYear = maxYear;
		mYearPicker.setMaxValue(mMaxYear);
	}

	/**
	 * 设置可滚动到的最小年份，默认1901
	 * 
	 * @param minYear
	 *            1900-2100
	 */
	public void setMinYear(int minYear) {
		if (minYear < 1900 || minYear > 2100) {
			return;
		}
		// Does not move the merged month index, which counts from the first year that was in force
		// when switchYearPickerShowing ran.
		mMinYear = minYear;
		mYearPicker.setMinValue(mMinYear);
	}

	/**
	 * 设置年月选择器的选择的独立性。
	 * 
	 * @param isAlone
	 *            为false时进入年月合并模式，滚动月时会连同年一起滚动，如2013年12月 > 2014年1月。<br/> 为true时
	 *            则进入年月独立模式，即2013年，12月 > 13年，1月。
	 */
	public void showYearAlone(boolean isAlone) {
		// switchYearPickerShowing computes the month position from mCalendar, so it uses whichever
		// Calendar setup last supplied.
		mYearMonthMergeMode = !isAlone;
		switchYearPickerShowing();
	}

	/**
	 * 设置时间改变接口。
	 * 
	 * @param listener
	 *            onDateChanged返回滚动之后的的时间，
	 */
	public void setOnDateChangedListener(OnDateChangedListener listener) {
		mDateChangedListener = listener;
	}
	
	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		// Moving the year or month changes the weekday of each day, so the day labels are
		// refreshed.
		if(view == mYearPicker || view == mMonthPicker){
			mDatePicker.notifyValues();
		}
		// The state is stored before reporting, so a change reaches the listener once a wheel
		// reports idle.
		mScrollState = scrollState;
		performDateChanged();
	}

	/**
	 * 日期格式器
	 */
	private class DateWeekFormatter implements NumberPicker.Formatter {
		/**
		 * Each picker has one formatter whose builder is reused on every call, so format must not
		 * run concurrently.
		 */
		final StringBuilder builder = new StringBuilder();
		Calendar temp; // 用于显示星期

		@Override
		public String format(int value) {
			// Works on a clone so that probing the weekday never changes the selected date.
			// Example: value 15 gives "15日 " followed by that day's weekday name and a space.
			temp = (Calendar) mCalendar.clone();
			temp.set(Calendar.DATE, value);
			int week = temp.get(Calendar.DAY_OF_WEEK);
			builder.delete(0, builder.length());
			builder.append(value);
			builder.append("日 ");
			builder.append(mWeekStrings[week - 1]);
			builder.append(" ");
			return builder.toString();
		}
	}

	/**
	 * 年格式器，单例
	 */
	private static class YearFormatter implements NumberPicker.Formatter {
		final StringBuilder builder = new StringBuilder();
		@Override
		public String format(int value) {
			// One static instance, and so one builder, serves every year wheel; 2013 becomes "
			// 2013年".
			builder.delete(0, builder.length());
			builder.append(" ");
			builder.append(value);
			builder.append("年");
			return builder.toString();
		}
	}

	/**
	 * 月格式器，单例
	 */
	private static class YearMonthFormatter implements NumberPicker.Formatter {
		final StringBuilder builder = new StringBuilder();
		@Override
		public String format(int value) {
			builder.delete(0, builder.length());
			// Merged index 1355 gives 1355 % 12 + 1 = 12; in independent mode index 11 gives 11 +
			// 1 = 12, both shown as "12月".
			if (mYearMonthMergeMode) {
				builder.append(value % 12 + 1);
			} else {
				builder.append(value + 1); // 滚动取出的是小标
			}
			builder.append("月");
			return builder.toString();
		}
	}

	/**
	 * 分钟格式器，单例
	 */
	private static class MinitueFormatter implements NumberPicker.Formatter {
		final StringBuilder builder = new StringBuilder();
		@Override
		public String format(int value) {
			builder.delete(0, builder.length());
			int trueValue = value;
			// Pads single digits: 5 becomes "05", 30 stays "30".
			if (trueValue < 10) {
				builder.append("0");
			}
			builder.append(trueValue);
			return builder.toString();
		}
	}

}
