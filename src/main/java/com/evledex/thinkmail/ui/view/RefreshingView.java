/*
 * Draws a refresh indicator made of four coloured circles around a centre point. While the user
 * drags, setSlideY spreads the circles diagonally out from the centre by the drag distance, up to
 * m. Once the distance reaches m, it switches to animated mode. In that mode a three-second
 * animation repeats without end and moves each circle clockwise along the edges of a square of
 * side 2m. onDraw picks the layout from isShowingAnimation: slideDistance places the circles in
 * the static layout, and each Circle's x and y place them in the animated one.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.List;

public class RefreshingView extends View {

    /**
     * These sizes are computed once, when the class loads, from the SDK's application, so
     * ThinkMailSDKManager.instance must be set before this class is first used. r is the circle
     * radius and m is half the side of the square the circles travel.
     */
    public static int r = UICommon.dip2px(ThinkMailSDKManager.instance.getApplication(), 6.0F);
    public static int m = UICommon.dip2px(ThinkMailSDKManager.instance.getApplication(), 10.0F);
    public static int L = m * 2;

    /**
     * L4 is the square's perimeter, four sides of L = 2m. Over a quarter of the cycle a circle
     * therefore moves L4 × 0.25 = 2m, exactly one side.
     */
    public static int L4 = L * 4;

    /**
     * onDraw uses half of this height as the highest centre for the static layout.
     */
    public static int REFRESHING_VIEW_HEIGHT = r * 8 + m * 2;

    boolean isShowingAnimation = false;

    /**
     * In the static layout, each circle is offset from the centre by this amount on both axes.
     */
    float slideDistance = 0;

    /**
     * Field initializers run after the View super constructor, so getContext() already returns the
     * context here.
     */
    int color1 = getContext().getResources().getColor(R.color.refreshing_circle_1);
    int color2 = getContext().getResources().getColor(R.color.refreshing_circle_2);
    int color3 = getContext().getResources().getColor(R.color.refreshing_circle_3);
    int color4 = getContext().getResources().getColor(R.color.refreshing_circle_4);
    List<Circle> circles;
    RefreshingAnimation animation;
    boolean started = false;
    boolean isDraw = false;

    public RefreshingView(Context context) {
        super(context);
        init();
    }

    public RefreshingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setDrawingCacheEnabled(false);
        circles = createCircles();
        animation = new RefreshingAnimation();
        // 3000 ms per lap gives 750 ms per side. With a linear interpolator and infinite repeats,
        // the speed stays constant and the lap loops with no pause.
        animation.setDuration(3000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * The r field here hides the outer static r. Paint is created once per circle and reused on
     * every draw.
     */
    public class Circle {
        public Paint paint = new Paint();
        public float r;
        public float x;
        public float y;

        public Circle(int startX, int startY, int r, int color, int alpha) {
            super();
            this.x = startX;
            this.y = startY;
            this.r = r;
            paint.setColor(color);
            paint.setAlpha(alpha);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }
    }

    /**
     * List order is fixed: onDraw maps indexes 0 to 3 to the top-left, top-right, bottom-right and
     * bottom-left corners, and each buildXY method gives every index its own path. The first
     * animation step overwrites these starting x and y values.
     */
    public ArrayList<Circle> createCircles() {

        ArrayList<Circle> circles = new ArrayList<RefreshingView.Circle>();
        circles.add(new Circle(-1 * m, -1 * m, r, color1, 0xFF));
        circles.add(new Circle(0, -1 * m, r, color2, 0xFF));
        circles.add(new Circle(0, 0, r, color3, 0xFF));
        circles.add(new Circle(-1 * m, 0, r, color4, 0xFF));

        return circles;

    }

    /**
     * A distance below m stops any animation and shows the static spread. A distance of m or more
     * switches to the animated loop.
     */
    public void setSlideY(float slideDistance) {
        if (slideDistance < m) {
        	showAnimation(false);
            // Clamped into the range 0 to m. For example, -5 becomes 0 and 7 stays 7.
            this.slideDistance = Math.min(m, slideDistance);
            this.slideDistance = Math.max(this.slideDistance, 0);
        } else {
        	this.slideDistance = slideDistance;
            this.slideDistance = 60;
        	// showAnimation(true) sets slideDistance to m and passes the animation to
        	// startAnimation again, each time this branch runs.
        	showAnimation(true);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Spreads the static circles to fit the measured height, capped to the range 0 to 2m. For
        // example, with r = 6 and m = 10 pixels and a height of 68, the value is 34 − 12 = 22,
        // which is capped to 20.
        slideDistance = getHeight()/2-r * 2;
        if(slideDistance < 0){
        	slideDistance = 0;
        }
        if(slideDistance>m*2){
        	slideDistance = m*2;
        }
        invalidate();
    }
    
    @Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		super.onDraw(canvas);
		int w = getWidth();
        int h = getHeight();
        if (!isShowingAnimation) {
            // The centre never goes lower than half of REFRESHING_VIEW_HEIGHT, so a taller view
            // keeps the circles near its top.
            int centerHeith = h/2;
            if(centerHeith>REFRESHING_VIEW_HEIGHT/2){
            	centerHeith=REFRESHING_VIEW_HEIGHT/2;
            }
            canvas.translate(w/2, centerHeith);
            for (int i = 0, z = circles.size(); i < z; i++) {
                Circle circle = circles.get(i);
                switch (i) {
                    case 0:
                        // Index 0 goes up-left, 1 up-right, 2 down-right and 3 down-left, each by
                        // slideDistance on both axes.
                        canvas.drawCircle(slideDistance * -1, slideDistance * -1, circle.r, circle.paint);
                        break;
                    case 1:
                        canvas.drawCircle(slideDistance, slideDistance * -1, circle.r, circle.paint);
                        break;
                    case 2:
                        canvas.drawCircle(slideDistance, slideDistance, circle.r, circle.paint);
                        break;
                    case 3:
                        canvas.drawCircle(slideDistance * -1, slideDistance, circle.r, circle.paint);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // The animated paths are relative to the exact centre of the view.
            canvas.translate(w/ 2, h/ 2);
            for (int i = 0, z = circles.size(); i < z; i++) {
                Circle circle = circles.get(i);
                canvas.drawCircle(circle.x, circle.y, circle.r, circle.paint);
            }
        }
		canvas.restore();
	}

    /**
     * Starting invalidates first, so the view redraws in animated mode right away. Stopping clears
     * the view's animation and sends onDraw back to the static layout.
     */
    public void showAnimation(boolean isStart) {
        if (isStart) {
            isShowingAnimation = true;
            slideDistance = m;
            invalidate();
            startAnimation(animation);
        } else {
            isShowingAnimation = false;
            clearAnimation();
        }
    }

    // Moves the circles along the square's edges, one quarter of the cycle per phase
    public class RefreshingAnimation extends Animation {
        /**
         * Picks the quarter of the cycle and passes the raw time on. Each buildXY method subtracts
         * its quarter's start. For example, at 0.6 buildXYThird uses 0.1, which gives an offset of
         * L4 × 0.1 = 0.8m along the current side.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            slideDistance = m + 1;
            if (interpolatedTime < 0.25) {
                buildXYFirst(interpolatedTime);
            } else if (interpolatedTime < 0.5) {
                buildXYSecond(interpolatedTime);
            } else if (interpolatedTime < 0.75) {
                buildXYThird(interpolatedTime);
            } else {
                buildXYFirth(interpolatedTime);
            }
            invalidate();
        }

    }

    /**
     * First quarter, worked for circle 0: x runs from -m at time 0 to -m + 8m × 0.25 = m at 0.25
     * while y stays at -m, so it moves from top-left to top-right. Circles 1 to 3 likewise each
     * cover the next edge clockwise.
     */
    private void buildXYFirst(float interpolatedTime) {
        for (int i = 0, z = circles.size(); i < z; i++) {
            Circle circle = circles.get(i);
            switch (i) {
                case 0:
                    circle.x = -1 * m + L4 * interpolatedTime;
                    circle.y = -1 * m;
                    break;
                case 1:
                    circle.x = m;
                    circle.y = -1 * m + L4 * interpolatedTime;
                    break;
                case 2:
                    circle.x = -1 * m + m * 2 - L4 * interpolatedTime;
                    circle.y = m;
                    break;
                case 3:
                    circle.x = -1 * m;
                    circle.y = -1 * m + m * 2 - L4 * interpolatedTime;

                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Second quarter: each circle continues from the corner it reached at 0.25. Circle 0, for
     * example, now runs down the right edge from (m, -m) to (m, m).
     */
    private void buildXYSecond(float interpolatedTime) {
        for (int i = 0, z = circles.size(); i < z; i++) {
            Circle circle = circles.get(i);
            switch (i) {
                case 0:
                    circle.x = m;
                    circle.y = (float) (-1 * m + L4 * (interpolatedTime - 0.25));
                    break;
                case 1:
                    circle.x = (float) (-1 * m + m * 2 - L4 * (interpolatedTime - 0.25));
                    circle.y = m;
                    break;
                case 2:
                    circle.x = -1 * m;
                    circle.y = (float) (-1 * m + m * 2 - L4 * (interpolatedTime - 0.25));
                    break;
                case 3:
                    circle.x = (float) (-1 * m + L4 * (interpolatedTime - 0.25));
                    circle.y = -1 * m;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Third quarter: the circles take the next edge clockwise. Circle 0 moves along the bottom
     * from (m, m) to (-m, m).
     */
    private void buildXYThird(float interpolatedTime) {
        for (int i = 0, z = circles.size(); i < z; i++) {
            Circle circle = circles.get(i);
            switch (i) {
                case 0:
                    circle.x = (float) (-1 * m + m * 2 - L4 * (interpolatedTime - 0.5));
                    circle.y = m;
                    break;
                case 1:
                    circle.x = -1 * m;
                    circle.y = (float) (-1 * m + m * 2 - L4 * (interpolatedTime - 0.5));
                    break;
                case 2:
                    circle.x = (float) (-1 * m + L4 * (interpolatedTime - 0.5));
                    circle.y = -1 * m;
                    break;
                case 3:
                    circle.x = m;
                    circle.y = (float) (-1 * m + L4 * (interpolatedTime - 0.5));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Last quarter: at time 1 each circle is back at the corner it started from at time 0, so the
     * next repeat continues without a jump.
     */
    private void buildXYFirth(float interpolatedTime) {
        slideDistance = m + 1;
        for (int i = 0, z = circles.size(); i < z; i++) {
            Circle circle = circles.get(i);
            switch (i) {
                case 0:
                    circle.x = -1 * m;
                    circle.y = (float) (-1 * m + m * 2 - L4 * (interpolatedTime - 0.75));
                    break;
                case 1:
                    circle.x = (float) (-1 * m + L4 * (interpolatedTime - 0.75));
                    circle.y = -1 * m;
                    break;
                case 2:
                    circle.x = m;
                    circle.y = (float) (-1 * m + L4 * (interpolatedTime - 0.75));
                    break;
                case 3:
                    circle.x = (float) (-1 * m + m * 2 - L4 * (interpolatedTime - 0.75));
                    circle.y = m;
                    break;
                default:
                    break;
            }
        }
    }

}
