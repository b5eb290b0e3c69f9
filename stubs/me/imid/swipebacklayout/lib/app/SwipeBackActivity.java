/*
 * Stand-in for me.imid.swipebacklayout.lib.app.SwipeBackActivity (the SwipeBackLayout library,
 * not served by any registry; own-written). It extends ActionBarSherlock's
 * SherlockFragmentActivity, as the app's activities need: the window's content is wrapped in a
 * SwipeBackLayout after onCreate.
 */
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import me.imid.swipebacklayout.lib.views.SwipeBackLayout;

public class SwipeBackActivity extends SherlockFragmentActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves the window's backgrounds alone; the library's helper clears them here so the
        // screen beneath shows through a drag.
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }
}
