/*
 * Base activity that places every subclass screen inside a shared layout with a top bar holding a
 * title and a back button. Its setContentView overloads add the subclass view into the content
 * frame instead of replacing the whole window, and setTitle writes to the bar's text view.
 * Subclasses must call super.onCreate before setting content or a title, because the views are
 * looked up there.
 */
package com.evledex.thinkmail.ui.attachment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;

public class CustomBarBaseActivity extends ThinkMailBaseActivity implements OnClickListener {
    private TextView mTitleText;

    private FrameLayout mContent;

    private LinearLayout mTopbarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_ThinkMail_LiteBlue_NoActioBar);
        // The parent's setContentView is used because this class's override adds into mContent,
        // which is still null at this point.
        super.setContentView(R.layout.activity_custombar_base);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mContent = (FrameLayout) findViewById(R.id.content);
        mTopbarLayout = (LinearLayout) findViewById(R.id.top_bar_layout);
        // The back button routes to onClick, which finishes the activity.
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    protected FrameLayout getContentLayout() {
        return mContent;
    }

    /***
     * 是否显示顶部导航条
     */
    protected void setShowTopBar(boolean isShow) {
        // Null-checked, unlike setTitle and setContentView, so calling it before onCreate is
        // simply ignored.
        if (mTopbarLayout != null) {
            if (isShow) {
                mTopbarLayout.setVisibility(View.VISIBLE);
            } else {
                mTopbarLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setTitle(int titleId) {
        // mTitleText is assigned only in onCreate, so both setTitle overloads need onCreate to
        // have run first.
        mTitleText.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleText.setText(title);
    }

    @Override
    public void setContentView(View view) {
        // Each call adds another child to the frame rather than replacing earlier content.
        mContent.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so the layout root's own layout_ attributes are dropped in
        // favour of MATCH_PARENT.
        View mInflateView = LayoutInflater.from(this).inflate(layoutResID, null);
        mContent.addView(mInflateView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        // Any view registered with this listener closes the activity, not only the back button.
        this.finish();
    }
}
