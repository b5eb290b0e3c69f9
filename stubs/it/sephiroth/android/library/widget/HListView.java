/*
 * Stand-in for it.sephiroth.android.library.widget.HListView (the HListView library, not served
 * by any registry; own-written): a horizontally scrolling list of the adapter's item views.
 * Every item view is made at once (no recycling), which suits the short lists the app shows.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    private final HorizontalScrollView mScroller;
    private final LinearLayout mItems;
    private ListAdapter mAdapter;
    private int mSelectedPosition = INVALID_POSITION;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new HorizontalScrollView(context);
        mScroller.setHorizontalScrollBarEnabled(false);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        mScroller.addView(mItems, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mScroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fillItems();
    }

    private void fillItems() {
        int count = mAdapter != null ? mAdapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            View old = i < mItems.getChildCount() ? mItems.getChildAt(i) : null;
            View item = mAdapter.getView(i, old, mItems);
            if (item != old) {
                if (old != null) {
                    mItems.removeViewAt(i);
                }
                if (item.getParent() instanceof ViewGroup) {
                    ((ViewGroup) item.getParent()).removeView(item);
                }
                mItems.addView(item, i);
            }
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click also makes the item the selected one in this stub, whereas
                    // HListView, like ListView, leaves the selection as it is when an item is
                    // clicked in touch mode.
                    mSelectedPosition = position;
                    performItemClick(v, position, mAdapter.getItemId(position));
                }
            });
        }
        while (mItems.getChildCount() > count) {
            mItems.removeViewAt(count);
        }
        if (mSelectedPosition >= count) {
            mSelectedPosition = count > 0 ? count - 1 : INVALID_POSITION;
        }
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    /** Selects the item at position and scrolls it into view. */
    @Override
    public void setSelection(final int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        mSelectedPosition = position;
        post(new Runnable() {
            @Override
            public void run() {
                if (position < mItems.getChildCount()) {
                    mScroller.scrollTo(mItems.getChildAt(position).getLeft(), 0);
                }
            }
        });
    }
}
