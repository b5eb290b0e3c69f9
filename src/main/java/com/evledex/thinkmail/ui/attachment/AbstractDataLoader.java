/*
 * Builds a list of items off the UI thread through the subclass's buildData and caches the last
 * delivered list in mLastDataList. onStartLoading delivers the cached list again, and reloads when
 * content has changed or nothing is cached yet. deliverResult swaps in the new list and empties
 * the old one, and reset or cancellation empty lists too, so subclasses supply only buildData and
 * may override clearData.
 */
package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * 数据加载辅助类
 */
public abstract class AbstractDataLoader<T> extends AsyncTaskLoader<List<T>> {

    // 用来存放目前的数据
    protected List<T> mLastDataList;

    public AbstractDataLoader(Context context) {
        super(context);
    }
    @Override
    public List<T> loadInBackground() {
        return buildData();
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(List<T> data) {
        // A result that arrives after reset is emptied and dropped, and mLastDataList stays null.
        if (isReset()) {
            // An async query came in while the loader is reset
            clearData(data);
            return;
        }

        // 用来存放临时数据
        List<T> oldData = mLastDataList;
        mLastDataList = data;

        // While stopped, the new list is cached but not handed to callbacks; the next
        // onStartLoading delivers it.
        if (isStarted()) {
            super.deliverResult(data);
        }

        // Clear the old data
        if (oldData != null && oldData != data) {
            // The old list is emptied in place, so anyone still holding it sees it become empty;
            // the identity check keeps a list delivered again from onStartLoading from clearing
            // itself.
            if(oldData.size()>0)
            {
                clearData(oldData);
            }
        }
    }

    /**
     * Starts an asynchronous load of the data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     *
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        if (mLastDataList != null) {
            deliverResult(mLastDataList);
        }

        // The first start, with no cache, always loads; later starts load only if a content change
        // was signalled.
        if (takeContentChanged() || mLastDataList == null) {
            forceLoad();
        }

    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mLastDataList != null && !mLastDataList.isEmpty()) {
            clearData(mLastDataList);
        }
        // Dropping the reference makes the next start load from scratch.
        mLastDataList = null;
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(List<T> data) {
        // A list from a cancelled load is emptied instead of delivered.
        if (data != null && !data.isEmpty()) {
            clearData(data);
        }
    }

    /**
     * Default release step: empties the list in place and does nothing for null; subclasses may
     * override it to free items.
     */
    protected void clearData(List<T> data) {
        if (data != null) {
            data.clear();
        }
    }
    
    protected abstract List<T> buildData();

}
