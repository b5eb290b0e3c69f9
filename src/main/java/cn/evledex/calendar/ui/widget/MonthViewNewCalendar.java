/*
 * Draws one month as a grid of ROW_COUNT rows (6 by default) by seven columns and turns taps on it
 * into date callbacks. setup fixes the selected date, and initCalendars derives today, the first
 * of the month and the selected row from it. drawGrid then walks day by day from the first cell,
 * which getFirstCellCal moves back into the previous month according to the static first day of
 * week. Each cell may get a today or selected background, a date number, a mark dot from
 * showMarks, a holiday or workday label and a lunar or festival text. A tap records its cell on
 * ACTION_DOWN and is reported on ACTION_UP as a click, a repeat click on the selected day, or a
 * click on a day outside the month.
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
 * 月视图
 * 
 */
public class MonthViewNewCalendar extends View implements CalThemeManager.ICalThemeChanged {

	private static final String TAG = "MonthView";

	private Context mContext;

	private OnCellClickListener mCellClickListener;

	/**
	 * mToday is today's date and mFirstDay is the first of the shown month; both are cloned from
	 * mSelectedCal in initCalendars, so they keep its time of day.
	 */
	private Calendar mToday;
	private Calendar mFirstDay;

	// 日期字体颜色
	private final static int DATE_TEXT_COLOR = Color.parseColor("#333333");
	// 灰色日期字体颜色
	private final static int DATE_GREY_TEXT_COLOR = Color.parseColor("#999999");
	// 被选中日期字体颜色
	private static final int DATE_TEXT_SELECTED_COLOR = Color.WHITE;

	// 横线颜色
	private final static int LINE_COLOR = Color.parseColor("#cbcbcb");
	// 佳节和农历颜色
	private final static int FESTIVAL_TEXT_COLOR = Color
			.parseColor("#999999");
	private final static int LUNAR_TEXT_COLOR = Color.parseColor("#333333");
	private final static int WEEKDAY_TEXT_COLOR = Color.parseColor("#ffb63b");
	private final static int HOLIDAY_TEXT_COLOR = Color.parseColor("#8cc342");

	// 日历中的标记点颜色
	private final static int MARK_DEEP_COLOR = Color.parseColor("#aaaaaa");
	private final static int MARK_SHADOW_COLOR = Color.parseColor("#c5c5c5");

	// 日期边距
	private final static float Cell_MARGIN_DIP = 16;
	/**
	 * Cell_MARGIN_DIP in pixels, set in init; drawGrid lifts each row by half of it and uses it to
	 * place mark dots and dividers.
	 */
	private float Cell_MARGIN;

	// 日期周末字体颜色
	private final static int WEEKEND_TEXT_COLOR = 0xff999999;

	// 第一列是周几
	private static int mFirstDayOfWeek = Calendar.SUNDAY;
	// 日期字体大小
	private static final int TEXT_SIZE_SP = 15;
	// 周几和周末字体大小
	private static final int WEEKDAY_AND_WEEKEND_TEXT_SIZE_SP = 10;
	// 农历和佳节字体大小
	private static final int LUNAR_ANR_FESTIVAL_SIZE_SP = 9;

	// 日期字体画笔
	private Paint mPaintDate;

	/**
	 * Grey date paint, used for date numbers in the first and last columns.
	 */
	private Paint mPaintDate_SHADOW;

	// 灰色日期画笔
	private Paint mPaintGreyDate;
	// 被选中的日期背景
	private Paint mPaintSelectedBg;
	// 被选中日期
	private Paint mPaintSelectedDate;
	// 周几
	private Paint mPaintWeekdayAndWekend;
	// 佳节
	private Paint mPaintFestival;
	// 画农历
	private Paint mPaintLunar;
	// 节日
	private Paint mPaintFestivalDate;
	// 背景画笔
	private Paint mPaintWeekBg;
	// 今天背景画笔
	private Paint mPaintTodayBg;
	private Paint mPaintColorMark;
	private Paint mPaintLine;

	/**
	 * Colour for today's date number and labels; nothing in this class assigns it again.
	 */
	private int mTodayTextColor = LUNAR_TEXT_COLOR;
	// 宽高
	private int mWidth;
	private int mHeight;
	// 屏幕宽度
	private int screenWidth;
	// 每个格子的高宽，根据当前屏幕宽度平分7等份后得
	private float mCellWidth;
	/**
	 * mCellHeight comes from the screen width in init, while mCellWidth comes from the view width
	 * in onSizeChanged.
	 */
	private float mCellHeight;
	// 日期文字高度
	private float mTextHeight;
	// 显示的农历阳历节假日描述
	private List<CellDay> mLunarAndFestivalDescList = new ArrayList<CellDay>();

	// 被选择的时间
	private Calendar mSelectedCal = Calendar.getInstance();
	// 是否显示被选择的日期
	private boolean mShowSelectedDate;

	/**
	 * Keys are 1-based days of the shown month, values a colour type where -1 means no dot; filled
	 * only by showMarks.
	 */
	@SuppressLint("UseSparseArrays")
	private final Map<Integer, Integer> mMarkData = new HashMap<Integer, Integer>();

	// 标记点半径
	private final static int MARK_RADIUS_DP = 4;
	private float mMarkRadius;

	private Bitmap mCellSelectedBG;
	private Bitmap mCellTodayBG;

	private int mCellSelectedBGHeight;
	private int mCellSelectedBGWidth;
	// height减去的margin，这样能保证行与行之间间距接近
	private float mCellMarginTop;
	// 节假日文字垂直边距
	private static final int TEXT_VERTICAL_MARGIN_DP = 4;
	private static final int WEEK_HEIGHT_DP = 0;
	private static final int STROKE_WIDTH = 2;

	/**
	 * With WEEK_HEIGHT_DP at 0 this is 0 px, so onDraw skips the weekday header and grid rows
	 * start at y = 0.
	 */
	private int mWeekHeight;
	// 节假日文字
	private String mHolidayText = "";
	private String mWeekDayText = "";

	// 节假日文字垂直距离描文字默认4
	private int mTextVerticalMargin;

	// 被点击的item下标
	private int mDownIndex;
	/**
	 * Set together on ACTION_DOWN: mDownIndex is the row-major cell index (row * 7 + col) and
	 * mDownRect that cell's bounds in grid coordinates.
	 */
	private Rect mDownRect;

	/**
	 * 一个月有几行
	 */
	public static int ROW_COUNT = 6;

	// 节假日
	private List<String> mWeekendList;
	// 工作日
	private List<String> mWorkdayList;

	/**
	 * Row of the selected date, set by initCalendars and by a tap inside the month.
	 */
	private int mRowIndex;

	public MonthViewNewCalendar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		// init reads mContext, so the field must be assigned first.
		init();
	}

	public MonthViewNewCalendar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MonthViewNewCalendar(Context context) {
		this(context, null);
	}

	@Override
	public void onCalThemeChange() {
	}
	
	/**
	 * A null list is ignored and the old entries stay; drawGrid reads entries by grid cell index,
	 * so entry 0 belongs to the first cell, which may lie in the previous month.
	 */
	public void setLunarAndFestivalDescList(List<CellDay> lunarAndFestivalDescList){
		if(lunarAndFestivalDescList != null){
			this.mLunarAndFestivalDescList.clear();
			this.mLunarAndFestivalDescList.addAll(lunarAndFestivalDescList);
			invalidate();
		}
	}

	private void init() {
		Cell_MARGIN = UiHelper.dipToPixels(mContext, Cell_MARGIN_DIP);
		screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		// Cells are sized from the screen width, not the view width: a 1080 px wide screen gives
		// floor(1080 / 7) = 154 px rows.
		mCellHeight = (float) Math.floor(screenWidth / 7.0f);


		mWeekHeight = UiHelper.dipToPixels(mContext, WEEK_HEIGHT_DP);
		float radius = UiHelper.dipToPixels(mContext, MARK_RADIUS_DP);
		// On screens 480 px wide or less the dot radius is divided by 1.5.
		mMarkRadius = screenWidth > 480 ? radius : radius / 1.5f;
		initCalendars();
		initPaints();
		// 通过FontMetrics计算文字高度
		Paint.FontMetrics fm = mPaintDate.getFontMetrics();
		// Needs mPaintDate, so initPaints must run before this line.
		mTextHeight = (float) Math.ceil(fm.descent - fm.ascent);
		mWeekendList = HolidayWorkdayUtils.createHolidayList();
		mWorkdayList = HolidayWorkdayUtils.createWorkdayList();
		mTextVerticalMargin = UiHelper.dipToPixels(mContext,
				TEXT_VERTICAL_MARGIN_DP);

		mHolidayText = getResources().getString(
				PackageUtil.getIdentifierString(mContext, "cx_holiday"));
		mWeekDayText = getResources().getString(
				PackageUtil.getIdentifierString(mContext, "cx_weekday"));

		onCalThemeChange();
	}

	private void initCalendars() {
		// The day fields are replaced with today's while mSelectedCal's time of day is kept, so
		// the Calendar.equals checks in drawGrid can match.
		mToday = (Calendar) mSelectedCal.clone();
		Calendar temp = Calendar.getInstance();
		mToday.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp
				.get(Calendar.DAY_OF_MONTH));
		mFirstDay = (Calendar) mSelectedCal.clone();
		mFirstDay.set(Calendar.DATE, 1);
		int lastDays = getLastMonthDays(mFirstDay);
		int date = mSelectedCal.get(Calendar.DATE);
		mRowIndex = ((lastDays + date) / 7);
	}

	/**
	 * Zero-based row of the given date. Example with Sunday first: a month starting on Wednesday
	 * has 3 leading days, so day 4 gives (3 + 4 - 1) / 7 = 0 and day 5 gives 1.
	 */
	public static int getRowIndexForCalendar(Calendar calendar) {
		Calendar mFirstDay = (Calendar) calendar.clone();
		mFirstDay.set(Calendar.DATE, 1);
		int lastDays = getLastMonthDays(mFirstDay);
		int date = calendar.get(Calendar.DATE);
		return (lastDays + date - 1) / 7;
	}

	/**
	 * The other date paints are copies of mPaintDate, so it must be fully set up before they are
	 * made; later changes to mPaintDate do not reach them.
	 */
	private void initPaints() {
		mPaintWeekBg = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWeekBg.setStyle(Paint.Style.FILL);
		mPaintWeekBg.setColor(Color.parseColor("#aaaadd"));

		Typeface typeFace = UiHelper.getSTHeiti_Light(mContext);// 字体样式
		mPaintDate = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintDate.setTypeface(typeFace);
		mPaintDate.setStyle(Paint.Style.FILL);

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int mTextSizePx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, metrics);
		mPaintDate.setTextSize(mTextSizePx);

		mPaintDate.setColor(DATE_TEXT_COLOR);

		mPaintDate_SHADOW = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintDate_SHADOW.setTypeface(typeFace);
		mPaintDate_SHADOW.setStyle(Paint.Style.FILL);
		DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
		int textsize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, metric);
		mPaintDate_SHADOW.setTextSize(textsize);
		mPaintDate_SHADOW.setColor(WEEKEND_TEXT_COLOR);

		// Colour of this paint is set again before each use in drawGrid, as it serves both the
		// selected and the today number.
		mPaintSelectedDate = new Paint(mPaintDate);
		mPaintSelectedDate.setColor(DATE_TEXT_SELECTED_COLOR);

		mPaintFestivalDate = new Paint(mPaintDate);
		mPaintFestivalDate.setColor(FESTIVAL_TEXT_COLOR);
		mPaintGreyDate = new Paint(mPaintDate);
		mPaintGreyDate.setColor(DATE_GREY_TEXT_COLOR);
		mPaintTodayBg = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintTodayBg.setStyle(Paint.Style.STROKE);
		mPaintTodayBg.setColor(Color.RED);
		mPaintTodayBg.setStrokeWidth(STROKE_WIDTH);
		mPaintSelectedBg = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSelectedBg.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintSelectedBg.setColor(Color.GREEN);

		mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintLine.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintLine.setColor(LINE_COLOR);
		mPaintLine.setStrokeWidth(1);

		int weekdayAndWeekendTextSizePx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, WEEKDAY_AND_WEEKEND_TEXT_SIZE_SP,
				metric);
		mPaintWeekdayAndWekend = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWeekdayAndWekend.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintWeekdayAndWekend.setTextSize(weekdayAndWeekendTextSizePx);

		// Colour is set per dot in drawMark.
		mPaintColorMark = new Paint(mPaintDate);
		mPaintFestival = new Paint(mPaintDate);

		// mPaintFestival keeps the date typeface but gets the smaller size, and mPaintLunar below
		// copies it.
		int lunarAndFestivalTextSizePx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, LUNAR_ANR_FESTIVAL_SIZE_SP, metric);
		mPaintFestival.setTextSize(lunarAndFestivalTextSizePx);

		mPaintFestival.setColor(FESTIVAL_TEXT_COLOR);

		mPaintLunar = new Paint(mPaintFestival);
		mPaintLunar.setColor(LUNAR_TEXT_COLOR);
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
	 * @param firstDay 当月第一天
	 * @return 第一行中属于上个月的天数
	 */
	private static int getLastMonthDays(Calendar firstDay) {
		// Days between the first column's weekday and the month's first day. With Sunday first, a
		// month starting Monday (2) gives 2 - 1 = 1; with Monday first, a month starting Sunday
		// gives 1 - 2 + 7 = 6.
		int week = firstDay.get(Calendar.DAY_OF_WEEK);
		int firstDayOfWeek = mFirstDayOfWeek;

		int deta = week - firstDayOfWeek;
		if (deta < 0)
			deta += 7;
		return deta;
	}

	/**
	 * @param firstDay
	 * @return 返回日历第一天时间
	 */
	public static Calendar getFirstCellCal(Calendar firstDay) {
		// Example: with Sunday first and the 1st on a Wednesday, 3 days are subtracted, so the
		// first cell is the previous month's last Sunday.
		int lastMonthDays = getLastMonthDays(firstDay);
		Calendar temp = (Calendar) firstDay.clone();
		temp.add(Calendar.DATE, -lastMonthDays);

		return temp;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height covers all rows regardless of how many the month needs: 0 + 154 * 6 = 924 px on a
		// 1080 px wide screen.
		int height = mWeekHeight + (int) (mCellHeight * ROW_COUNT);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		// Floored, so the seven cells can leave a few pixels spare: 1080 / 7 gives 154 and 2 px
		// left over.
		mCellWidth = (float) Math.floor((float) w / 7);
	}

	public int getViewHeight() {
		return mHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		// Returning true on ACTION_DOWN makes the view receive the rest of the gesture, including
		// ACTION_UP.
		case MotionEvent.ACTION_DOWN:
			genDownRect(x, y);
			return true;
		case MotionEvent.ACTION_UP:
			// mDownRect is in grid coordinates, so the header height is taken off y before the
			// check; a finger lifted in another cell does nothing.
			if (mDownRect == null || mDownRect.contains((int) x, (int) (y - mWeekHeight))) {
				// The tapped date is the first cell's date plus the row-major index stored on
				// ACTION_DOWN.
				Calendar temp = getFirstCellCal(mFirstDay);
				temp.add(Calendar.DATE, mDownIndex);
				int sameMonth = CalendarUtil
						.compareMonth(temp, mFirstDay);
				// A result of 0 from compareMonth is taken as the tapped day lying in the shown
				// month; other days go to performDisableCellClick.
				if (sameMonth == 0) {
					mRowIndex = mDownIndex / 7;
					// Only the day of month is compared, which is enough because the month was
					// already checked above.
					if (temp.get(Calendar.DATE) == mSelectedCal
							.get(Calendar.DATE)) {
						performCellAgainClick();
					} else {
						performCellClick(temp);
					}
					invalidate();
				} else
					performDisableCellClick(temp);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void performCellClick(Calendar temp) {
		// The selection changes even when no listener is set; only the sound and callback depend
		// on it.
		mSelectedCal = temp;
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

	private void performDisableCellClick(Calendar temp) {
		int year = temp.get(Calendar.YEAR);
		// Days outside 1901 to 2100 are ignored, the same range drawGrid leaves blank.
		if (year >= 1901 && year <= 2100 && mCellClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			mCellClickListener.onDisableCellClick(temp.getTimeInMillis());
		}
	}

	private void genDownRect(float downX, float downY) {
		int[] pos = getTouchPos(downX, downY);
		if (pos == null)
			mDownRect = null;
		else {
			// Cell bounds from row and column, e.g. row 2, column 3 with 154 px cells gives left
			// 462, top 308.
			int left = (int) (pos[1] * mCellWidth);
			int top = (int) (pos[0] * mCellHeight);
			mDownRect = new Rect(left, top, (int) (left + mCellWidth),
					(int) (top + mCellHeight));
		}
	}

	/**
	 * 根据onTouch事件返回当前点击位置信息
	 * 
	 * @param x
	 * @param y
	 * @return pos[0] pos[1]分别为第几行第几列
	 */
	private int[] getTouchPos(float x, float y) {
		if (y <= mWeekHeight)
			return null;
		int[] pos = new int[2];
		// Column from the share of the width, e.g. x = 500 on a 1080 px view gives (500 / 1080) *
		// 7 = 3.24, so column 3.
		int col = (int) ((x / mWidth) * 7);
		// Row from the share of the grid height, e.g. y = 400 on a 924 px grid gives (400 / 924) *
		// 6 = 2.6, so row 2.
		int row = (int) (((y - mWeekHeight) / (int) (mCellHeight * ROW_COUNT)) * ROW_COUNT);
		// Side effect: stores the tapped cell index that onTouchEvent reads on ACTION_UP.
		mDownIndex = row * 7 + col;
		pos[0] = row;
		pos[1] = col;

		return pos;
	}

	/**
	 * @param dayOfWeek
	 * @return 返回星期几文字描述
	 */
	private String getDayOfWeekTxt(int dayOfWeek) {
		// Wraps values above 7 so mFirstDayOfWeek + i stays a Calendar weekday, e.g. Monday (2) +
		// 6 = 8 becomes 1, Sunday.
		int c = dayOfWeek > 7 ? dayOfWeek % 
				7 : dayOfWeek;
		String str = "";
		switch(c){
		case Calendar.SUNDAY:
			str = mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_sunday"));
			break;
		case Calendar.MONDAY:
			str = mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_monday"));
			break;
		case Calendar.TUESDAY:
			str = mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_tuesday"));
			break;
		case Calendar.WEDNESDAY:
			str = mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_wednesday"));
			break;
		case Calendar.THURSDAY:
			str = mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_thursday"));
			break;
		case Calendar.FRIDAY:
			str = mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_friday"));
			break;
		case Calendar.SATURDAY:
			str = mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_saturday"));
			break;
		}
		return str;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawGrid(canvas, mFirstDay);
		if (mWeekHeight != 0)
			drawWeek(canvas);
	}

	private void drawWeek(Canvas canvas) {
		int textWidth = 0;
		Rect rect = new Rect(0, 0, mWidth, mWeekHeight);
		canvas.drawRect(rect, mPaintWeekBg);

		// Baseline placed a third of the text height below the header's middle.
		float offsetY = mWeekHeight / 2 + mTextHeight / 3f;
		for (int i = 0; i < 7; i++) {
			String dayOfWeek = getDayOfWeekTxt(mFirstDayOfWeek + i);
			// Width is measured once from the first label and reused to centre all seven.
			if (textWidth == 0)
				textWidth = (int) mPaintDate.measureText(dayOfWeek);
			float offsetX = i * mCellWidth + mCellWidth / 2f - (textWidth / 2);
			canvas.drawText(dayOfWeek, offsetX, offsetY, mPaintDate);
		}
	}

	// 画日期表格
	private void drawGrid(Canvas canvas, Calendar firstDay) {
		// calendar starts at the first cell and gains one day per cell, so at each step it holds
		// that cell's date.
		Calendar calendar = getFirstCellCal(firstDay);

		int curMonthDays = CalendarUtil.getMonthDays(firstDay);
		int lastMonthDays = getLastMonthDays(firstDay);

		for (int row = 0; row < ROW_COUNT; row++) {
			// 横向画表格
			float pointY = row * mCellHeight + mWeekHeight + mCellMarginTop - Cell_MARGIN / 2;

			float colorMarkY = pointY + mTextVerticalMargin
					+ mTextVerticalMargin / 2 + Cell_MARGIN * 2 + 1;

			float baseY = pointY + mCellSelectedBGHeight / 2 + mTextHeight / 4;
			float lunarOrFestivalOfCellY = baseY + mTextHeight / 3
					+ mTextVerticalMargin;
			float holidssOfWeekdayY = baseY - mTextHeight + mTextVerticalMargin;

			// 分割线
			if (row != 0) {
				// Drawn above every row but the first, a little above the row's content and across
				// the full screen width.
				drawDividerLine(canvas, 0, pointY - Cell_MARGIN / 6, screenWidth, pointY - Cell_MARGIN / 6);
			}

			for (int col = 0; col < 7; col++) {
				int year = calendar.get(Calendar.YEAR);
				// Dates outside 1901 to 2100 are left blank, but the calendar still advances so
				// later cells keep matching their index.
				if (year < 1901 || year > 2100) {
					calendar.add(Calendar.DATE, 1);
					continue;
				}
				float baseX = col * mCellWidth;
				// Left edge of the background bitmap, centred horizontally in the cell.
				float pointX = baseX + (mCellWidth - mCellSelectedBGWidth) / 2;

				float colorMarkX = pointX + mCellSelectedBGWidth
						- mTextVerticalMargin * 3 - mTextHeight / 3;
				String dateTxt = String.valueOf(calendar.get(Calendar.DATE));
				// 目前认为日期高宽一样
				int textSize = (int) mPaintDate.measureText(dateTxt);
				float dateX = baseX + mCellWidth / 2 - (textSize / 2);
				int index = row * 7 + col;
				// Example: with 3 leading days and a 30-day month, indices 3 to 32 belong to the
				// shown month.
				boolean isCurrentMonth = index >= lastMonthDays
						&& index < (lastMonthDays + curMonthDays);
				// 农历或佳节
				CellDay cellDay = null;
				if (index >= 0 && index < mLunarAndFestivalDescList.size()) {
					cellDay = mLunarAndFestivalDescList.get(index);
				}
				boolean isSelected = false;
				// Calendar.equals compares the full instant, so this and the selected check rely
				// on all these calendars carrying mSelectedCal's time of day.
				boolean isToday = calendar.equals(mToday);

				if (isCurrentMonth) {
					if (isToday) {
						drawToday(canvas, pointX, pointY);
					}
					// 画选中后背景
					if (mShowSelectedDate && calendar.equals(mSelectedCal)) {
						drawSelectedCell(canvas, pointX, pointY);
						isSelected = true;
						mPaintSelectedDate.setColor(DATE_TEXT_SELECTED_COLOR);
						canvas.drawText(dateTxt, dateX, baseY,
								mPaintSelectedDate);
					} else {
						// 画日期
						if (cellDay != null && cellDay.isFestival()) {
							// mPaintSelectedDate is recoloured here because the selected branch
							// above leaves it white; the first and last columns use the grey paint
							// unless the day is today.
							mPaintSelectedDate.setColor(mTodayTextColor);
							canvas.drawText(dateTxt, dateX, baseY,
									isToday ? mPaintSelectedDate
											: col == 0 ? mPaintDate_SHADOW
													: col == 6 ? mPaintDate_SHADOW
															: mPaintDate);
						} else {
							mPaintSelectedDate.setColor(mTodayTextColor);
							canvas.drawText(dateTxt, dateX, baseY,
									isToday ? mPaintSelectedDate
											: col == 0 ? mPaintDate_SHADOW
													: col == 6 ? mPaintDate_SHADOW
															: mPaintDate);
						}
					}
					// 画标记点(判断是否有该点，颜色)
					int size = mMarkData.size();
					// Turns the cell index into a zero-based day of month; map keys are 1-based,
					// hence dx + 1.
					int dx = index - lastMonthDays;
					if (dx < size && dx >= 0 && mMarkData.containsKey(dx + 1)) {
						int colorType = mMarkData.get(dx + 1);
						if (colorType != -1) {
							drawMark(canvas, colorMarkX, colorMarkY, isSelected,
									col == 0 ? MARK_SHADOW_COLOR : col == 6 ? MARK_SHADOW_COLOR
											: MARK_DEEP_COLOR);
						}
					}
				}

				// Labels are drawn for every cell in range, including other months; a date in both
				// lists gets the holiday label, as it is checked first.
				if (HolidayWorkdayUtils.isHoliday(mWeekendList, calendar)) {
					int textColor = isSelected ? DATE_TEXT_SELECTED_COLOR
							: (isToday ? mTodayTextColor : HOLIDAY_TEXT_COLOR);
					drawWeekdayAndHoliday(canvas, baseX, holidssOfWeekdayY,
							true, isCurrentMonth, textColor);
				} else if (HolidayWorkdayUtils
						.isWorkday(mWorkdayList, calendar)) {
					int textColor = isSelected ? DATE_TEXT_SELECTED_COLOR
							: (isToday ? mTodayTextColor : WEEKDAY_TEXT_COLOR);
					drawWeekdayAndHoliday(canvas, baseX, holidssOfWeekdayY,
							false, isCurrentMonth, textColor);
				}
				// Colour precedence: selected, then today, then grey for the first and last
				// columns, else the normal lunar colour.
				int textColor = isSelected ? DATE_TEXT_SELECTED_COLOR
						: (isToday ? mTodayTextColor
								: (col == 0 ? WEEKEND_TEXT_COLOR
										: col == 6 ? WEEKEND_TEXT_COLOR
												: LUNAR_TEXT_COLOR));
				drawLunarOrFestivalDesc(canvas, baseX, lunarOrFestivalOfCellY,
						cellDay, isCurrentMonth, textColor);
				// Advances even after drawing so the next cell's date keeps matching its index.
				calendar.add(Calendar.DATE, 1);
			}
		}
	}

	private void drawToday(Canvas canvas, float pointX, float pointY) {
		if (mCellTodayBG != null) {
			canvas.drawBitmap(mCellTodayBG, pointX, pointY, null);
		} else {
			// Without a bitmap a full cell-sized rectangle is drawn with the red outline paint.
			RectF rf = new RectF(pointX, pointY, pointX + mCellWidth, pointY
					+ mCellHeight);
			canvas.drawRect(rf, mPaintTodayBg);
		}
	}

	private void drawSelectedCell(Canvas canvas, float pointX, float pointY) {
		if (mCellSelectedBG != null) {
			canvas.drawBitmap(mCellSelectedBG, pointX, pointY, null);
		} else {
			RectF rf = new RectF(pointX, pointY, pointX + mCellWidth, pointY
					+ mCellHeight);
			canvas.drawRect(rf, mPaintSelectedBg);
		}
	}

	private void drawDividerLine(Canvas canvas, float startX, float startY,
			float stopX, float stopY) {
		canvas.drawLine(startX, startY, stopX, stopY, mPaintLine);
	}

	private void drawMark(Canvas canvas, float dateTxtX, float dateTxtY,
			boolean isSelected, int color) {
		mPaintColorMark.setColor(color);
		canvas.drawCircle(dateTxtX, dateTxtY, mMarkRadius, mPaintColorMark);
	}

	private void drawWeekdayAndHoliday(Canvas canvas, float dateTxtX,
			float dateTxtY, boolean isHoliday, boolean isCurrentMonth,
			int textcolor) {
		// Label text is centred in the cell using the lunar paint's measurement.
		String weekday = isHoliday ? mHolidayText : mWeekDayText;
		float textWidth = mPaintLunar.measureText(weekday);
		float weekdayX = dateTxtX + mCellWidth / 2 - (textWidth / 2);
		float weekdayY = dateTxtY;
		mPaintWeekdayAndWekend.setColor(textcolor);
		canvas.drawText(weekday, weekdayX, weekdayY, mPaintWeekdayAndWekend);
	}

	private void drawLunarOrFestivalDesc(Canvas canvas, float dateTxtX,
			float dateTxtY, CellDay anCellDay, boolean isCurrentMonth,
			int textcolor) {
		// Nothing is shown for cells outside the shown month or without an entry.
		if (anCellDay == null || !isCurrentMonth)
			return;
		String desc = anCellDay.getDesc();
		float textWidth = mPaintLunar.measureText(desc);
		float lunarX = dateTxtX + mCellWidth / 2 - (textWidth / 2);
		float lunarY = dateTxtY;

		if (isCurrentMonth) {
			mPaintLunar.setColor(textcolor);
			canvas.drawText(desc, lunarX, lunarY, mPaintLunar);
		} else {
			mPaintLunar.setColor(DATE_GREY_TEXT_COLOR);
			canvas.drawText(desc, lunarX, lunarY, mPaintLunar);
		}
	}

	/**
	 * 设置日历的时间
	 * 
	 * @param cal
	 * @param selectedDate
	 */
	public void setup(Calendar cal, int selectedDate) {
		EvtLog.d(TAG, "setup: " + CalendarUtil.CalendarToString(cal) + ", "
				+ selectedDate);
		mSelectedCal = (Calendar) cal.clone();
		int days = CalendarUtil.getMonthDays(cal);
		// The day is clamped to the month's length, e.g. 31 in a 28-day February becomes 28;
		// initCalendars then rebuilds today, the first day and the row.
		mSelectedCal.set(Calendar.DATE, Math.min(selectedDate, days));
		initCalendars();
		invalidate();
	}

	public void showSelectedDay(boolean isShow) {
		mShowSelectedDate = isShow;
		invalidate();
	}

	// 日历中的标记点
	public void showMarks(Map<Integer, Integer> map) {
		// A null map leaves the marks unchanged; a map whose size differs from the number of days
		// in the selected month clears all marks.
		if (map != null) {
			mMarkData.clear();
			int days = CalendarUtil.getMonthDays(mSelectedCal);
			if (map.size() == days) {
				mMarkData.putAll(map);
			}
			invalidate();
		}
	}

	// 设置日历日期底部背景图片
	public void setCellBitmap(Bitmap today, Bitmap selected) {
		mCellTodayBG = today;
		mCellSelectedBG = selected;
		if (mCellSelectedBG != null && mCellTodayBG != null) {
			// Both sizes come from the today bitmap and are set only when both bitmaps are
			// given; until then they stay 0. mCellMarginTop centres the background vertically in
			// the cell.
			mCellSelectedBGHeight = (mCellTodayBG.getHeight() - (int) (mTextHeight / 2));
			mCellSelectedBGWidth = mCellTodayBG.getWidth();
			// Example: a 120 px high today bitmap with 40 px text gives a background height of 100
			// and, in a 154 px row, a top margin of 27.
			mCellMarginTop = (mCellHeight - mCellSelectedBGHeight)/2;
		}
	}

	public Calendar getCalendar() {
		// A clone, so callers cannot change the view's selection.
		return (Calendar) mSelectedCal.clone();
	}

	// 默认星期天是第一列
	public void setFirstDayOfWeek(int firstDay) {
		// The value is static, so it applies to every instance and to getFirstCellCal and
		// getRowIndexForCalendar; values outside 1 to 7 are ignored but a redraw is still
		// requested.
		if (firstDay >= 1 && firstDay <= 7)
			mFirstDayOfWeek = firstDay;
		invalidate();
	}

	public void setOnCellClickListener(OnCellClickListener l) {
		mCellClickListener = l;
	}

	public interface OnCellClickListener {
		/**
		 * onCellClick gets a newly chosen day in the month, onCellAgainClick a tap on the selected
		 * day, and onDisableCellClick a day outside the month within 1901 to 2100.
		 */
		public void onCellClick(long timeInMills);

		public void onCellAgainClick();

		public void onDisableCellClick(long timeInMills);
	}

}
