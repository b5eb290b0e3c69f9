/*
 * A TextView badge laid over another view. On the first show, attach takes the target's slot in
 * its parent and puts a FrameLayout there with the target's old layout params. It then places the
 * target and the badge inside, so the badge draws on top at the chosen spot. Until then the badge
 * is GONE and detached, and setBadgePosition only records the position for gravity() to read
 * later. hide changes only visibility and leaves the wrapper in place.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: 盖在目标控件上的小标记 (如 "新版本"), show/hide 控制显示
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;
    public static final int POSITION_CENTER_RIGHT = 6;

    private final View mTarget;
    private int mPosition = POSITION_TOP_RIGHT;
    private boolean mAttached;

    public BadgeView(Context context, View target) {
        super(context);
        mTarget = target;
        // Starts GONE so nothing shows before show is called.
        setVisibility(GONE);
    }

    public void setBadgePosition(int position) {
        mPosition = position;
        if (mAttached) {
            ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity();
            requestLayout();
        }
    }

    private int gravity() {
        switch (mPosition) {
        case POSITION_TOP_LEFT:
            return Gravity.LEFT | Gravity.TOP;
        case POSITION_BOTTOM_LEFT:
            return Gravity.LEFT | Gravity.BOTTOM;
        case POSITION_BOTTOM_RIGHT:
            return Gravity.RIGHT | Gravity.BOTTOM;
        case POSITION_CENTER:
            return Gravity.CENTER;
        case POSITION_CENTER_RIGHT:
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // Unknown positions fall back to top-right, the default.
        default:
            return Gravity.RIGHT | Gravity.TOP;
        }
    }

    /** Wraps the target in a FrameLayout (once) so the badge can sit over it. */
    private void attach() {
        // Does nothing if the target is already wrapped or has no ViewGroup parent yet; in the
        // latter case show just makes an unattached badge visible.
        if (mAttached || mTarget == null || !(mTarget.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) mTarget.getParent();
        int index = parent.indexOfChild(mTarget);
        ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
        // The target must leave its parent before it joins the container, since a view has only
        // one parent; index keeps the wrapper at the target's old place.
        parent.removeView(mTarget);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, lp);
        container.addView(mTarget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The badge is added after the target so it is drawn above it.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity()));
        mAttached = true;
    }

    public void show() {
        attach();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
