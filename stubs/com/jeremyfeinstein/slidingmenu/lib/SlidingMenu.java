/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (the SlidingMenu library, not
 * served by any registry; own-written): a menu ("behind" view) on the left that the content
 * ("above" view) slides away from. No animation: the menu is shown or hidden at once.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Swipes open the menu from a strip at the left edge of the content only. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A swipe anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** Swipes on the content do not open the menu. */
    public static final int TOUCHMODE_NONE = 2;

    /** Width of the left strip that starts a swipe in TOUCHMODE_MARGIN, in dp. */
    private static final int MARGIN_DP = 48;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;

    private boolean mMenuShowing;
    private boolean mSlidingEnabled = true;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private float mFadeDegree;
    private int mShadowWidth;
    private Drawable mShadowDrawable;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mTracking;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        mBehind.setVisibility(View.GONE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        if (view != null) {
            mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        if (view != null) {
            mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setShadowWidthRes(int resId) {
        setShadowWidth(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowWidth(int pixels) {
        mShadowWidth = pixels;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        setShadowDrawable(getResources().getDrawable(resId, getContext().getTheme()));
    }

    public void setShadowDrawable(Drawable drawable) {
        mShadowDrawable = drawable;
        invalidate();
    }

    /** How much of the content stays visible at the right while the menu shows, in pixels. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    /** How much the menu is darkened while it is only partly shown (0 to 1). */
    public void setFadeDegree(float degree) {
        if (degree < 0 || degree > 1) {
            throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
        }
        mFadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    /** When false, swipes no longer open or close the menu. */
    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * The menu appears at once in this stub, while the SlidingMenu library scrolls the content
     * aside with an animation; showContent and toggle also jump at once here.
     */
    public void showMenu() {
        mMenuShowing = true;
        mBehind.setVisibility(View.VISIBLE);
        mBehind.setAlpha(1f);
        requestLayout();
        invalidate();
    }

    public void showContent() {
        mMenuShowing = false;
        mBehind.setVisibility(View.GONE);
        mAbove.setTranslationX(0);
        invalidate();
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    private int menuWidth(int width) {
        return Math.max(0, width - mBehindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        mBehind.measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        mBehind.layout(0, 0, menuWidth(width), height);
        mAbove.layout(0, 0, width, height);
        mAbove.setTranslationX(mMenuShowing ? menuWidth(width) : 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
            int left = (int) mAbove.getTranslationX();
            mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    private boolean canStartSwipe(float x) {
        if (!mSlidingEnabled) {
            return false;
        }
        if (mMenuShowing) {
            return x >= mAbove.getTranslationX();
        }
        switch (mTouchModeAbove) {
            case TOUCHMODE_FULLSCREEN:
                return true;
            case TOUCHMODE_MARGIN:
                return x <= MARGIN_DP * getResources().getDisplayMetrics().density;
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTracking = canStartSwipe(mDownX);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                            && (dx > 0) != mMenuShowing) {
                        return true;
                    }
                }
                break;
            default:
                mTracking = false;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                // Only a drag that opens the menu moves the content with the finger in this stub;
                // a drag that closes it moves nothing until the finger lifts, unlike the library,
                // where the content follows the finger both ways.
                if (mTracking && !mMenuShowing && ev.getX() - mDownX > 0) {
                    // while dragging the menu fades in as the content moves
                    mBehind.setVisibility(View.VISIBLE);
                    float shown = Math.min(1f, (ev.getX() - mDownX) / Math.max(1, menuWidth(getWidth())));
                    mAbove.setTranslationX(shown * menuWidth(getWidth()));
                    mBehind.setAlpha(1f - mFadeDegree * (1f - shown));
                }
                return mTracking;
            // The result here depends only on how far the finger moved, not on how fast, unlike
            // the library, which also takes a fling's speed into account when it picks the menu or
            // the content.
            case MotionEvent.ACTION_UP:
                if (mTracking) {
                    mTracking = false;
                    float dx = ev.getX() - mDownX;
                    // a tap on the content that shows beside the menu closes it too
                    if (dx > mTouchSlop) {
                        showMenu();
                    } else {
                        showContent();
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mTracking = false;
                    if (mMenuShowing) {
                        showMenu();
                    } else {
                        showContent();
                    }
                }
                return false;
            default:
                return mTracking;
        }
    }
}
