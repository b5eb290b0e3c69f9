/*
 * Image button that hides while a ListView scrolls toward later items and reappears when it
 * scrolls back. The direction comes from changes in the first visible item index.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

/**
 * 悬浮按钮 (写信): 列表向下滚动时隐藏, 向上滚动时显示
 */
public class FloatingActionButton extends ImageButton {

    /**
     * Holds the last requested state, so show and hide skip setVisibility when nothing changes.
     */
    public boolean mVisible = true;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        if (!mVisible) {
            mVisible = true;
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        if (mVisible) {
            mVisible = false;
            // INVISIBLE keeps the button's space in the layout.
            setVisibility(INVISIBLE);
        }
    }

    public void attachToListView(ListView listView) {
        // Replaces any scroll listener already set on the list.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirst = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only changes of the first visible index count, so scrolling within one row does
                // nothing; e.g. going from 3 to 5 hides the button, and going from 5 to 4 shows
                // it.
                if (firstVisibleItem > mLastFirst) {
                    hide();
                } else if (firstVisibleItem < mLastFirst) {
                    show();
                }
                mLastFirst = firstVisibleItem;
            }
        });
    }
}
