/*
 * A WebView that embeds a header view above the page and an optional footer view below it, both as
 * children placed in page coordinates. The header is wrapped in TouchBlockView so that vertical
 * drags started on it scroll the page; the outer dispatchTouchEvent passes it the finger's y
 * through thisScrollY before each event reaches it. getVisibleTitleHeightCompat gives the part of
 * the header still on screen, and that value drives the content shift in onDraw, the scrollbar
 * bounds and the scroll extent. drawChild keeps both bars aligned horizontally and moves the
 * footer to the end of the scaled content.
 */
package com.bridelio.android.view.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClassic;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.lang.reflect.Method;

public class TitleBarWebView extends WebView implements WebViewClassic.TitleBarDelegate {

    /**
     * Scale captured at each touch-down. It is not updated during the gesture, so every later move
     * reports this same old value.
     */
    private float mOldScale;
    public interface onWebViewScrollListener {
        public void onScroll();
        public void onFling();
    }


    public interface OnWebViewScaleChangedListener {
        public void onScaleChanged(float oldScale, float newScale);
    }

    private static final String TAG = "TitleBarWebView";
    /**
     * Reflective handle to WebView's own getVisibleTitleHeight. It stays null when the platform
     * lacks that method, and the height is then computed from the scroll position.
     */
    private Method mNativeGetVisibleTitleHeightMethod;
    /**
     * Reused on every draw instead of being allocated per frame.
     */
    private Rect mClipBounds = new Rect();
    private Matrix mMatrix = new Matrix();

    /**
     * The caller's header view. mTitleBar is the TouchBlockView that wraps it and is the actual
     * child of this view.
     */
    private View mTitleBarView;

    TouchBlockView mTitleBar;
    /**
     * Amount subtracted from the touch y below Jelly Bean. It is nonzero only while a move is in
     * progress.
     */
    int mTitleBarOffs;


    View mFooterBar;


    /**
     * Set by onScrollChanged and cleared by TouchBlockView on down, up and cancel, so at up it
     * tells whether the page scrolled during that gesture.
     */
    boolean hasScrolled =false;
    public TitleBarWebView(Context context) {
        super(context);
        init();
    }

    public TitleBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBarWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        hasScrolled = true;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * 刷新标题栏位移
     *
     * @param scrollOffset
     */
    private void refreshScrollY(int scrollOffset) {
        // Sets the vertical scroll to the negated offset and keeps the horizontal position.
        scrollTo(getScrollX(), -scrollOffset);
    }

    /**
     * 刷新标题栏位移
     *
     * @param scrollOffset
     */
    private void refreshScrollBy(int scrollOffset) {
        // Clamps at the top. With scrollY 30 and a 50 px downward finger move, 30 - 50 < 0, so the
        // view jumps to (0, 0). With a 20 px upward move (offset -20) it scrolls by 20 to 50. The
        // clamp also resets the horizontal scroll to 0.
        if (getScrollY() - scrollOffset < 0) {
            scrollTo(0, 0);
        } else {
            scrollBy(0, -scrollOffset);
        }
    }

    boolean mTouchInTitleBar;
    boolean mTouchInFooterBar;
    boolean mTouchMove;

    /**
     * Only when a header is installed, this tracks touches and hands the y to the header wrapper.
     * Every event still goes through WebView's normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTitleBar != null) {
            getScrollY();
            int visTitleHeight = getVisibleTitleHeightCompat();
            float x = ev.getX();
            float y = ev.getY();
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Marks a touch that starts within the part of the header still on screen.
                    if (y <= visTitleHeight) {
                        mTouchInTitleBar = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Clears pressed states left on header buttons when the gesture ends.
                    recoverAllChildBtnClickState(mTitleBar);
                    mTouchMove = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchMove = true;
            }
            // Below JB the touch position is shifted by the visible title height
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Example: y 150 with 60 px of header visible becomes 90. Results below 0 are
                // clamped to 0.
                if (mTouchMove) {
                    mTitleBarOffs = getVisibleTitleHeightCompat();
                } else {
                    mTitleBarOffs = 0;
                }
                y = ev.getY() - mTitleBarOffs;
                if (y < 0) {
                    y = 0;
                }
                ev.setLocation(x, y);
            }
            // Stores the WebView-level y rather than the wrapper's local y, because the wrapper
            // moves with the page as it scrolls. TouchBlockView reads this value during the super
            // dispatch below.
            mTitleBar.thisScrollY = (int) y;
            return super.dispatchTouchEvent(ev);
        }
        else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Wraps the header and turns vertical drags on it into page scrolling. Once the page has
     * scrolled in a gesture, it withholds the final event from the header's children so a drag
     * does not end in a button click.
     */
    private class TouchBlockView extends FrameLayout {

        /**
         * Written by the outer dispatchTouchEvent before each event arrives here. A lastScrollY of
         * 0 means there is no earlier sample in this drag.
         */
        public int thisScrollY = 0;
        public int lastScrollY = 0;

        /**
         * True from touch-down. It is cleared at up or cancel if the page scrolled, which keeps
         * that final event from reaching the children.
         */
        boolean canClick= false;
        public TouchBlockView(Context context) {
            super(context);
        }


            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        canClick = true;
                        hasScrolled = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        recoverAllChildBtnClickState(this);
                        lastScrollY = 0;
                        thisScrollY = 0;

                        if(hasScrolled) {
                            canClick = false;
                        }
                        hasScrolled = false;

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        recoverAllChildBtnClickState(this);
                        lastScrollY = 0;
                        thisScrollY = 0;

                        if(hasScrolled) {
                            canClick = false;
                        }
                        hasScrolled = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The first move takes the current y as the baseline, so its delta is 0.
                        if (lastScrollY == 0) {
                            lastScrollY = thisScrollY; // 设置为当前触摸的位置
                        }
                        // If the page is overscrolled above its top, it snaps back to 0 and the
                        // baseline restarts.
                        if (TitleBarWebView.this.getScrollY() < 0) {
                            lastScrollY = 0;
                            thisScrollY = 0;
                            refreshScrollY(0);
                            break;
                        }
                        // Finger delta since the previous move. Moving the finger down gives a
                        // positive delta, which scrolls the page toward its top through
                        // refreshScrollBy.
                        refreshScrollBy((thisScrollY - lastScrollY));
                        lastScrollY = thisScrollY; // 设置为上一次的触摸的位置
                        break;
                }
                // The event counts as handled even when it is not passed to the children.
                boolean result = true;

                if(canClick){
                    result = super.dispatchTouchEvent(ev);
                }
                else if (canClick) {
                    result = false;
                }

                return result;
            }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // The bars get an AT_MOST height so WRAP_CONTENT is not stretched to an exact parent
        // height.
        if (child == mTitleBar || child == mTitleBarView || child == mFooterBar) {
            int hmode = MeasureSpec.getMode(parentHeightMeasureSpec);
            if (MeasureSpec.EXACTLY == hmode) {
                parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.AT_MOST);
            }
        }
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    public void setOnWebViewScaleChangedListener(OnWebViewScaleChangedListener onWebViewScaleChangedListener) {
        this.mOnWebViewScaleChangedListener = onWebViewScaleChangedListener;
    }

    private OnWebViewScaleChangedListener mOnWebViewScaleChangedListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Watches for zoom changes. A down records the scale, and any move that sees a different scale
     * notifies the listener. Normal WebView handling then runs for every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mOldScale = getScale();
                break;
            case MotionEvent.ACTION_UP:

                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                break;
            case MotionEvent.ACTION_POINTER_UP:

                break;
            case MotionEvent.ACTION_MOVE:
                if (mOnWebViewScaleChangedListener != null && mOldScale != getScale()) {
                    mOnWebViewScaleChangedListener.onScaleChanged(mOldScale, getScale());
                }

                break;
            case MotionEvent.ACTION_CANCEL:

                break;
        }
        boolean result = super.onTouchEvent(event);
        return result;
    }


    /**
     * setEmbeddedTitleBarJellyBean must run before mTitleBarView is updated, because it compares
     * the new view with the old one to skip a repeated call.
     */
    public void setEmbeddedTitleBarCompat(View view) {
        setEmbeddedTitleBarJellyBean(view);
        mTitleBarView = view;
        invalidate();
        requestLayout();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        if (mTitleBar == null) {
            return super.computeVerticalScrollExtent();
        } else {
            // Visible content height: the view height, minus a horizontal scrollbar that takes
            // space, minus the part of the header still on screen.
            return getViewHeightWithTitle() - getVisibleTitleHeightCompat();
        }
    }

    @Override
    protected int computeVerticalScrollOffset() {
        if (mTitleBar == null) {
            return super.computeVerticalScrollOffset();
        } else {
            // Offsets by the header height so the scrollbar counts only page content. With a 100
            // px header, scrollY 40 gives 0 and scrollY 250 gives 150.
            return Math.max(getScrollY() - getTitleHeight(), 0);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        canvas.save();
        boolean ret = true;
        if (child == mTitleBar) {
            // Pins the header horizontally to the current scroll so it does not slide sideways
            // with the page.
            mTitleBar.offsetLeftAndRight(getScrollX() - mTitleBar.getLeft());
            // On JB, we've already translated the title bar into position
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mMatrix.set(canvas.getMatrix());
                mMatrix.postTranslate(0, -getScrollY());
                canvas.setMatrix(mMatrix);
            }
        }
        if (child == mFooterBar) {
            // Pins the footer horizontally, the same way as the header.
            mFooterBar.offsetLeftAndRight(getScrollX() - mFooterBar.getLeft());

            int contentHeight = getContentHeight();
            // While there is no content height yet, the footer is not drawn.
            if (contentHeight <= 0) {
                return ret;
            }
            // Places the footer's bottom at the end of the scaled content. A 100 px header,
            // content height 2000 at scale 1.5 and an 80 px footer give y = 100 + 3000 - 80 =
            // 3020.
            int y = getTitleHeight() + (int) (contentHeight * getScale());
            y -= mFooterBar.getHeight();
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) mFooterBar.getLayoutParams();
            if (layoutParams.y != y) {
                int startY = layoutParams.y;
                layoutParams.y = y;
                mFooterBar.setLayoutParams(layoutParams);
                // if it is the first time, i.e. layout y is 0, then we don't want to animate.
                if (startY == 0) {
                    return ret;
                }
            }
        }
        // Draws the child on the translated canvas, then undoes the save taken at the start.
        ret = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return ret;
    }

    /**
     * Header height minus the nonnegative scroll, floored at 0. A 120 px header with scrollY 50
     * gives 70, scrollY 200 gives 0, and an overscroll of -30 gives the full 120. The reflective
     * platform method is used only when no header wrapper is installed, and the same formula
     * applies if invoking it fails.
     */
    protected int getVisibleTitleHeightCompat() {
        if (mTitleBar != null
                || mNativeGetVisibleTitleHeightMethod == null) {
            return Math.max(getTitleHeight() - Math.max(0, getScrollY()), 0);
        }
        try {
            return ((Integer) mNativeGetVisibleTitleHeightMethod.invoke(this)).intValue();
        } catch (Exception ex) {
            return Math.max(getTitleHeight() - Math.max(0, getScrollY()), 0);
        }
    }

    /**
     * Unlike setEmbeddedToolBarCompat, this neither removes an earlier footer nor detaches the
     * view from another parent.
     */
    public void addFooterBar(View view) {
        mFooterBar = view;
        addView(mFooterBar);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // From Jelly Bean up to but not including KitKat, the content is drawn unshifted.
        // Elsewhere, when a header is present, the canvas is clipped to the visible viewport and
        // pushed down by the visible header height so the page starts below the header.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
            super.onDraw(canvas);
        } else {
            canvas.save();
            if (mTitleBar != null) {
                int dy = getScrollY();
                int dx = getScrollX();
                mClipBounds.top = dy;
                mClipBounds.left = dx;
                mClipBounds.right = mClipBounds.left + getWidth();
                mClipBounds.bottom = mClipBounds.top + getHeight();
                canvas.clipRect(mClipBounds);
                mMatrix.set(canvas.getMatrix());
                int titleBarOffs = getVisibleTitleHeightCompat();
                if (titleBarOffs < 0) {
                    titleBarOffs = 0;
                }
                mMatrix.postTranslate(0, titleBarOffs);
                canvas.setMatrix(mMatrix);
            }
            super.onDraw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onDrawVerticalScrollBar(Canvas canvas, Drawable scrollBar, int l, int t, int r, int b) {
        // Moves the scrollbar top down past the visible header, and further while overscrolled.
        // With scrollY -20 and 100 px of header visible, the top is at t + 120.
        int offset = 0;
        int scrollYOffsetY = getScrollY();
        if (scrollYOffsetY < 0) {
            offset = scrollYOffsetY;
        }
        scrollBar.setBounds(l, t - offset + getVisibleTitleHeightCompat(), r, b);
        scrollBar.draw(canvas);
    }


    @Override
    public int getTitleHeight() {
        int height = 0;
        if (mTitleBarView != null) {
            mTitleBarView.getMeasuredHeight();
            height = mTitleBarView.getHeight();
        }
        return height;
    }

    /**
     * The view height, minus the horizontal scrollbar when that scrollbar is enabled and does not
     * overlay the content.
     */
    public int getViewHeightWithTitle() {
        int height = getHeight();
        if(isHorizontalScrollBarEnabled() && !overlayHorizontalScrollbar()) {
            height -= getHorizontalScrollbarHeight();
        }
        return height;
    }

    /**
     * Runs from each constructor. It records the starting scale and looks up WebView's
     * getVisibleTitleHeight by reflection, leaving the handle null if the method does not exist.
     */
    private void init() {
        mOldScale = getScale();
        try {
            Class<?> partypes[] = new Class[0];
            mNativeGetVisibleTitleHeightMethod = android.webkit.WebView.class.getDeclaredMethod("getVisibleTitleHeight",
                    (Class<?>[]) partypes);
        } catch (NoSuchMethodException nsm) {
        }
    }

    /**
     * Walks the whole subtree and clears the pressed state of each Button and ImageButton, so none
     * stays highlighted after a gesture ends or turns into a scroll.
     */
    private void recoverAllChildBtnClickState(ViewGroup topView) {
        topView.getChildCount();
        for (int i = 0; i < topView.getChildCount(); i++) {
            View childAt = topView.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                recoverAllChildBtnClickState((ViewGroup) childAt);
            } else if (childAt instanceof Button) {
                childAt.setPressed(false);
                childAt.refreshDrawableState();
            } else if (childAt instanceof ImageButton) {
                childAt.setPressed(false);
                childAt.refreshDrawableState();
            }
        }
    }

    /**
     * Replaces the header. The old wrapper is removed, then the new view is wrapped in a
     * TouchBlockView at (0, 0) with full width and wrap-content height. A null view removes the
     * header and leaves mTitleBar null, which returns the touch and scroll overrides to WebView's
     * own behaviour.
     */
    private void setEmbeddedTitleBarJellyBean(View view) {
        if (mTitleBarView == view) {
            return;
        }
        if (mTitleBar != null) {
            removeView(mTitleBar);
        }
        if (view != null) {
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                    AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
            // 添加触摸事件的拦截控件
            TouchBlockView touchView = new TouchBlockView(getContext());
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            touchView.addView(view, params2);

            addView(touchView, params);

            view = touchView;
        }
        mTitleBar = (TouchBlockView) view;
    }

    @Override
    public void onSetEmbeddedTitleBar(View view) {
    }

    /**
     * Installs or removes the footer. A new view is first detached from any current parent, then
     * any old footer is removed and the new one is added at (0, 0); drawChild later sets its real
     * y. A null view only detaches the old footer from its parent.
     */
    public void setEmbeddedToolBarCompat(View view) {
        if (mFooterBar == view) {
            return;
        }
        if (view != null) {
            ViewGroup vp = (ViewGroup) view.getParent();
            if (vp != null) {
                vp.removeView(view);
            }
        } else /* view == null */{
            if (mFooterBar != null) {
                ViewGroup vp = (ViewGroup) mFooterBar.getParent();
                if (vp != null) {
                    vp.removeView(mFooterBar);
                }
            }
        }
        if (view != null) {
            if (mFooterBar != null) {
                removeView(mFooterBar);
            }
            addView(view, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                    AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
        }
        mFooterBar = view;
    }
}
