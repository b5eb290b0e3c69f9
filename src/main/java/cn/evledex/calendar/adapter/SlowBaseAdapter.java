/*
 * Base list adapter holding a busy flag, set through setListBusy, for subclasses to read.
 */
package cn.evledex.calendar.adapter;

import android.widget.BaseAdapter;

public abstract class SlowBaseAdapter extends BaseAdapter implements
        ISlowAdapter {
    // 列表忙与否标志
    protected boolean mListBusy;

    @Override
    public void setListBusy(boolean listbusy) {
        mListBusy = listbusy;
    }
}
