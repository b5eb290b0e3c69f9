/*
 * Declares a list-busy flag setter and two per-item view-binding callbacks.
 */
package cn.evledex.calendar.adapter;

import android.view.View;

public interface ISlowAdapter {
	void setListBusy(boolean listBusy);
	void bindScrollIdleView(View view, Object item);
	void bindScrollView(View view, Object item);
}
