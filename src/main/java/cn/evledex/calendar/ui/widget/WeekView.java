/*
 * Draws a single-row, seven-cell week of a calendar and turns taps into date-selection callbacks.
 * setup fixes the selected date, and initCalendars derives today and the first cell from it
 * through getFirstCalOfWeek. onDraw walks seven consecutive days from that first cell and paints
 * today and selected backgrounds, the day number, colour marks, holiday or workday labels, and
 * lunar or festival text. The marks and texts come by cell index from data given through the
 * setters. Touches record the cell under ACTION_DOWN, and ACTION_UP either selects that day or
 * reports a repeat tap on the selected one.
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

public class WeekView extends View implements
        CalThemeManager.ICalThemeChanged {
    private static final String TAG = "WeekView";

    private static final int DATE_TEXT_COLOR = Color.parseColor("#323232");
    private static final int DATE_TEXT_SELECTED_COLOR = Color.WHITE;
    private static final int FESTIVAL_TEXT_COLOR = Color.parseColor("#999999");
    private static final int LUNAR_TEXT_COLOR = Color.parseColor("#999999");
    private static final int WEEKDAY_TEXT_COLOR = Color.parseColor("#ffb63b");
    private static final int HOLIDAY_TEXT_COLOR = Color.parseColor("#8cc342");

    /**
     * With 0 the header band has no height: onMeasure adds nothing, onDraw skips drawWeek and
     * getTouchPos only rejects touches at or above the top edge.
     */
    private static final int WEEK_HEIGHT_DP = 0;
    private static final int TEXT_SIZE_SP = 19; // 日期大小
    private static final int TEXT_VERTICAL_MARGIN_DP = 4; // 农历离有颜色格的大小
    private static final int STROKE_WIDTH = 2;
    private static final int MARK_RADIUS_DP = 4; // 圆的半径
    private static final int LUNAR_ANR_FESTIVAL_SIZE_SP = 10;
    private static final int WEEKDAY_AND_WEEKEND_TEXT_SIZE_SP = 10;

    private Paint mPaintWeekBg;

    private Paint mPaintDate;
    private Paint mPaintSelectedDate;

    private Paint mPaintFestivalDate;
    private Paint mPaintFestival;
    private Paint mPaintLunar;
    private Paint mPaintWeekdayAndWekend;
    private Paint mPaintTodayBg;
    private Paint mPaintSelectedBg;
    private Paint mPaintColorMark;

    private Bitmap mCellTodayBG; // 今天的那个格子背景
    private Bitmap mCellSelectedBG; // 选中的那个格子背景
    /**
     * Size of the selected-cell bitmap; both stay 0 until setCellBitmap gets a non-null selected
     * bitmap, and drawGrid centres backgrounds and places text from them.
     */
    private int mCellSelectedBGHeight;
    private int mCellSelectedBGWidth;

    private Context mContext;
    private Calendar mToday; // 今天的日期
    /**
     * Its time-of-day fields are carried into mToday and mFirstDay through clones, which lets
     * drawGrid match days with Calendar.equals.
     */
    private Calendar mSelectedCal = Calendar.getInstance();
    private Calendar mFirstDay; // first cell of this week

    /**
     * Entry i describes the i-th cell counted from mFirstDay; the view owns this list and
     * setLunarAndFestivalDescList refills it.
     */
    private List<CellDay> mLunarAndFestivalDescList = new ArrayList<CellDay>(); // 阴历或者节日描述
    private List<String> mWeekendList;
    private List<String> mWeekdayList;
    private String mHolidayText = ""; // 休，节假日
    private String mWeekDayText = ""; // 班，调休上班

    private int mTextVerticalMargin; // 下面小数字离大数字的距离

    private OnCellClickListener mCellClickListener;

    public static interface OnCellClickListener {
        void onCellClick(long selectedDateMillis);
        void onCellAgainClick();
    }

    /**
     * Keyed by cell index 0 to 6; the values are colours passed to drawMark.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Integer> mMarkData = new HashMap<Integer, Integer>();

    private int mHeight;
    private int mWidth;

    private float mCellHeight; // 每个cell的高度
    private float mCellWidth; // 每个cell的宽度
    private float mCellMarginTop; // cell 背景颜色离上面的距离
    private float mMarkRadius; // 标记圆点的半径
    private float mTextHeight; // 日期文字高度

    /**
     * Cell index under the last ACTION_DOWN, written by getTouchPos; ACTION_UP uses it, so the
     * release position does not pick the day.
     */
    private int mDownIndex;
    private Rect mDownRect;

    // 是否显示选中日期
    private boolean mShowSelectedDate;

    /**
     * Static, so a change through setFirstDayOfWeek applies to every WeekView and to
     * getFirstCalOfWeek.
     */
    private static int mFirstDayOfWeek = Calendar.SUNDAY; // 1 - SUNDAY

    private int mWeekHeight; // 星期栏的高度

    // 当前主题中的小红点颜色、OK按鈕的字体颜色
    private int mTodayTextColor;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        init();
    }

    /**
     * Reloads the theme's dialog button text colour, used for today's number and today's labels;
     * init calls it once so the colour is set before the first draw.
     */
    @Override
    public void onCalThemeChange() {
        CalThemeManager themeManager = CalThemeManager.getInstance(getContext());
        CalThemeManager.CalThemeResource calThemeResource =
                themeManager.getCalThemeResource();

        mTodayTextColor = getContext().getResources().
                getColor(calThemeResource.getDialogBtnTextColorId());
    }

    /**
     * Copies the given entries into the view's own list and redraws; null leaves the current
     * descriptions in place.
     */
    public void setLunarAndFestivalDescList(List<CellDay> mLunarAndFestivalDescList) {
        if (mLunarAndFestivalDescList != null) {
            this.mLunarAndFestivalDescList.clear();
            this.mLunarAndFestivalDescList.addAll(mLunarAndFestivalDescList);
            invalidate();
        }
    }

    private void init() {
        // 每个格子的高
        final int cellWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // Sizing uses the screen width, not the view width, and runs once at construction: 1080 px
        // gives floor(154.29) = 154 px per cell height.
        mCellHeight = (float) Math.floor(cellWidth / 7f);

        // 这个是上面日、一。。的高度
        mWeekHeight = UiHelper.dipToPixels(mContext, WEEK_HEIGHT_DP);

        // 标记圆点的半径
        int markRadius = UiHelper.dipToPixels(mContext, MARK_RADIUS_DP);
        // On screens 480 px wide or narrower the mark radius drops to two thirds, e.g. 6 px
        // becomes 4 px.
        mMarkRadius = cellWidth > 480 ? markRadius : markRadius / 1.5f;

        // initPaints must run before the font metrics below, which read mPaintDate.
        initCalendars();
        initPaints();

        Paint.FontMetrics fontMetrics = mPaintDate.getFontMetrics();
        // Full height from ascent to descent, rounded up; drawGrid and drawWeek offset baselines
        // by fractions of it.
        mTextHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

        // 休
        mWeekendList = HolidayWorkdayUtils.createHolidayList();
        // 班
        mWeekdayList = HolidayWorkdayUtils.createWorkdayList();

        mTextVerticalMargin = UiHelper.dipToPixels(mContext,
                TEXT_VERTICAL_MARGIN_DP);

        mHolidayText = getResources().getString(
                PackageUtil.getIdentifierString(mContext, "cx_holiday"));
        mWeekDayText = getResources().getString(
                PackageUtil.getIdentifierString(mContext, "cx_weekday"));

        onCalThemeChange();
    }

    /**
     * mToday copies the selected calendar and overwrites only year, month and day with the current
     * date, so both share time-of-day fields and Calendar.equals can match it to a drawn cell;
     * mFirstDay is then the start of the selected date's week.
     */
    private void initCalendars() {
        mToday = (Calendar) mSelectedCal.clone();
        Calendar temp = Calendar.getInstance();
        mToday.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH),
                temp.get(Calendar.DAY_OF_MONTH));

        mFirstDay = getFirstCalOfWeek(mSelectedCal);
    }

    private void initPaints() {
        mPaintWeekBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintWeekBg.setStyle(Paint.Style.FILL);
        mPaintWeekBg.setColor(Color.parseColor("#aaaadd"));

        Typeface tf = UiHelper.getSTHeiti_Light(mContext);

        mPaintDate = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintDate.setTypeface(tf);
        mPaintDate.setStyle(Paint.Style.FILL);
        
        DisplayMetrics  dm = mContext.getResources().getDisplayMetrics(); 
        int size = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, dm);
        mPaintDate.setTextSize(size);
        mPaintDate.setColor(DATE_TEXT_COLOR);

        // Copies mPaintDate's size and typeface; drawGrid reassigns its colour per cell because it
        // also draws today's number.
        mPaintSelectedDate = new Paint(mPaintDate);
        mPaintSelectedDate.setTypeface(tf);
        mPaintSelectedDate.setColor(DATE_TEXT_SELECTED_COLOR);

        mPaintFestivalDate = new Paint(mPaintDate);
        mPaintFestivalDate.setColor(FESTIVAL_TEXT_COLOR);

        mPaintTodayBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintTodayBg.setStyle(Paint.Style.STROKE);
        mPaintTodayBg.setColor(Color.RED);
        mPaintTodayBg.setStrokeWidth(STROKE_WIDTH);

        mPaintSelectedBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintSelectedBg.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintSelectedBg.setColor(Color.GREEN);

        int drawDwiTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, WEEKDAY_AND_WEEKEND_TEXT_SIZE_SP, dm);
        mPaintWeekdayAndWekend = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintWeekdayAndWekend.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintWeekdayAndWekend.setTextSize(drawDwiTextSize);

        // Inherits FILL style from mPaintDate; drawMark sets its colour on every call.
        mPaintColorMark = new Paint(mPaintDate);
        mPaintFestival = new Paint(mPaintDate);
        int festivalTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, LUNAR_ANR_FESTIVAL_SIZE_SP, dm);
        mPaintFestival.setTextSize(festivalTextSize);
        mPaintFestival.setColor(FESTIVAL_TEXT_COLOR);

        // Inherits the festival paint's 10 sp size; drawWeekdayAndHoliday also measures label
        // widths with it.
        mPaintLunar = new Paint(mPaintFestival);
        mPaintLunar.setColor(LUNAR_TEXT_COLOR);
    }

    /**
     * Height is always header height plus one cell height, whatever the parent offers; only the
     * width follows the measure spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = mWeekHeight + (int) mCellHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;

        // Cell width follows the real view width without rounding, e.g. 1080 px gives 154.29 px,
        // while mCellHeight was floored.
        mCellWidth = w / 7f;
    }

    public int getViewHeight() {
        return mHeight;
    }

    /**
     * Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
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
                // A null rectangle, left by a down inside the header band, also lets the release
                // through.
                if (mDownRect == null
                        || mDownRect.contains((int) x, (int) (y - mWeekHeight))) {
                    // Only the day of month is compared, which within seven consecutive days picks
                    // out a single cell.
                    Calendar clickCalendar = (Calendar) mFirstDay.clone();
                    clickCalendar.add(Calendar.DAY_OF_MONTH, mDownIndex);

                    // 点击当前选中日期时执行再次点击回调，
                    // 否则切换当前日期
                    if (clickCalendar.get(Calendar.DAY_OF_MONTH)
                        == mSelectedCal.get(Calendar.DAY_OF_MONTH)) {
                        performCellAgainClick();
                    } else {
                        performCellClick(clickCalendar);
                    }
                    // Redraws after either callback so the new selection shows.
                    invalidate();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void performCellClick(Calendar clickCalendar) {
    	final int year = clickCalendar.get(Calendar.YEAR);
    	// Dates outside 1901–2100 are ignored: selection stays and no callback fires.
    	if (year < 1901 || year > 2100) {
    		return ;
    	}
    	
        // The selection changes even with no listener; only the sound and the callback need one.
        mSelectedCal = clickCalendar;
        if (null != mCellClickListener) {
            playSoundEffect(SoundEffectConstants.CLICK);
            mCellClickListener.onCellClick(mSelectedCal.getTimeInMillis());
        }
    }

    // 点击当前选中日期时执行再次点击回调
    private void performCellAgainClick() {
        if (null != mCellClickListener) {
            playSoundEffect(SoundEffectConstants.CLICK);
            mCellClickListener.onCellAgainClick();
        }
    }

    /**
     * The rectangle spans the touched cell below the header, e.g. index 2 at cell width 154.29
     * gives left 308 and right 462.
     */
    private void genDownRect(float x, float y) {
        int pos = getTouchPos(x, y);
        if (pos == -1) {
            mDownRect = null;
        } else {
            int left = (int) (pos * mCellWidth);
            int top = mWeekHeight; // skip dayofweek bg
            mDownRect = new Rect(left, top, (int) (left + mCellWidth),
                    (int) (top + mCellHeight));
        }
    }

    /**
     * Maps x to a cell by its share of the width, e.g. x 500 on a 1080 px view gives 500 / 1080 *
     * 7 = 3.24, cell 3; it also stores the index as a side effect.
     */
    private int getTouchPos(float x, float y) {
        if (y <= mWeekHeight) { // skip dayofweek bg
            return -1;
        }
        mDownIndex = (int) (x / mWidth * 7);
        return mDownIndex;
    }

    private String getDayOfWeekTxt(int dayOfWeek) {
        // drawWeek passes mFirstDayOfWeek + i, up to 13, so values past Saturday wrap back; Monday
        // (2) + 6 = 8 becomes 1, Sunday.
        dayOfWeek = dayOfWeek > 7 ? (dayOfWeek % 7) : dayOfWeek;
        String txt = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                txt = mContext.getString(PackageUtil.getIdentifierString(
                        mContext, "cx_sunday"));
                break;

            case Calendar.MONDAY:
                txt = mContext.getString(PackageUtil.getIdentifierString(
                        mContext, "cx_monday"));
                break;

            case Calendar.TUESDAY:
                txt = mContext.getString(PackageUtil.getIdentifierString(
                        mContext, "cx_tuesday"));
                break;

            case Calendar.WEDNESDAY:
                txt = mContext.getString(PackageUtil.getIdentifierString(
                        mContext, "cx_wednesday"));
                break;

            case Calendar.THURSDAY:
                txt = mContext.getString(PackageUtil.getIdentifierString(
                        mContext, "cx_thursday"));
                break;

            case Calendar.FRIDAY:
                txt = mContext.getString(PackageUtil.getIdentifierString(
                        mContext, "cx_friday"));
                break;

            case Calendar.SATURDAY:
                txt = mContext.getString(PackageUtil.getIdentifierString(
                        mContext, "cx_saturday"));
                break;
        }
        return txt;
    }

    /**
     * The header row is drawn only when it has height, which with WEEK_HEIGHT_DP at 0 does not
     * happen.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawGrid(canvas);
        if (0 != mWeekHeight) {
            drawWeek(canvas);
        }
    }

    private void drawWeek(Canvas canvas) {
        Rect r = new Rect(0, 0, mWidth, mWeekHeight);
        canvas.drawRect(r, mPaintWeekBg);
        int txtWidth = 0;
        // Baseline sits a third of the text height below the band's middle; the first label's
        // width is used to centre all seven.
        float txtY = mWeekHeight / 2 + mTextHeight / 3;
        for (int i = 0; i < 7; i++) {
            String txt = getDayOfWeekTxt(mFirstDayOfWeek + i);
            if (txtWidth == 0) {
                txtWidth = (int) mPaintDate.measureText(txt);
            }
            float txtX = i * mCellWidth + mCellWidth / 2 - txtWidth / 2;
            canvas.drawText(txt, txtX, txtY, mPaintDate);
        }
    }

    private void drawGrid(Canvas canvas) {
        // Advances a clone one day per cell, so mFirstDay itself is left unchanged.
        Calendar cal = (Calendar) mFirstDay.clone();
        float cellX, dx; // 这个是选中日期时那个背景的X, Y轴
        float cellY = mWeekHeight + mCellMarginTop; // 需要特意加一个mWeekHeight的高度，因为整个控件上面显示了星期一，星期二之类的
        float markX, markY = cellY + mTextVerticalMargin;

        float txtX; // 数字所在的X Y轴坐标
        // Day-number baseline: half the selected background's height plus a quarter of the text
        // height below cellY.
        float txtY = cellY + mCellSelectedBGHeight / 2 + mTextHeight / 4;

        // 阴历所在的Y轴坐标
        float txtYforDesc = txtY + mTextHeight / 3 + mTextVerticalMargin;
        float txtYforWeekDay = txtY - mTextHeight + mTextVerticalMargin; // 显示“班”或者“休”，只能放在X轴上方
        int txtWidth;

        for (int i = 0; i < 7; i++) {
        	final int year = cal.get(Calendar.YEAR);
        	// Cells outside 1901 to 2100 stay blank, but the calendar still advances so later
        	// cells keep their own dates.
        	if (year < 1901 || year > 2100) {
        		cal.add(Calendar.DAY_OF_MONTH, 1);
        		continue;
        	}

             dx = i * mCellWidth;

             // Centres the selected background in the cell; before setCellBitmap its width is 0,
             // so cellX is the cell's centre.
             cellX = dx + (mCellWidth - mCellSelectedBGWidth) / 2f; 
             // Puts the mark near the background's right edge, three vertical margins in from it.
             markX = cellX + mCellSelectedBGWidth - mTextVerticalMargin * 3;
             txtWidth = (int) mPaintDate.measureText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
             txtX = dx + mCellWidth / 2 - txtWidth / 2;

            // Calendar.equals compares the full time and settings, which works because mToday
            // shares its time fields with the calendar mFirstDay was cloned from.
            boolean isToday = cal.equals(mToday);

            boolean isSelected = false;         
            CellDay cellday = null;
            
            // With no entry at this index the cell gets no lunar or festival text.
            if ((i >= 0) && (i < mLunarAndFestivalDescList.size())) {
                 cellday = mLunarAndFestivalDescList.get(i);
            }

             if (isToday) {
                 drawToday(canvas, cellX, cellY);
             }

              // The selected style needs both showSelectedDay(true) and a date match, and it takes
              // precedence over today's number colour.
              if (mShowSelectedDate && cal.equals(mSelectedCal)) {
                	drawSelectedCell(canvas, cellX, cellY);
                	mPaintSelectedDate.setColor(DATE_TEXT_SELECTED_COLOR);
                	canvas.drawText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), txtX, txtY, mPaintSelectedDate);
                	isSelected = true;
              } else {
            	  if ((cellday != null) && cellday.isFestival()) {
            		  if (year >= 1901 && year <= 2100) {
            			  // mPaintSelectedDate is shared with the selected branch, so its colour
            			  // is set to the theme colour before each use here.
            			  mPaintSelectedDate.setColor(mTodayTextColor);
                		  canvas.drawText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), txtX, txtY, isToday ? mPaintSelectedDate : mPaintDate);
            		  }
            	  } else {
            		  if (year >= 1901 && year <= 2100) {
            			  mPaintSelectedDate.setColor(mTodayTextColor);
            			  canvas.drawText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), txtX, txtY, isToday ? mPaintSelectedDate : mPaintDate);
            		  }
            	  }
              }

            int size = mMarkData.size();
            // Marks appear only when showMarks stored a full seven-entry map and the entry is not
            // -1.
            if (i < size) {
                if (mMarkData.containsKey(i) && mMarkData.get(i) != -1) {
                    drawMark(canvas, markX, markY, isSelected, mMarkData.get(i));
                }
            }

            // The holiday list is checked first, so a date in both lists gets the holiday label.
            if (HolidayWorkdayUtils.isHoliday(mWeekendList, cal)) {
                int holidayWorkDayTextColor;
                // Colour priority: white when selected, then the theme colour for today, then the
                // label's fixed colour.
                if (isSelected) {
                    holidayWorkDayTextColor = Color.WHITE;
                } else if (isToday) {
                    holidayWorkDayTextColor = mTodayTextColor;
                } else {
                    holidayWorkDayTextColor = HOLIDAY_TEXT_COLOR;
                }
                drawWeekdayAndHoliday(canvas, dx, txtYforWeekDay,
                        true, holidayWorkDayTextColor);
            } else if (HolidayWorkdayUtils.isWorkday(mWeekdayList, cal)) {
                int holidayWorkDayTextColor;
                if (isSelected) {
                    holidayWorkDayTextColor = Color.WHITE;
                } else if (isToday) {
                    holidayWorkDayTextColor = mTodayTextColor;
                } else {
                    holidayWorkDayTextColor = WEEKDAY_TEXT_COLOR;
                }
                drawWeekdayAndHoliday(canvas, dx, txtYforWeekDay,
                        false, holidayWorkDayTextColor);
            }

            // Same priority as the labels: selected, then today, then the fixed lunar colour.
            int lunarTextColor;
            if (isSelected) {
                lunarTextColor = Color.WHITE;
            } else if (isToday) {
                lunarTextColor = mTodayTextColor;
            } else {
                 lunarTextColor = LUNAR_TEXT_COLOR;
            }
            drawLunarOrFestivalDesc(canvas, dx, txtYforDesc, 
                    cellday, lunarTextColor);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Without a bitmap it outlines the whole cell: subtracting the centring offset brings left
     * back to the cell edge, e.g. cellX 385.14 minus 77.14 gives 308.
     */
    private void drawToday(Canvas canvas, float x, float y) {
        if (mCellTodayBG != null) {
            canvas.drawBitmap(mCellTodayBG, x, y, null);
        } else {
            float left = x - (mCellWidth - mCellSelectedBGWidth) / 2f;
            RectF r = new RectF(left, y, mCellWidth + left, mCellHeight + y);
            canvas.drawRect(r, mPaintTodayBg);
        }
    }

    /**
     * Same fallback geometry as drawToday, filled instead of outlined.
     */
    private void drawSelectedCell(Canvas canvas, float x, float y) {
        if (mCellSelectedBG != null) {
            canvas.drawBitmap(mCellSelectedBG, x, y, null);
        } else {
            float left = x - (mCellWidth - mCellSelectedBGWidth) / 2f;
            RectF r = new RectF(left, y, mCellWidth + left, mCellHeight + y);
            canvas.drawRect(r, mPaintSelectedBg);
        }
    }

    /**
     * Draws a filled circle of mMarkRadius in the given colour at the mark position.
     */
    private void drawMark(Canvas canvas, float x, float y,
            boolean isSelected, int color) {
        mPaintColorMark.setColor(color);
        canvas.drawCircle(x, y, mMarkRadius, mPaintColorMark);
    }

    /**
     * Centres the label horizontally in the cell, measuring with mPaintLunar and drawing with the
     * 10 sp label paint at baseline y.
     */
    private void drawWeekdayAndHoliday(Canvas canvas, float dx, float y,
            boolean isHoliday, int textcolor) {

        // 节假日显示“休”，调休上班显示“班”
        String text = isHoliday ? mHolidayText : mWeekDayText;

        float textWidth = mPaintLunar.measureText(text);
        float cx = dx + mCellWidth / 2f - textWidth / 2f;
        float cy = y;

        mPaintWeekdayAndWekend.setColor(textcolor);
        canvas.drawText(text, cx, cy, mPaintWeekdayAndWekend);
    }

    /**
     * Centres the description in the cell at baseline y; a null CellDay draws nothing.
     */
    private void drawLunarOrFestivalDesc(Canvas canvas, float x, float y,
            CellDay anCellDay, int lunarTextColor) {
        if (anCellDay != null) {
             String text = anCellDay.getDesc(); 
            float textWidth = mPaintLunar.measureText(text);
            float cx = x + mCellWidth / 2f - textWidth / 2f;
            float cy = y;
            mPaintLunar.setColor(lunarTextColor);
            if (anCellDay.isFestival()) {
                canvas.drawText(text, cx, cy, mPaintLunar);
            } else {
                canvas.drawText(text, cx, cy, mPaintLunar);
            }
        }
    }

    public void setup(Calendar c) {
        EvtLog.d(TAG, "setup: " + CalendarUtil.CalendarToString(c));
        final int year = c.get(Calendar.YEAR);
        // Clamps into 1901-01-01 … 2100-12-31 (month is 0-based, 11 is December). This changes the
        // caller's Calendar before it is cloned.
        if (year < 1901) {
        	c.set(1901, Calendar.JANUARY, 1);
        }
        if (year > 2100) {
        	c.set(2100, Calendar.DECEMBER, 31);
        }

        // The clone keeps later changes by the caller away from the view; initCalendars then
        // rebuilds today and the week start from it.
        mSelectedCal = (Calendar) c.clone();
        initCalendars();
        invalidate();
    }

    /**
     * Steps back to the configured week start, e.g. a Wednesday (4) with Sunday first (1) goes
     * back (4 - 1 + 7) % 7 = 3 days, and a Sunday with Monday first goes back 6.
     */
    public static Calendar getFirstCalOfWeek(Calendar c) {
        Calendar firstCal = (Calendar) c.clone();
        int week = firstCal.get(Calendar.DAY_OF_WEEK);
        // 向前回退到本周的第一天
        firstCal.add(Calendar.DAY_OF_MONTH, -((week - mFirstDayOfWeek + 7) % 7));
        return firstCal;
    }

    /**
     * Controls whether drawGrid paints the selected date's background and white text.
     */
    public void showSelectedDay(boolean show) {
        mShowSelectedDate = show;
        invalidate();
    }

    /**
     * mark color point on days, keyed by the cell index (0-6) of the week;
     * a value of -1 means no mark
     */
    public void showMarks(Map<Integer, Integer> markData) {
        // A null map changes nothing; a map of any size other than seven clears all marks.
        if (markData != null) {
            mMarkData.clear();
            if (markData.size() == 7) {
                mMarkData.putAll(markData);
            }

            invalidate();
        }
    }

    /**
     * Sizes and top margin update only for a non-null selected bitmap, e.g. a 120 px bitmap in a
     * 154 px cell gives a 17 px top margin; no redraw is requested here.
     */
    public void setCellBitmap(Bitmap todayBg, Bitmap selectedBg) {
        this.mCellTodayBG = todayBg;
        this.mCellSelectedBG = selectedBg;
        if (mCellSelectedBG != null) {
            mCellSelectedBGHeight = mCellSelectedBG.getHeight();
            mCellSelectedBGWidth = mCellSelectedBG.getWidth();
            mCellMarginTop = (mCellHeight - mCellSelectedBGHeight) / 2f;
        }
    }

    /**
     * Returns a copy so callers cannot change the selection through it.
     */
    public Calendar getCalendar() {
        return (Calendar) mSelectedCal.clone();
    }

    /**
     * Values outside SUNDAY to SATURDAY are ignored; mFirstDay keeps its value until setup runs
     * initCalendars again.
     */
    public void setFirstDayOfWeek(int firstDay) {
        if (Calendar.SUNDAY <= firstDay && firstDay <= Calendar.SATURDAY) {
            mFirstDayOfWeek = firstDay;
        }
        invalidate();
    }

    public void setOnCellClickListener(OnCellClickListener cellClickListener) {
        mCellClickListener = cellClickListener;
    }
}
