/*
 * Draws a month calendar as a custom Android view: a grid of 7 columns with one row per week. Each
 * cell holds the day number and can also show a lunar or festival description, a holiday or
 * workday label, a coloured mark dot, and a background for today or the selected day. setup fixes
 * the selected date, and from it the displayed month, today's cell and the row count. onMeasure
 * and onSizeChanged size the cells, and onDraw walks one Calendar a day at a time from the
 * top-left cell. Touches are mapped back to a cell index, turned into a date and reported through
 * OnCellClickListener. mFirstDayOfWeek is static, so every instance and the static helpers share
 * it.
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
import android.util.Log;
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
 * 月视图，常规
 */
public class MonthViewNotOa extends View implements CalThemeManager.ICalThemeChanged{
	private static final String TAG = "MonthView";
	// xml布局预设大小值
	private static final float Cell_MARGIN_DIP = 16;// 默认间距
	/**
	 * Zero makes mWeekHeight zero, so onDraw never draws the weekday header, and touch and drawing
	 * offsets for the header are zero.
	 */
	private static final int WEEK_HEIGHT_DP = 0;
	/**
	 * Stroke width in pixels of the red outline drawn for today when no today bitmap is set.
	 */
	private static final int STROKE_WIDTH = 2;
	private static final int TEXT_SIZE_SP = 15;
	/**
	 * Radius in dp of the mark dot; init divides it by 1.5 on screens 480 pixels wide or narrower.
	 */
	private static final int MARK_RADIUS_DP = 4;
	// 农历描述
	private static final int LUNAR_ANR_FESTIVAL_SIZE_SP = 9;
	// 工作日和节假日
	private static final int WEEKDAY_AND_WEEKEND_TEXT_SIZE_SP = 10;
	// 默认颜色值
	private static final int DATE_TEXT_SELECTED_COLOR = Color.WHITE;
	private static final int DATE_TEXT_COLOR = Color.parseColor("#333333");
	private static final int DATE_GREY_TEXT_COLOR = Color.parseColor("#999999");
	private static final int LINE_COLOR = Color.parseColor("#cbcbcb");
	private static final int FESTIVAL_TEXT_COLOR = Color.parseColor("#999999");
	private static final int LUNAR_TEXT_COLOR = Color.parseColor("#999999");
	// 工作日颜色
	private static final int WEEKDAY_TEXT_COLOR = Color.parseColor("#ffb63b");
	// 节假日颜色
	private static final int HOLIDAY_TEXT_COLOR = Color.parseColor("#8cc342");
	/**
	 * Indexed by grid cell (row * 7 + column, counted from the top-left cell), not by day of
	 * month; drawGrid reads an entry only when the index is within the list.
	 */
	private List<CellDay> mLunarAndFestivalDescList = new ArrayList<CellDay>();
   
	/**
	 * Calendar.SUNDAY through Calendar.SATURDAY; getLastMonthDays and everything built on it count
	 * leading cells from this day.
	 */
	private static int mFirstDayOfWeek = Calendar.SUNDAY;
	/**
	 * Height in pixels of the weekday header strip above the grid; every grid Y position and the
	 * touch mapping are offset by it.
	 */
	private int mWeekHeight;
	/**
	 * Static and overwritten by initCalendars, so it holds the row count of the most recently
	 * set-up instance. Each instance measures and maps touches with its own mRowCount.
	 */
	public static int ROW_COUNT = 4;
	/**
	 * Week rows needed for the displayed month, from getNeedRows: at least 4 (a 28-day month
	 * starting on the first weekday) and at most 6 (an offset of 6 plus 31 days).
	 */
	private int mRowCount = 4;
	private Context mContext;
	/**
	 * mFirstDay is the 1st of the displayed month. mToday is cloned from mSelectedCal and only its
	 * date is set, so it keeps the same time of day as the cell calendars that drawGrid compares
	 * to it with equals.
	 */
	private Calendar mFirstDay, mToday;
	private Calendar mSelectedCal = Calendar.getInstance();
	@SuppressLint("UseSparseArrays")
	private final Map<Integer, Integer> mMarkData = new HashMap<Integer, Integer>();
	/**
	 * False until showSelectedDay(true); until then the selected day gets no background.
	 */
	private boolean mShowSelectedDate;
	/**
	 * mCellWidth comes from the view width in onSizeChanged, while mCellHeight comes from the
	 * screen width in init, so cells are square only when the view spans the screen width.
	 */
	private float mCellWidth, mCellHeight;
	private int mWidth, mHeight;
	// 文字垂直高度
	private float mTextHeight;
	// 小圆点文字垂直间距
	private int mTextVerticalMargin;	
	// 缓存的屏幕宽度
	private int screenWidth;
	/**
	 * Filled once in init and passed to HolidayWorkdayUtils.isHoliday and isWorkday for every
	 * drawn cell.
	 */
	private List<String> mWeekendList, mWorkdayList;
	// 日期文字
	private Paint mPaintWeekBg, mPaintDate, mPaintTodayBg, mPaintSelectedBg,
			mPaintLine, mPaintSelectedDate, mPaintFestivalDate,
			mPaintGreyDate, mPaintColorMark, mPaintWeekdayAndWekend;
	// 节日文字
	private Paint mPaintFestival;
	// 农历文字
	private Paint mPaintLunar;
	// 单元格点击事件
	private OnCellClickListener mCellClickListener;
	// 单元格边距
	private float Cell_MARGIN;
	// 按下的单元格索引
	private int mDownIndex;
	/**
	 * Bounds of the cell pressed on ACTION_DOWN, in grid coordinates without the header offset;
	 * null when the press landed in the header.
	 */
	private Rect mDownRect;
	// 今天选中td颜色字体
	private int mTodayTextColor;
	private String mHolidayText,mWeekDayText;
	// 小圆点的半径
	private float mMarkRadius;
	// 今日单元格bg
	private Bitmap mCellTodayBG;
	// 单元格bg
	private Bitmap mCellSelectedBG;
	// init 高度，宽度
	private int mCellSelectedBGHeight, mCellSelectedBGWidth;
	// 单元格bg marginTop
	private float mCellMarginTop;
	/**
	 * Reads the theme's dialog button text colour, which is used for today's day number and
	 * today's labels. It does not redraw, so the new colour shows at the next draw.
	 */
	@Override
	public void onCalThemeChange() {
		CalThemeManager mgr = CalThemeManager.getInstance(getContext());
		 CalThemeManager.CalThemeResource calThemeResource = mgr.getCalThemeResource();
		 mTodayTextColor=getContext().getResources().getColor(calThemeResource.getDialogBtnTextColorId());
	}
	public MonthViewNotOa(Context context) {
		this(context, null);
	}

	public MonthViewNotOa(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * 初始化操作
	 */
	public MonthViewNotOa(Context context, AttributeSet attrs, int defStyle) {
		// Every constructor ends here, so init runs once per instance.
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	public void setLunarAndFestivalDescList(List<CellDay> lunarAndFestivalDescList){
		// A null list is ignored and the previous descriptions stay. Otherwise the contents are
		// copied, so later changes to the caller's list do not reach this view.
		if (lunarAndFestivalDescList != null) {
			mLunarAndFestivalDescList.clear();
			mLunarAndFestivalDescList.addAll(lunarAndFestivalDescList);
			invalidate();
		}
	}
	/**
	 * Order matters: initCalendars and initPaints must run before mPaintDate's font metrics are
	 * read, and onCalThemeChange runs last to set mTodayTextColor.
	 */
	private void init() {
		Cell_MARGIN = UiHelper.dipToPixels(mContext, Cell_MARGIN_DIP);

		screenWidth = mContext.getResources()
				.getDisplayMetrics().widthPixels;
		
		// Cell height is based on screen width; for a 1080-pixel screen it is floor(1080 / 7) =
		// 154.
		mCellHeight = (float) Math
				.floor(screenWidth / 7.0f);
		mWeekHeight = UiHelper.dipToPixels(mContext, WEEK_HEIGHT_DP);
		int radius = UiHelper.dipToPixels(mContext, MARK_RADIUS_DP);
		mMarkRadius = screenWidth > 480 ? radius : radius / 1.5f;
		// At this point mSelectedCal still holds the construction time, so the current month is
		// shown until setup is called.
		initCalendars();
		initPaints();
		// 获取文字text的高度
		Paint.FontMetrics fm = mPaintDate.getFontMetrics();
		// Full line height of the date text, rounded up; the row layout in drawGrid and
		// setCellBitmap derives offsets from it.
		mTextHeight = (float) Math.ceil(fm.descent - fm.ascent);
		 mWeekendList = HolidayWorkdayUtils.createHolidayList();
		 mWorkdayList = HolidayWorkdayUtils.createWorkdayList();
		// 初始化垂直边距
		mTextVerticalMargin = UiHelper.dipToPixels(mContext, 4);
		mHolidayText=getResources().getString(PackageUtil.getIdentifierString(mContext, "cx_holiday"));
		mWeekDayText=getResources().getString(PackageUtil.getIdentifierString(mContext, "cx_weekday"));
		onCalThemeChange();
	}

	/**
	 * Rebuilds mToday, mFirstDay and mRowCount from mSelectedCal. It also writes the static
	 * ROW_COUNT, so the last instance set up wins there.
	 */
	private void initCalendars() {
		mToday = (Calendar) mSelectedCal.clone();
		mRowCount = getNeedRows(mToday);
		ROW_COUNT = mRowCount;
		Calendar today = Calendar.getInstance();
		mToday.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));

		mFirstDay = (Calendar) mSelectedCal.clone();
		mFirstDay.set(Calendar.DAY_OF_MONTH, 1);
		int lastDays = getLastMonthDays(mFirstDay);
		int date = mSelectedCal.get(Calendar.DATE);
		mRowIndex = (lastDays + date) / 7;
	}

	/**
	 * Returns the 0-based week row holding c: its cell index is leading offset + date - 1. For
	 * example, with Sunday first and a month starting on Wednesday the offset is 3, so day 15
	 * gives (3 + 15 - 1) / 7 = 2, the third row.
	 */
	public static int getRowIndexForCalendar(Calendar c) {
		Calendar firstDay = (Calendar) c.clone();
		firstDay.set(Calendar.DAY_OF_MONTH, 1);
		int lastDays = getLastMonthDays(firstDay);
		int date = c.get(Calendar.DATE);
		return (lastDays + date - 1) / 7;
	}
	// 日期文字，节假日文字，农历文字，小圆点的颜色、文字大小等
	private void initPaints() {
		// Several paints below are built with new Paint(mPaintDate), so they copy its typeface and
		// text size before their own colour or size is set.
		mPaintWeekBg = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWeekBg.setStyle(Paint.Style.FILL);
		mPaintWeekBg.setColor(Color.parseColor("#aaaadd"));

		Typeface tf = UiHelper.getSTHeiti_Light(mContext);

		mPaintDate = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintDate.setTypeface(tf);
		mPaintDate.setStyle(Paint.Style.FILL);

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		int textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, dm);
		mPaintDate.setTextSize(textSize);
		mPaintDate.setColor(DATE_TEXT_COLOR);

		mPaintSelectedDate = new Paint(mPaintDate);
		mPaintSelectedDate.setColor(DATE_TEXT_SELECTED_COLOR);

		mPaintFestivalDate = new Paint(mPaintDate);
		mPaintFestivalDate.setColor(FESTIVAL_TEXT_COLOR);

		mPaintGreyDate = new Paint(mPaintDate);
		mPaintGreyDate.setColor(DATE_GREY_TEXT_COLOR);
		//今天选中td背景框
		mPaintTodayBg = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintTodayBg.setStyle(Paint.Style.STROKE);
		mPaintTodayBg.setColor(Color.RED);
		mPaintTodayBg.setStrokeWidth(STROKE_WIDTH);
		//选中某天的背景色样式
		mPaintSelectedBg = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSelectedBg.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintSelectedBg.setColor(Color.GREEN);
		//行分割线画笔
		mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintLine.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintLine.setColor(LINE_COLOR);
		mPaintLine.setStrokeWidth(1);
		//工作日和节假日文字样式
		int weekdayAndWeekendTextSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, WEEKDAY_AND_WEEKEND_TEXT_SIZE_SP, dm);
		mPaintWeekdayAndWekend=new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWeekdayAndWekend.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaintWeekdayAndWekend.setTextSize(weekdayAndWeekendTextSize);
		//小圆点和节日文字样式
		mPaintColorMark=new Paint(mPaintDate);
		mPaintFestival=new Paint(mPaintDate);
		//农历文字样式设置
		int lunarAndFestivalTextSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, LUNAR_ANR_FESTIVAL_SIZE_SP, dm);

		mPaintFestival.setTextSize(lunarAndFestivalTextSize);
		mPaintFestival.setColor(FESTIVAL_TEXT_COLOR);
		
		mPaintLunar=new Paint(mPaintFestival);
		mPaintLunar.setColor(LUNAR_TEXT_COLOR);

	}

	/**
	 * Number of leading cells taken by the previous month when cal is the 1st: its weekday minus
	 * the first weekday, wrapped into 0..6. For example, Monday first and a month starting on
	 * Sunday gives 1 - 2 = -1, then 6.
	 */
	private static int getLastMonthDays(Calendar cal) {
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		int lastDay = weekDay - mFirstDayOfWeek;
		if (lastDay < 0) {
			lastDay += 7;
		}
		return lastDay;
	}

	// 天数和周数
	private static int getNeedRows(Calendar cal) {
		// Row count is ceil((offset + days in month) / 7) via the +6. For example, an offset of 5
		// with 31 days gives 42 / 7 = 6, and an offset of 0 with 28 days gives 34 / 7 = 4. The log
		// line only reports the month's day and week counts.
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH) + 1;
		Log.i("evledex", currentYear + "年" + currentMonth + "月的天数和周数------------- 天数：" + cal.getActualMaximum(Calendar.DATE) + "周数：" + cal.getActualMaximum(Calendar.WEEK_OF_MONTH));
		Calendar first = (Calendar) cal.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		return (getLastMonthDays(first) + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
	}

	/**
	 * Returns a copy of cal moved back by the leading offset, which for the 1st of a month is the
	 * date in the top-left cell; cal itself is left unchanged.
	 */
	public static Calendar getFirstCellCal(Calendar cal) {
		int lastMonthDays = getLastMonthDays(cal);
		Calendar firstViewCell = (Calendar) cal.clone();
		firstViewCell.add(Calendar.DATE, -lastMonthDays);
		return firstViewCell;
	}

	// 窗口获取焦点改变时
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}
	//可视化状态改变、添加到窗口、布局、测量改变SizeChange
	// 窗口可视化状态改变时
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

	}

	/**
	 * The height spec is ignored. Height is the header plus one cell height per row; for example,
	 * cells of 154 pixels and 5 rows give 770.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = mWeekHeight + (int) (mCellHeight * mRowCount);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		mWidth = w;
		mHeight = h;
		// Flooring leaves the remainder unused at the right edge; for example, 1080 / 7 = 154.28
		// gives 154, so 2 pixels are left over.
		mCellWidth = (float) Math.floor(w / 7.0f);

	}

	/**
	 * Stays 0 until the view has been laid out once.
	 */
	public int getViewHeight() {
		return mHeight;
	}



	private int mRowIndex;

	/**
	 * ACTION_DOWN returns true so that the later ACTION_UP reaches this view. On up, the click
	 * counts only if the finger is still inside the pressed cell; mDownRect is in grid
	 * coordinates, hence y minus the header height.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			genDownRect(x, y);
			return true;

		case MotionEvent.ACTION_UP:
			if (mDownRect == null
					|| mDownRect.contains((int) x, (int) (y - mWeekHeight))) {
				// The date comes from mDownIndex, set during the press: top-left cell date plus
				// that many days.
				Calendar c = MonthViewNotOa.getFirstCellCal(mFirstDay);
				c.add(Calendar.DAY_OF_MONTH, mDownIndex);
				if (CalendarUtil.compareMonth(c, mFirstDay) == 0) {
					mRowIndex = mDownIndex / 7;
					// Both dates lie in the displayed month here, because mSelectedCal always
					// comes from it, so matching the day of month is enough to detect a repeat
					// tap.
					if (c.get(Calendar.DAY_OF_MONTH) == mSelectedCal
							.get(Calendar.DAY_OF_MONTH)) {
						performCellAgainClick();
					} else {
						performCellClick(c);	
					}
					invalidate();
				} else {
					// Cells of the previous or next month do not change the selection; they are
					// only reported to the listener.
					performDisableCellClick(c);
				}

			}
			break;
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 单元格点击
	 * 
	 * @param clickCalendar
	 */
	private void performCellClick(Calendar clickCalendar) {
		// The selection is stored even without a listener; the caller's invalidate then redraws
		// it. The click sound plays only when a listener is set.
		mSelectedCal = clickCalendar;
		if (mCellClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			mCellClickListener.onCellClick(mSelectedCal.getTimeInMillis());
		}
	}
	/**
	 * 重复点击单元格
	 */
	private void performCellAgainClick() {
		if (mCellClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			mCellClickListener.onCellAgainClick();
		}
	}
	/**
	 * 单元格点击不可用
	 * 
	 * @param clickCalendar
	 */
	private void performDisableCellClick(Calendar clickCalendar) {
		// 不属于当前月的cell，仅在支持的年份范围内回调
		int year = clickCalendar.get(Calendar.YEAR);
		// Same 1901 to 2100 range as the cells that drawGrid leaves blank.
		if (year >= 1901 && year <= 2100) {
			// The sound and callback happen only with a listener; other years are dropped without
			// feedback.
			if (mCellClickListener != null) {
				playSoundEffect(SoundEffectConstants.CLICK);
				mCellClickListener
						.onDisableCellClick(clickCalendar.getTimeInMillis());
			}
		}
	}

	/**
	 * Converts the row and column into a pixel rectangle; for example, row 2 and column 3 with
	 * 154-pixel cells give left 462 and top 308.
	 */
	private void genDownRect(float x, float y) {
		int[] pos = getTouchPos(x, y);
		if (pos == null) {
			mDownRect = null;
		} else {
			int left = (int) (pos[1] * mCellWidth);
			int top = (int) (pos[0] * mCellHeight);
			mDownRect = new Rect(left, top, (int) (left + mCellWidth),
					(int) (top + mCellHeight));
		}
	}

	/**
	 * Returns {row, column}, or null for touches at or above the header's bottom edge, which with
	 * a zero header height means y <= 0. As a side effect it stores mDownIndex. For example, width
	 * 1080 and x 500 give column 3; a grid of 770 pixels with 5 rows and y 400 give row 2, so the
	 * index is 17.
	 */
	private int[] getTouchPos(float x, float y) {
		if (y <= mWeekHeight) {
			return null;
		} else {
			int colIndex = (int) (x / mWidth * 7);
			int totalHeight = (int) (mCellHeight * mRowCount);
			int rowIndex = (int) ((y - mWeekHeight) / totalHeight * mRowCount);
			mDownIndex = rowIndex * 7 + colIndex;
			return new int[] { rowIndex, colIndex };
		}
	}

	/**
	 * Accepts mFirstDayOfWeek + i, which can reach 13; values above 7 are taken modulo 7, so 8
	 * becomes Calendar.SUNDAY. Any other unmatched value returns an empty string.
	 */
	private String getDayOfWeekTxt(int dayOfWeek) {
		int dayOfNumber = dayOfWeek % 7;
		if (dayOfWeek > 7) {
			dayOfWeek = dayOfNumber;
		}

		String txt = "";
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			txt = mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_sunday"));
			break;
		case Calendar.MONDAY:
			txt =mContext.getString( PackageUtil.getIdentifierString(mContext, "cx_monday"));
			break;
		case Calendar.TUESDAY:
			txt = mContext.getString( PackageUtil.getIdentifierString(mContext, "cx_tuesday"));
			break;
		case Calendar.WEDNESDAY:
			txt = mContext.getString( PackageUtil.getIdentifierString(mContext, "cx_wednesday"));
			break;
		case Calendar.THURSDAY:
			txt = mContext.getString( PackageUtil.getIdentifierString(mContext, "cx_thursday"));
			break;
		case Calendar.FRIDAY:
			txt = mContext.getString( PackageUtil.getIdentifierString(mContext, "cx_friday"));
			break;
		case Calendar.SATURDAY:
			txt = mContext.getString( PackageUtil.getIdentifierString(mContext, "cx_saturday"));
			break;
		}
		return txt;
	}

	/**
	 * The grid is drawn first and the header over it, and the header only when it has a height.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Log.i("evledex", "onDraw");
		drawGrid(canvas, mFirstDay);
		if (mWeekHeight != 0) {
			drawWeek(canvas);
		}
	}

	/**
	 * The width of the first label is measured once and used to center all seven labels, so labels
	 * of different widths center only roughly.
	 */
	private void drawWeek(Canvas canvas) {
		int textWidth = 0;
		Rect r = new Rect(0, 0, mWidth, mWeekHeight);
		canvas.drawRect(r, mPaintWeekBg);
		float textY = mWeekHeight / 2 + mTextHeight / 3;
		for (int i = 0; i < 7; i++) {
			String txt = getDayOfWeekTxt(mFirstDayOfWeek + i);
			if (textWidth == 0) {
				textWidth = (int) mPaintDate.measureText(txt);
			}
			float textX = i * mCellWidth + mCellWidth / 2 - textWidth / 2;
			canvas.drawText(txt, textX, textY, mPaintDate);
		}
	}
	// 绘制单元规则
	private void drawGrid(Canvas canvas, Calendar firstCal) {
		// cal starts at the top-left cell and is advanced exactly once per cell, skipped cells
		// included, so the cell index and the date stay aligned. getNeedRows is re-evaluated and
		// logged for each row.
		Calendar cal = MonthViewNotOa.getFirstCellCal(firstCal);
		int curDays = CalendarUtil.getMonthDays(firstCal);
		int lastDays = getLastMonthDays(firstCal);
		// 周行循环
		for (int i = 0; i < getNeedRows(firstCal); i++) {
			// Top of the row's cell background: row offset plus header, plus the vertical
			// centering margin from setCellBitmap, minus half the cell margin.
			float baseY = i * mCellHeight + mWeekHeight+ mCellMarginTop-Cell_MARGIN/2;
			//Y方向上小圆点的点坐标
			float markY = baseY + mTextVerticalMargin +mTextVerticalMargin/2+ Cell_MARGIN*2+1;
			//text日期所在的Y坐标
			float textY = baseY + mCellSelectedBGHeight / 2 + mTextHeight / 4;
			//农历，节日描述文字所在的Y坐标
			float lunarTextY= textY + mTextHeight/3+mTextVerticalMargin;
			//日历单元格上方文字所在的Y坐标
			float holidayY=textY-mTextHeight+mTextVerticalMargin;
			// 绘制行边界线
			if (i != 0) {
				// A divider is drawn above every row except the first, slightly above the row's
				// top.
				drawDividerLine(canvas, 0, baseY - Cell_MARGIN / 6, screenWidth,
						baseY - Cell_MARGIN / 6);
			}
			//  列grid方格
			for (int j = 0; j < 7; j++) {
				// Years outside 1901 to 2100 leave the cell blank but still advance cal.
				if (cal.get(Calendar.YEAR) < 1901
						|| cal.get(Calendar.YEAR) > 2100) {
					cal.add(Calendar.DATE, 1);
					continue;
				}
              //单元格的X坐标
				float baseX = j * mCellWidth;
				// Centers the background bitmap horizontally in the cell; without a bitmap its
				// width is 0, so cellX is the cell's centre.
				float cellX = baseX + (mCellWidth - mCellSelectedBGWidth) / 2;
				// mark点的X坐标轴根据不同的表格所在的位置进行赋值
				float markX = cellX + mCellSelectedBGWidth-mTextVerticalMargin*3 - mTextHeight / 3;
				String text = String.valueOf(cal.get(Calendar.DATE));
				int textWidth = (int) mPaintDate.measureText(text);
				float textX = baseX + mCellWidth / 2 - textWidth / 2;

				// Cells from lastDays up to but not including lastDays + curDays belong to the
				// displayed month; for example, an offset of 3 and 30 days gives indexes 3 through
				// 32.
				int index = i * 7 + j;
				boolean isCurrentMonth = index >= lastDays
						&& index < lastDays + curDays;
				//农历，节日描述块
				CellDay cellday = null;
				if (index >= 0 && index < mLunarAndFestivalDescList.size()) {
					cellday = mLunarAndFestivalDescList.get(index);
				}
				boolean isSelected = false;
				// Also computed for adjacent-month cells, where it only affects label colours.
				boolean isToday = cal.equals(mToday);
				if (isCurrentMonth) {
					//如果是今天
					if (isToday) {
						drawToday(canvas, cellX, baseY);
					}
					//当前选中日期显示背景色或者当前不显示任何背景
					if (mShowSelectedDate && cal.equals(mSelectedCal)) {
						drawSelectedCell(canvas, cellX, baseY);
						mPaintSelectedDate.setColor(DATE_TEXT_SELECTED_COLOR);
						canvas.drawText(text, textX, textY, mPaintSelectedDate);
						isSelected = true;
					} else if(cellday != null && cellday.isFestival()){
						//如果到了节日
						mPaintSelectedDate.setColor(mTodayTextColor);
						canvas.drawText(text, textX, textY, isToday ? mPaintSelectedDate : mPaintDate);
						isSelected = false;
					}else{
						mPaintSelectedDate.setColor(mTodayTextColor);
						canvas.drawText(text, textX, textY, isToday ? mPaintSelectedDate: mPaintDate);
						isSelected = false;
					}
					int markCount = mMarkData.size();
					// Turns the cell index into a 0-based day of month; the map key is that plus
					// one. markCount is either 0 or the month's day count, because showMarks
					// accepts nothing else.
					index = index - lastDays;
					if (index < markCount && index >= 0
							&& mMarkData.containsKey(index + 1)
							&& mMarkData.get(index + 1) != -1) {
						drawMark(canvas, markX, markY, isSelected,
								mMarkData.get(index + 1));
					}

				} else {
					// Adjacent-month days are drawn grey with no background or mark.
					canvas.drawText(text, textX, textY, mPaintGreyDate);
				}
				/**判断是否有节假日、工作日*/
				if (HolidayWorkdayUtils.isHoliday(mWeekendList, cal)) {
					int holidayWorkDayTextColor;
					if(isSelected){
						holidayWorkDayTextColor=DATE_TEXT_SELECTED_COLOR;
					}else if(isToday){
						holidayWorkDayTextColor=mTodayTextColor;
					}else {
						holidayWorkDayTextColor=HOLIDAY_TEXT_COLOR;
					}
					drawWeekdayAndHoliday(canvas, baseX, holidayY, true,
							isCurrentMonth, holidayWorkDayTextColor);
				} else if (HolidayWorkdayUtils.isWorkday(mWorkdayList, cal)) {
					drawWeekdayAndHoliday(canvas, baseX, holidayY, false,
							isCurrentMonth,isSelected?DATE_TEXT_SELECTED_COLOR:isToday?mTodayTextColor:WEEKDAY_TEXT_COLOR);
				}
				// The description shows only for displayed-month cells with a CellDay, as
				// drawLunarOrFestivalDesc checks.
				drawLunarOrFestivalDesc(canvas, baseX, lunarTextY, cellday,isCurrentMonth,isSelected?DATE_TEXT_SELECTED_COLOR:isToday?mTodayTextColor:LUNAR_TEXT_COLOR);
				cal.add(Calendar.DATE, 1);
			}
		}
	}

	/**
	 * The bitmap is drawn at its natural size from the top-left; without it, a red outline the
	 * size of the cell is drawn.
	 */
	private void drawToday(Canvas canvas, float left, float top) {
		if (mCellTodayBG != null) {
			canvas.drawBitmap(mCellTodayBG, left, top, null);
		} else {
			RectF r = new RectF(left, top, mCellWidth + left, mCellHeight + top);
			canvas.drawRect(r, mPaintTodayBg);
		}
	}

	private void drawSelectedCell(Canvas canvas, float left, float top) {
		if (mCellSelectedBG != null) {
			canvas.drawBitmap(mCellSelectedBG, left, top, null);
		} else {
			RectF r = new RectF(left, top, mCellWidth + left, mCellHeight + top);
			canvas.drawRect(r, mPaintSelectedBg);
		}
	}

	private void drawDividerLine(Canvas canvas, float startx, float starty,
			float stopx, float stopy) {
		canvas.drawLine(startx, starty, stopx, stopy, mPaintLine);
	}

	/**
	 * mPaintColorMark is shared and its colour is reset on every call.
	 */
	private void drawMark(Canvas canvas, float x, float y,
			boolean isSelected, int color) {
		mPaintColorMark.setColor(color);
		canvas.drawCircle(x, y, mMarkRadius, mPaintColorMark);
	}
	//节假日，工作日
	private void drawWeekdayAndHoliday(Canvas canvas, float x, float y,
			boolean isHoliday, boolean isCurrentMonth,int textcolor) {
		// The label is centered in the column starting at x, with its baseline at y.
		String text = isHoliday ? mHolidayText : mWeekDayText;
		float textWidth = mPaintLunar.measureText(text);
		float cx = x + mCellWidth/2 - textWidth/2;
		float cy = y;
		mPaintWeekdayAndWekend.setColor(textcolor );
		canvas.drawText(text, cx, cy,mPaintWeekdayAndWekend);
	}
	//农历、节日
	private void drawLunarOrFestivalDesc(Canvas canvas, float x, float y,CellDay anCellDay,boolean isCurrentMonth,int textcolor) {
		// Nothing is drawn without a CellDay or outside the displayed month; the shared
		// mPaintLunar is recoloured each call.
		if(anCellDay!=null&&isCurrentMonth){
			String desc =anCellDay.getDesc();
			float textWidth = mPaintLunar.measureText(desc);
			float cx = x + mCellWidth/2 - textWidth/2;
			float cy = y;
			if(isCurrentMonth){
				mPaintLunar.setColor(textcolor);
		        canvas.drawText(desc, cx, cy,mPaintLunar);
			}else{
				mPaintLunar.setColor(DATE_GREY_TEXT_COLOR);
				canvas.drawText(desc, cx, cy, mPaintLunar);
			}
		}
	}

	 /**
	  * Clamps the requested day to the month's length; for example, 31 in a 28-day month selects
	  * the 28th. A change in row count reaches the view's height only at the next measure pass,
	  * since only invalidate is called.
	  */
	 public void setup(Calendar c, int selectedDate) {
	 EvtLog.d(TAG, "setup: " + CalendarUtil.CalendarToString(c) + ", " +
	 selectedDate);
	 mSelectedCal = (Calendar) c.clone();
	 int days = CalendarUtil.getMonthDays(c);
	 mSelectedCal.set(Calendar.DAY_OF_MONTH, Math.min(selectedDate, days));
	 initCalendars();
	 invalidate();
     }

	public void showSelectedDay(boolean isShow) {
		mShowSelectedDate = isShow;
		invalidate();
	}

	/**
	 * A null map is ignored. Otherwise old marks are cleared, and the new map is kept only if it
	 * has exactly one entry per day of the selected month; any other size leaves no marks.
	 */
	public void showMarks(Map<Integer, Integer> markMap) {
		if (markMap != null) {
			mMarkData.clear();
			int days = CalendarUtil.getMonthDays(mSelectedCal);
			if (markMap.size() == days) {
				mMarkData.putAll(markMap);
			}
			invalidate();
		}
	}

	// set单元表格背景
	public void setCellBitmap(Bitmap today, Bitmap selected) {
		// The selected bitmap sets the layout of every row: background height is bitmap height
		// minus half the text height, and the top margin centers it. For example, a 154-pixel
		// cell, a 120-pixel bitmap and 40-pixel text give 100 and 27. No redraw is triggered here.
		mCellTodayBG = today;
		mCellSelectedBG = selected;
		if (mCellSelectedBG != null) {
			mCellSelectedBGHeight = mCellSelectedBG.getHeight()- (int) (mTextHeight / 2);
			mCellSelectedBGWidth = mCellSelectedBG.getWidth();
			// Cell高度，单元格背景框高度,单元格距离上边距的目标值为差值
			mCellMarginTop = (mCellHeight - mCellSelectedBGHeight) / 2;
		}
	}

	public Calendar getCalendar() {
		// Returns a copy, so callers cannot change the selection through it.
		return (Calendar) mSelectedCal.clone();
	}

	/**
	 * The value is static, so it changes every instance; out-of-range values are ignored but still
	 * redraw. mFirstDay and the row count are rebuilt only by the next setup.
	 */
	public void setFirstDayOfWeek(int day) {
		if (day >= Calendar.SUNDAY && day <= Calendar.SATURDAY) {
			mFirstDayOfWeek = day;
		}
		invalidate();
	}

	public void setOnCellClickListener(OnCellClickListener l) {
		mCellClickListener = l;
	}

	/**
	 * onCellClick reports a newly chosen day of the displayed month, onDisableCellClick reports an
	 * adjacent-month day in 1901 to 2100, and onCellAgainClick reports a tap on the already
	 * selected day.
	 */
	public interface OnCellClickListener {
		/**
		 * 点击
		 * 
		 * @param timeMillis
		 */
		void onCellClick(long timeMillis);

		/**
		 * 点击不可用的item
		 * 
		 * @param timeMillis
		 */
		void onDisableCellClick(long timeMillis);

		/**
		 * 重复点击某个选中item
		 */
		void onCellAgainClick();
	}

}
