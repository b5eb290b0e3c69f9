/*
 * Draws a month as a grid of six rows and seven columns and turns taps on it into date callbacks.
 * setup fixes the selected date, and initCalendars derives the first-of-month and today calendars
 * from it. drawGrid then walks a calendar forward one day per cell from the first cell, drawing
 * the day number, the today and selected backgrounds, colour mark dots, holiday or workday labels,
 * and the lunar or festival text that callers supply by cell index. On ACTION_DOWN the touch code
 * records the cell under the finger; on ACTION_UP inside that same cell it maps the cell index
 * back to a date and notifies the listener. The first day of the week is a static field, so
 * setting it on one view changes the grid layout of every MonthView.
 */
package cn.evledex.calendar.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import cn.evledex.calendar.CalThemeManager;
import cn.evledex.calendar.ui.entity.CellDay;
import cn.evledex.calendar.util.CalendarUtil;
import cn.evledex.calendar.util.HolidayWorkdayUtils;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: MonthView
 * @Description: 月视图
 * 
 */
public class MonthView extends View implements CalThemeManager.ICalThemeChanged {

	private static final String TAG = "MonthView";

	/**
	 * Callbacks for taps. onCellClick gets the millis of a day in this month that differs from the
	 * selected day. onCellAgainClick fires when the selected day is tapped again.
	 * onDisableCellClick fires for a day from a neighbouring month in the years 1901 to 2100.
	 */
	public static interface OnCellClickListener {

		/**
		 * 单元格点击事件
		 * 
		 * @param clickTime
		 */
		public abstract void onCellClick(long clickTime);

		/**
		 * 无效单元格点击事件
		 * 
		 * @param clickTime
		 */
		public abstract void onDisableCellClick(long clickTime);

		/**
		 * 重复点击单元格事件
		 * 
		 */
		public abstract void onCellAgainClick();
	}

	/**
	 * Six rows always fit a month: at most 6 leading cells plus 31 days is 37 cells, which is
	 * within 6 × 7 = 42.
	 */
	public static final int ROW_COUNT = 6;

	private static final int TEXT_VERTICAL_MARGIN_DP = 4;

	private static final int DATE_TEXT_SELECTED_COLOR = Color.WHITE;
	private static final int DATE_TEXT_COLOR = Color.parseColor("#323232");
	private static final int DATE_GREY_TEXT_COLOR = Color
			.parseColor("#999999");
	private static final int FESTIVAL_TEXT_COLOR = Color.parseColor("#999999");
	private static final int LUNAR_TEXT_COLOR = Color.parseColor("#999999");
	private static final int WEEKDAY_TEXT_COLOR = Color.parseColor("#ffb63b");
	private static final int HOLIDAY_TEXT_COLOR = Color.parseColor("#8cc342");
	private static final int TEXT_SIZE_SP = 19;
	private static final int WEEKDAY_AND_WEEKEND_TEXT_SIZE_SP = 10; // “休”/“班”字体大小
	private static final int LUNAR_ANR_FESTIVAL_SIZE_SP = 10;
	private static final int STROKE_WIDTH = 2;
	// 单元格标记的圆点半径（dp）
	private static final int MARK_RADIUS_DP = 4;
	// 是否显示被选中的
	private boolean mShowSelectedDate;

	/**
	 * Entries are indexed by cell position, counting from 0 at the top-left, not by day of month.
	 * Cells past the end of a shorter list get no description.
	 */
	private List<CellDay> mLunarAndFestivalDescList = new ArrayList<CellDay>();

	private Paint mPaintDate; // 主画笔
	private Paint mPaintSelectedDate;
	private Paint mPaintFestivalDate;
	private Paint mPaintGreyDate;
	private Paint mPaintTodayBg;
	private Paint mPaintSelectedBg;
	private Paint mPaintWeekdayAndWekend;
	private Paint mPaintFestival;
	private Paint mPaintLunar;
	private Paint mPaintWeekBg;
	private Paint mPaintColorMark;
	private List<String> mWeekendList;
	private List<String> mWorkdayList;

	private Calendar mToday; // 今天
	private Calendar mFirstDay;
	/**
	 * The displayed month comes from this field. initCalendars clones mToday and mFirstDay from
	 * it, so it must be set before they are rebuilt.
	 */
	private Calendar mSelectedCal = Calendar.getInstance(); // 选中的日期
	/**
	 * Cell index (row * 7 + column) under the last ACTION_DOWN; ACTION_UP reads it to find the
	 * tapped date.
	 */
	private int mDownIndex;
	private int mRowIndex;
	private Rect mDownRect; // 按下时所在单元格的区域
	private int mWidth;
	private int mHeight;
	private OnCellClickListener mCellClickListener;
	// 每个小格的高度，宽度
	private float mCellHeight;
	// 上方星期区域的高度
	private int mWeekHeight;
	private float mCellWidth;
	private Context mContext;
	private float mMarkRadius;
	@SuppressLint("UseSparseArrays")
	private final Map<Integer, Integer> mMarkData = new HashMap<Integer, Integer>();
	private Bitmap mCellTodayBG;
	private Bitmap mCellSelectedBG;
	private float mTextHeight;
	private int mTextVerticalMargin;
	private int mCellSelectedBGWidth;
	private int mCellSelectedBGHeight;
	/**
	 * Vertical offset that centres the selected-cell bitmap in its row. It stays 0 until
	 * setCellBitmap receives a selected bitmap.
	 */
	private float mCellMarginTop;
	// 一星期第一天是星期几，取值同Calendar.DAY_OF_WEEK（1为星期日，2为星期一，以此类推）
	private static int mFirstDayOfWeek = 1;
	// 作为默认的星期背景高度
	private static final int WEEK_HEIGHT_DP = 0;
	private int mTodayTextColor;
	private String mHolidayText = "";
	private String mWeekDayText = "";

	public MonthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public MonthView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MonthView(Context context) {
		this(context, null, 0);
	}

	/**
	 * Takes the theme's dialog button text colour for today's number and labels. It does not
	 * invalidate, so a theme change appears on the next redraw.
	 */
	public void onCalThemeChange() {
		CalThemeManager mgr = CalThemeManager.getInstance(getContext());
		CalThemeManager.CalThemeResource calThemeResource = mgr.getCalThemeResource();
		mTodayTextColor = getContext().getResources().getColor(
				calThemeResource.getDialogBtnTextColorId());
	}

	/**
	 * A null list is ignored and the old entries stay. Otherwise the entries are copied into this
	 * view's own list, so later changes to the caller's list do not affect drawing.
	 */
	public void setLunarAndFestivalDescList(List<CellDay> anCellDayList) {
		if (anCellDayList != null) {
			mLunarAndFestivalDescList.clear();
			mLunarAndFestivalDescList.addAll(anCellDayList);
			invalidate();
		}
	}

	/**
	 * Cell height is the screen width over 7, rounded down; for example, 1080 px gives 154 px
	 * rows. The mark radius shrinks by 1.5 on screens 480 px wide or narrower. initPaints must run
	 * before the font metrics are read, and the ceiled ascent-to-descent height positions every
	 * row's text.
	 */
	private void init() {
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		this.mCellHeight = (float) Math.floor((screenWidth / 7f));
		mWeekHeight = UiHelper.dipToPixels(mContext, WEEK_HEIGHT_DP);
		float radius = UiHelper.dipToPixels(mContext, MARK_RADIUS_DP);
		mMarkRadius = screenWidth > 480 ? radius : radius / 1.5f;
		initCalendars();
		initPaints();
		Paint.FontMetrics fm = mPaintDate.getFontMetrics();
		mTextHeight = (float) Math.ceil(fm.descent - fm.ascent);
		mWeekendList = HolidayWorkdayUtils.createHolidayList();
		mWorkdayList = HolidayWorkdayUtils.createWorkdayList();
		mTextVerticalMargin = UiHelper.dipToPixels(mContext, TEXT_VERTICAL_MARGIN_DP);
		// 获得“休”和“班”文字常量
		mHolidayText = getResources().getString(
				PackageUtil.getIdentifierString(mContext, "cx_holiday"));
		mWeekDayText = getResources().getString(
				PackageUtil.getIdentifierString(mContext, "cx_weekday"));
		onCalThemeChange();
	}

	private void initCalendars() {
		// mToday takes its time-of-day fields from mSelectedCal, as does the calendar that
		// drawGrid walks from mFirstDay. That shared time is what lets cal.equals(mToday) match on
		// today's cell.
		mToday = (Calendar) mSelectedCal.clone();
		Calendar now = Calendar.getInstance();
		mToday.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DATE));

		mFirstDay = (Calendar) mSelectedCal.clone();
		mFirstDay.set(Calendar.DAY_OF_MONTH, 1);

		int lastDays = getLastMonthDays(mFirstDay);
		int date = mSelectedCal.get(Calendar.DATE);
		mRowIndex = (lastDays + date) / 7;
	}

	/**
	 * A date's cell index is lastDays + date - 1. For example, with 3 leading days the 4th sits at
	 * cell 6 in row 0, and the 5th at cell 7 in row 1.
	 */
	public static int getRowIndexForCalendar(Calendar c) {
		Calendar firstDay = (Calendar) c.clone();
		firstDay.set(Calendar.DAY_OF_MONTH, 1);
		int lastDays = getLastMonthDays(firstDay);
		int date = c.get(Calendar.DATE);
		return (lastDays + date - 1) / 7;
	}

	/**
	 * 初始化画笔及相关信息
	 */
	private void initPaints() {
		// 星期背景色
		mPaintWeekBg = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWeekBg.setStyle(Paint.Style.FILL);
		mPaintWeekBg.setColor(Color.parseColor("#aaaadd"));

		Typeface tf = UiHelper.getSTHeiti_Light(mContext);

		// 数字日期画笔
		mPaintDate = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintDate.setTypeface(tf);
		mPaintDate.setStyle(Paint.Style.FILL);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,TEXT_SIZE_SP, dm);
		mPaintDate.setTextSize(textSize);
		mPaintDate.setColor(DATE_TEXT_COLOR);
		
		// 选中画笔
		mPaintSelectedDate = new Paint(mPaintDate);
		mPaintSelectedDate.setColor(DATE_TEXT_SELECTED_COLOR);
		
		// 节日画笔
		mPaintFestivalDate = new Paint(mPaintDate);
		mPaintFestivalDate.setColor(FESTIVAL_TEXT_COLOR);
		
		// 非本月数字颜色画笔
		mPaintGreyDate = new Paint(mPaintDate);
		mPaintGreyDate.setColor(DATE_GREY_TEXT_COLOR);
		
		// 今日背景色
		mPaintTodayBg = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintTodayBg.setStyle(Paint.Style.STROKE);
		mPaintTodayBg.setColor(Color.RED);
		mPaintTodayBg.setStrokeWidth(STROKE_WIDTH);
		
		// 选中日背景色
		mPaintSelectedBg = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSelectedBg.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintSelectedBg.setColor(Color.GREEN);
		
		// “休”/“班”画笔
		int weekdayAndWeekendTextSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, WEEKDAY_AND_WEEKEND_TEXT_SIZE_SP,
				dm);
		mPaintWeekdayAndWekend = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWeekdayAndWekend.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintWeekdayAndWekend.setTextSize(weekdayAndWeekendTextSize);
		
		// 标记点画笔
		mPaintColorMark = new Paint(mPaintDate);

		// 农历,节日画笔
		mPaintFestival = new Paint(mPaintDate);
		int lunarAndFestivalTextSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, LUNAR_ANR_FESTIVAL_SIZE_SP, dm);
		mPaintFestival.setTextSize(lunarAndFestivalTextSize);
		mPaintFestival.setColor(FESTIVAL_TEXT_COLOR);

		// 农历画笔
		mPaintLunar = new Paint(mPaintFestival);
		mPaintLunar.setColor(LUNAR_TEXT_COLOR);

	}

	/**
	 * 计算当月1号之前需要显示的上个月的天数（取决于一星期的第一天是星期几）
	 * 
	 * @param cal
	 * @return
	 */
	private static int getLastMonthDays(Calendar cal) {
		// Result range is 0..6. Example: if the 1st is a Tuesday (3) and weeks start on Monday
		// (2), there is 1 leading cell; if weeks start on Wednesday (4), 3 - 4 = -1 becomes 6.
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		// 与一星期第一天的差值即为前面空出的格子数
		int days = weekDay - mFirstDayOfWeek;
		if (days < 0) {
			days += 7;
		}
		return days;
	}

	/**
	 * Expects cal on the first of the month, as mFirstDay is. The result is a clone moved back by
	 * the leading days, and the argument is left unchanged.
	 */
	public static Calendar getFirstCellCal(Calendar cal) {
		// 从当月1号退回到第一个格子对应的日期
		int lastMonthDays = getLastMonthDays(cal);
		Calendar c = (Calendar) cal.clone();
		c.add(Calendar.DATE, -lastMonthDays);
		return c;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Left empty because this view has no children to place.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is whatever the parent offers. Height is the header plus six rows whose height
		// comes from the screen width, so rows are square only when the view spans the full screen
		// width.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mWeekHeight
				+ (int) (mCellHeight * ROW_COUNT));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.mWidth = w;
		this.mHeight = h;
		// Kept as a float so column positions do not add up rounding errors across seven columns.
		this.mCellWidth = (float) w / 7;
	}

	public int getViewHeight() {
		return mHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			genDownRect(x, y);
			// Returning true claims the gesture so the matching ACTION_UP is delivered here.
			return true;
		case MotionEvent.ACTION_UP:
			// mDownRect is in grid coordinates without the header, so y is shifted by mWeekHeight
			// before the test. Lifting the finger outside the pressed cell does nothing, which
			// cancels the tap.
			if (mDownRect == null
					|| mDownRect.contains((int) x, (int) (y - mWeekHeight))) {
				Calendar c = getFirstCellCal(mFirstDay);
				c.add(Calendar.DATE, mDownIndex);
				// A result of zero means the tapped cell belongs to the displayed month; leading
				// and trailing cells from other months go to the disabled path.
				if (CalendarUtil.compareMonth(c, mFirstDay) == 0) {
					mRowIndex = mDownIndex / 7;
					// Only the day of month is compared, which is enough because both dates are in
					// the same month here. A repeat tap keeps the current selection.
					if (c.get(Calendar.DAY_OF_MONTH) == mSelectedCal
							.get(Calendar.DAY_OF_MONTH)) {
						performCellAgainClick();
					} else {
						performCellClick(c);
					}
					invalidate();
				} else {
					performDisableCellClick(c);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * @Title: performCellClick
	 * @Description: 单元格点击
	 * @param clickCalendar
	 *            void
	 */
	private void performCellClick(Calendar clickCalendar) {
		// The selection changes only here. The click sound plays only when a listener is set.
		mSelectedCal = clickCalendar;
		if (mCellClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			mCellClickListener.onCellClick(mSelectedCal.getTimeInMillis());
		}
	}

	private void performCellAgainClick() {
		if (mCellClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			mCellClickListener.onCellAgainClick();
		}
	}

	private void performDisableCellClick(Calendar clickCalendar) {
		// 如果日历不在规定的时间范围内就不提示用户
		int year = clickCalendar.get(Calendar.YEAR);
		// Days in a year outside 1901 to 2100 give no callback and no sound.
		if (year < 1901 || year > 2100) {
			return;
		}

		if (mCellClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			mCellClickListener.onDisableCellClick(clickCalendar
					.getTimeInMillis());
		}
	}

	private void genDownRect(float x, float y) {
		int index[] = getTouchPos(x, y);
		if (index == null) {
			mDownRect = null;
		} else {
			// Example: with 154 px cells, column 2 spans x 308 to 462 and row 1 spans y 154 to
			// 308.
			int left = (int) (index[1] * mCellWidth);
			int top = (int) (index[0] * mCellHeight);
			mDownRect = new Rect(left, top, (int) (left + mCellWidth),
					(int) (top + mCellHeight));
		}

	}

	private int[] getTouchPos(float x, float y) {
		// 如果点击在头部 ，忽略它
		if (y <= mWeekHeight) {
			return null;
		}
		// Column and row are the touch's fraction of the width or grid height, scaled and
		// truncated. For example, x = 500 in a 1078 px view gives 500 / 1078 × 7 ≈ 3.24, which is
		// column 3.
		int column = (int) (x / mWidth * 7);
		int newHeight = (int) (mCellHeight * ROW_COUNT);
		int row = (int) ((y - mWeekHeight) / newHeight * ROW_COUNT);
		mDownIndex = row * 7 + column;
		return new int[] { row, column };
	}

	/**
	 * 
	 * @param day
	 * @return
	 */
	private String getDayOfWeekTxt(int day) {
		// 超过7时折回到一星期内（1为星期日）
		int tempDay = day;
		// Callers pass mFirstDayOfWeek + i, which can reach 13, so values above 7 wrap. For
		// example, a Monday start with i = 6 gives 8, which wraps to 1, Sunday.
		if (day > 7) {
			tempDay = day % 7;
		}
		String weedDayOfWeek = "";
		switch (tempDay) {
		case 1:
			weedDayOfWeek = mContext.getString(PackageUtil
					.getIdentifierString(mContext, "cx_sunday"));
			break;
		case 2:
			weedDayOfWeek = mContext.getString(PackageUtil
					.getIdentifierString(mContext, "cx_monday"));
			break;
		case 3:
			weedDayOfWeek = mContext.getString(PackageUtil
					.getIdentifierString(mContext, "cx_tuesday"));
			break;
		case 4:
			weedDayOfWeek = mContext.getString(PackageUtil
					.getIdentifierString(mContext, "cx_wednesday"));
			break;
		case 5:
			weedDayOfWeek = mContext.getString(PackageUtil
					.getIdentifierString(mContext, "cx_thursday"));
			break;
		case 6:
			weedDayOfWeek = mContext.getString(PackageUtil
					.getIdentifierString(mContext, "cx_friday"));
			break;
		case 7:
			weedDayOfWeek = mContext.getString(PackageUtil
					.getIdentifierString(mContext, "cx_saturday"));
			break;
		default:
			break;
		}
		return weedDayOfWeek;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The grid is drawn first. The week header is drawn only when its height is non-zero, and
		// WEEK_HEIGHT_DP makes it zero.
		drawGrid(canvas, mFirstDay);
		if (mWeekHeight != 0)
			drawWeek(canvas);
	}

	private void drawWeek(Canvas canvas) {
		int textWidth = 0;
		// 画背景色
		Rect r = new Rect(0, 0, mWidth, mWeekHeight);
		canvas.drawRect(r, mPaintWeekBg);
		// 计算文字绘制的位置
		float textY = mWeekHeight / 2 + mTextHeight / 3;

		// 画星期
		for (int i = 0; i < 7; i++) {
			String txt = getDayOfWeekTxt(mFirstDayOfWeek + i);
			// Width is measured once from the first label and reused to centre all seven, which
			// assumes the labels are the same width.
			if (textWidth == 0) {
				textWidth = (int) mPaintDate.measureText(txt);
			}
			float textX = i * mCellWidth + mCellWidth / 2 - (textWidth / 2);
			canvas.drawText(txt, textX, textY, mPaintDate);
		}
	}

	/**
	 * 画日历体
	 * 
	 * @param canvas
	 * @param firstCal
	 */
	private void drawGrid(Canvas canvas, Calendar firstCal) {
		// cal is a clone that moves one day per cell. Every cell advances it, even skipped ones,
		// so each date stays at its grid position.
		Calendar cal = MonthView.getFirstCellCal(firstCal);
		int curDays = CalendarUtil.getMonthDays(firstCal);
		int lastDays = getLastMonthDays(firstCal);
		// 画6行（因为最多会要6行来显示）
		for (int i = 0; i < ROW_COUNT; i++) {
			float baseY = i * mCellHeight + mWeekHeight + mCellMarginTop;
			float markY = baseY + mTextVerticalMargin;
			// The number is centred on the selected bitmap's height. The holiday label sits one
			// text height above it and the lunar text about a third below. Without a bitmap the
			// height and margin are 0, so the number sits near the top of the row.
			float textY = mCellSelectedBGHeight / 2 + baseY + mTextHeight / 4;
			float lunarTextY = textY + mTextHeight / 3 + mTextVerticalMargin;
			float holidayY = textY - mTextHeight + mTextVerticalMargin;
			// 每行7个日历格子
			for (int j = 0; j < 7; j++) {
				int year = cal.get(Calendar.YEAR);
				// Cells outside 1901 to 2100 are left blank but still advance the date.
				if (year < 1901 || year > 2100) {
					cal.add(Calendar.DATE, 1);
					continue;
				}
				float baseX = j * mCellWidth;
				float cellX = baseX + (mCellWidth - mCellSelectedBGWidth) / 2;
				float markX = cellX + mCellSelectedBGWidth - mTextVerticalMargin
						* 3;
				String text = String.valueOf(cal.get(Calendar.DATE));
				int textWidth = (int) mPaintDate.measureText(text);
				float textX = baseX + mCellWidth / 2 - (textWidth / 2);
				// Example: with lastDays 3 and a 30-day month, cells 3 to 32 are in the current
				// month.
				boolean isCurrentMonth = i * 7 + j >= lastDays
						&& i * 7 + j < lastDays + curDays;

				CellDay cellday = null;
				if ((i * 7 + j) >= 0
						&& (i * 7 + j) < mLunarAndFestivalDescList.size()) {
					cellday = mLunarAndFestivalDescList.get(i * 7 + j);
				}
				// Today's highlight is drawn before the selected background, so on the same cell
				// the selection covers it.
				boolean isToday = cal.equals(mToday);
				boolean isSelected = false;
				// 是否画被选中
				if (isCurrentMonth) {
					if (isToday) // 今日绘制今日背景
						drawToday(canvas, cellX, baseY);
					if (mShowSelectedDate && cal.equals(mSelectedCal)) {
						drawSelectedCell(canvas, cellX, baseY);
						mPaintSelectedDate.setColor(DATE_TEXT_SELECTED_COLOR);
						canvas.drawText(text, textX, textY, mPaintSelectedDate);
						isSelected = true;
					} else {
						if ((cellday != null) && cellday.isFestival()) {
							mPaintSelectedDate.setColor(mTodayTextColor);
							canvas.drawText(text, textX, textY,
									isToday ? mPaintSelectedDate
											: mPaintDate);
						} else {
							mPaintSelectedDate.setColor(mTodayTextColor);
							canvas.drawText(text, textX, textY,
									isToday ? mPaintSelectedDate
											: mPaintDate);
						}
					}
					int markCount = mMarkData.size();
					// markIndex is the zero-based day of month, and the map uses one-based keys.
					// For example, with lastDays 3, cell 10 gives index 7, which looks up key 8,
					// the 8th.
					int markIndex = (i * 7 + j - lastDays);
					if (markIndex < markCount
							&& markIndex >= 0
							&& mMarkData.containsKey(markIndex + 1)
							&& mMarkData.get(markIndex + 1) != -1) {
						drawMark(canvas, markX, markY, isSelected,
								mMarkData.get(markIndex + 1));
					}
				} else {
					// 非本月日子字体为灰色
					canvas.drawText(text, textX, textY, mPaintGreyDate);
				}

				// 画“休”或“班”
				if (HolidayWorkdayUtils.isHoliday(mWeekendList, cal)) {
					int holidayWorkDayTextColor;
					if (isSelected){
						// 选中为白色
						holidayWorkDayTextColor = DATE_TEXT_SELECTED_COLOR;
					} else if (isToday){
						holidayWorkDayTextColor = mTodayTextColor;
					} else {
						holidayWorkDayTextColor = HOLIDAY_TEXT_COLOR;
					}
					drawWeekdayAndHoliday(canvas, baseX, holidayY, true, isCurrentMonth,
							holidayWorkDayTextColor);
				} else if (HolidayWorkdayUtils.isWorkday(mWorkdayList, cal)) {
					drawWeekdayAndHoliday(canvas, baseX, holidayY, false, isCurrentMonth,
							isSelected ? DATE_TEXT_SELECTED_COLOR
									: (isToday ? mTodayTextColor
											: WEEKDAY_TEXT_COLOR));
				}
				// 画节日、家事或是农历
				drawLunarOrFestivalDesc(canvas, baseX, lunarTextY, cellday, isCurrentMonth,
						isSelected ? DATE_TEXT_SELECTED_COLOR
								: (isToday ? mTodayTextColor
										: LUNAR_TEXT_COLOR));

				// Advancing at the end of each pass keeps cal in step with row i and column j.
				cal.add(Calendar.DATE, 1);
			}
		}
	}

	/**
	 * 绘制今日格子的边框
	 * 
	 * @param canvas
	 * @param left
	 * @param top
	 */
	private void drawToday(Canvas canvas, float left, float top) {
		// A bitmap is drawn at its own size from (left, top); without one, a stroked rectangle one
		// cell in size is drawn from the same point.
		if (mCellTodayBG != null) {
			canvas.drawBitmap(mCellTodayBG, left, top, null);
		} else {
			RectF r = new RectF(left, top, mCellWidth + left, mCellHeight + top);
			canvas.drawRect(r, mPaintTodayBg);
		}
	}

	/**
	 * 绘制选中区域的格子
	 * 
	 * @param canvas
	 * @param left
	 * @param top
	 */
	private void drawSelectedCell(Canvas canvas, float left, float top) {
		if (mCellSelectedBG != null) {
			canvas.drawBitmap(mCellSelectedBG, left, top, null);
		} else {
			RectF r = new RectF(left, top, mCellWidth + left, mCellHeight + top);
			canvas.drawRect(r, mPaintSelectedBg);
		}
	}

	/**
	 * 绘制日程标记的点
	 * 
	 * @param canvas
	 * @param markX
	 * @param markY
	 * @param isSelected
	 *            是否被选中
	 * @param color
	 *            标记的颜色
	 */
	private void drawMark(Canvas canvas, float markX, float markY,
			boolean isSelected, int color) {

		// The mark paint is shared, so its colour is set on every call before drawing.
		mPaintColorMark.setColor(color);
		canvas.drawCircle(markX, markY, mMarkRadius, mPaintColorMark);
	}
	
	private void drawWeekdayAndHoliday(Canvas canvas, float x, float y,
			boolean isHoliday, boolean isCurrentMonth, int textcolor){
		float cx, cy;
		String text = isHoliday ? mHolidayText : mWeekDayText;
		float textWidth = mPaintLunar.measureText(text);
		// Horizontally centred in the cell: left edge plus half the cell width minus half the text
		// width.
		cx = x + mCellWidth / 2 - (textWidth / 2);
		cy = y;
		mPaintWeekdayAndWekend.setColor(textcolor);
		canvas.drawText(text, cx, cy, mPaintWeekdayAndWekend);
	}

	/**
	 * 绘制农历日期或节假日提示
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 * @param anCellDay
	 * @param isCurrentMonth
	 * @param textcolor
	 */
	private void drawLunarOrFestivalDesc(Canvas canvas, float x, float y,
			CellDay anCellDay, boolean isCurrentMonth, int textcolor) {
		if (anCellDay != null) {

			String desc = anCellDay.getDesc();
			float cx, cy;
			float textWidth = mPaintLunar.measureText(desc);
			cx = x + mCellWidth / 2 - (textWidth / 2);
			cy = y;
			// Descriptions for days outside the month are always grey, whatever textcolor is
			// passed.
			if (isCurrentMonth) {
				mPaintLunar.setColor(textcolor);
				canvas.drawText(desc, cx, cy, mPaintLunar);
			} else {
				mPaintLunar.setColor(DATE_GREY_TEXT_COLOR);
				canvas.drawText(desc, cx, cy, mPaintLunar);
			}
		}

	}

	/**
	 * 设置MonthView的日期，相当于指定某一月，某一天
	 * 
	 * @param c
	 * @param selectedDate
	 */
	public void setup(Calendar c, int selectedDate) {
		EvtLog.d(TAG, "setup: " + CalendarUtil.CalendarToString(c) + ", "
				+ selectedDate);
		// The day is clamped to the month's length; for example, asking for the 31st of a 28-day
		// February gives the 28th. initCalendars then rebuilds today, the first day and the row
		// from the new selection.
		mSelectedCal = (Calendar) c.clone();
		int days = CalendarUtil.getMonthDays(c);
		mSelectedCal.set(Calendar.DATE, Math.min(selectedDate, days));
		initCalendars();
		invalidate();
	}

	/**
	 * 设置指定日期的格子是否处于被选中状态（没有被选中时，将被高亮的区域为今日日期格子）
	 * 
	 * @param isShow
	 *            是否选中
	 */
	public void showSelectedDay(boolean isShow) {
		// When this is false, only today's cell is highlighted and the selected day gets no
		// background.
		mShowSelectedDate = isShow;
		invalidate();
	}

	/**
	 * 对日历的格子设置标记color（键为当月日期，条目数须与当月天数相同，否则清空标记）
	 * 
	 * @param markMap
	 */
	public void showMarks(Map<Integer, Integer> markMap) {
		// Null is ignored. Otherwise old marks are cleared, and the new ones are copied only if
		// the entry count equals the selected month's length; 30 entries for a 31-day month leaves
		// no marks.
		if (markMap != null) {
			mMarkData.clear();
			int days = CalendarUtil.getMonthDays(mSelectedCal);
			if (markMap.size() == days) {
				mMarkData.putAll(markMap);
			}
			invalidate();
		}
	}

	/**
	 * 设置Cell的背景
	 * 
	 * @param today
	 *            今日Cell背景
	 * @param seleted
	 *            选中Cell背景
	 */
	public void setCellBitmap(Bitmap today, Bitmap seleted) {
		// No invalidate is made here. Example margin: a 154 px row with a 120 px bitmap gives (154
		// - 120) / 2 = 17.
		this.mCellTodayBG = today;
		this.mCellSelectedBG = seleted;
		if (mCellSelectedBG != null) {
			// Both sizes come from the selected bitmap, and they are updated only when a selected
			// bitmap is given.
			mCellSelectedBGHeight = mCellSelectedBG.getHeight();
			mCellSelectedBGWidth = mCellSelectedBG.getWidth();
			mCellMarginTop = (mCellHeight - mCellSelectedBGHeight) / 2;
		}
	}

	/**
	 * 获取选中日期
	 * 
	 * @return
	 */
	public Calendar getCalendar() {
		// Returns a copy, so callers cannot change the view's selection.
		return (Calendar) mSelectedCal.clone();
	}

	/**
	 * 设置日历一星期的第一天是从星期几开始（取值1~7，1代表星期天，2代表星期一，以此类推，默认为星期天作为一星期的第一天）
	 * 
	 * @param day
	 */
	public void setFirstDayOfWeek(int day) {
		// Values outside 1 to 7 are silently ignored but still trigger a redraw. Because the field
		// is static, every MonthView picks up the new week start on its next draw.
		if (day < 1 || day > 7) {
			;
		} else {
			mFirstDayOfWeek = day;
		}
		invalidate();
	}

	/**
	 * Passing null stops all callbacks and also the click sounds, since they play only when a
	 * listener is set.
	 */
	public void setOnCellClickListener(OnCellClickListener listener) {
		this.mCellClickListener = listener;
	}
}
