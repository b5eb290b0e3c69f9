/*
 * Draws a filled, antialiased circle with a 6 dp radius at the view's center, taking the center
 * from the size given to onSizeChanged. The circle is red unless setColor has been called, and the
 * Paint is rebuilt from the current color on every draw.
 */
package cn.evledex.calendar.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CricleView extends View {

	/**
	 * 标记点的半径
	 */
	private static final int MARK_RADIUS_DP = 6;

	private Paint mPaint;
	private int mMarkRadius;
	/**
	 * -1 means no color was chosen, so init falls back to opaque red; setColor(-1) gives red as
	 * well.
	 */
	private int mColor = -1;
	private int mWidth;
	private int mHeight;
	private Context mContext;

	public CricleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public CricleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CricleView(Context context) {
		this(context, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		init();
		int cx = mWidth / 2;
		int cy = mHeight / 2;
		canvas.drawCircle(cx, cy, mMarkRadius, mPaint);
	}

	/**
	 * Fractions are cut off, for example 6 dp at density 1.5 gives 9 px.
	 */
	public static int dipToPixels(Context context, float dip) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, context.getResources().getDisplayMetrics());
		return (int) px;
	}

	public void init() {
		mMarkRadius = dipToPixels(mContext, MARK_RADIUS_DP);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setAntiAlias(true);
		if (mColor == -1) {
			mPaint.setColor(0xFFFF0000);
		} else {
			mPaint.setColor(mColor);
		}
	}
}
