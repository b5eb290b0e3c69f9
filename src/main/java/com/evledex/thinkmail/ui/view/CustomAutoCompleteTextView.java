package com.evledex.thinkmail.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.evledex.thinkmail.ui.util.UICommon;

/**
 * ListPopupWindow, used in the fallback below, needs API 11, so the lint check is suppressed.
 */
@SuppressLint("NewApi")
public class CustomAutoCompleteTextView extends AutoCompleteTextView {
	private Context context;

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CustomAutoCompleteTextView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void showDropDown() {
		// super.showDropDown() runs first so the internal list view exists before it is styled.
		super.showDropDown();
		setDropDownHeight(UICommon.dip2px(context, 150));// 设置下拉框的高度
		try {
			// The dropdown list is read by reflection through the field name "mDropDownList". If
			// that field is absent, the exception falls through to the "mPopup" path.
			ListView popupWindow = (ListView) ReflectUtils.getFieldValue(this,
					"mDropDownList");
			popupWindow.setDivider(null);// 设置分割线为空
			popupWindow.setFadingEdgeLength(0);
			popupWindow.setCacheColorHint(Color.TRANSPARENT); // 防止滚动时背景变黑
			popupWindow.setSelector(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.setHorizontalFadingEdgeEnabled(false);

			popupWindow.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// An idle scroll redraws the rows. Any scroll state change hides the soft
					// keyboard, so the list is not covered.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 
						view.invalidateViews(); 
					}
					InputMethodManager mInputMethodManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					mInputMethodManager.hideSoftInputFromWindow( view.getWindowToken(), 0);
				}
			});
			// After success, the mPopup fallback is skipped.
			return;
		} catch (Exception e) {
			// 没有mDropDownList字段时改用mPopup
		}
		try {
			ListPopupWindow popupWindow = (ListPopupWindow) ReflectUtils
					.getFieldValue(this, "mPopup");
			ListView mDropDownList = popupWindow.getListView();
			mDropDownList.setDivider(null);  //设置分割线为空
			mDropDownList.setFadingEdgeLength(0);
			mDropDownList.setCacheColorHint(Color.TRANSPARENT); // 防止滚动时背景变黑
			mDropDownList.setSelector(new ColorDrawable(Color.TRANSPARENT));
			mDropDownList.setHorizontalFadingEdgeEnabled(false);
			mDropDownList.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 
						view.invalidateViews(); 
					}
					InputMethodManager mInputMethodManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					mInputMethodManager.hideSoftInputFromWindow( view.getWindowToken(), 0);
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
