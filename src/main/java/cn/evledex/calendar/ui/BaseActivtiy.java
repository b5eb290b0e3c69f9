/*
 * Base activity that applies the current theme before the view is created and reports resume and
 * pause through MobclickAgentUtil. It forwards onStart, onResume, onStop and onDestroy by
 * reflection to an optional helper object, which is built in onCreate only if its class can be
 * loaded. It also offers a popup menu. Subclasses fill a map from menu id to title in
 * onCreatePopupMenu. showPopupMenu builds the rows on its first call and only refreshes their
 * titles after that. A row click passes its id to onMenuItemClick and closes the popup.
 */
package cn.evledex.calendar.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evledex.calendar.CalThemeManager;
import cn.evledex.calendar.util.MobclickAgentUtil;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.library.util.PackageUtil;
import cn.evledex.library.util.StringUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseActivtiy extends FragmentActivity {

	/**
	 * Menu id to title, filled once in onCreate. Its keys become row tags, so titles can change
	 * later, but rows are only created from the keys present at the first showPopupMenu.
	 */
	private Map<Integer, String> mMenus;
	
	private LinearLayout mMenulayout;
	
	private PopupWindow mPopupWindow;
	
	/**
	 * Stays null if the class cannot be loaded or constructed; invokeMethod then does nothing for
	 * every lifecycle call.
	 */
	private Object mLockPatternCommonUtilsInstance;
	
	private Class<?> mLockPatternCommonUtilsClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CalThemeManager.CalThemeResource resource = CalThemeManager.getInstance(this).getCalThemeResource();
		// The style is set before super.onCreate so it applies to everything inflated afterwards.
		setTheme(resource.getStyleId());
		
		super.onCreate(savedInstanceState);
		
		mMenus = new HashMap<Integer, String>();
		onCreatePopupMenu(mMenus);
		
		initLockPatternCommonUtils();
	}	

	@Override
	protected void onStart() {
		super.onStart();
		invokeMethod(mLockPatternCommonUtilsClass, mLockPatternCommonUtilsInstance, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		onMobclickAgentResume();
		invokeMethod(mLockPatternCommonUtilsClass, mLockPatternCommonUtilsInstance, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		onMobclickAgentPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		invokeMethod(mLockPatternCommonUtilsClass, mLockPatternCommonUtilsInstance, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		invokeMethod(mLockPatternCommonUtilsClass, mLockPatternCommonUtilsInstance, "onDestroy");
	}

	/**
	 * 初始化PopupMenu所有的MenuItem
	 * @param menus
	 */
	protected void onCreatePopupMenu(Map<Integer, String> menus) {
		
	}
	
	/**
	 * PopupMenu显示之前回调
	 * @param menus
	 */
	protected void onPreparePopupMenu(Map<Integer, String> menus) {
		// Each row's tag holds its menu id, and child 0 of the row is taken as its title view. A
		// missing key yields a null title.
		for(int i = 0 ; i < mMenulayout.getChildCount(); i ++) {
			ViewGroup Item = (ViewGroup) mMenulayout.getChildAt(i);
			TextView textView = (TextView) Item.getChildAt(0);
			textView.setText(mMenus.get(Item.getTag()));
		}
	}

	protected void showPopupMenu(View anchor) {
		// initPopupMenu sets both mMenulayout and mPopupWindow, so a non-null layout means the
		// window exists too.
		if(mMenulayout == null) {
			initPopupMenu();
		}else {
			onPreparePopupMenu(mMenus);
		}
		mPopupWindow.showAsDropDown(anchor);
	}
	
	private void initPopupMenu() {
		mMenulayout = new LinearLayout(this);
		mMenulayout.setOrientation(LinearLayout.VERTICAL);
		
		// HashMap iteration order is unspecified, so row order need not follow the order in which
		// ids were added.
		Iterator<Integer> itor = mMenus.keySet().iterator();
		LayoutInflater inflater = getLayoutInflater();
		while (itor.hasNext()) {
			Integer key = itor.next();
			String value = mMenus.get(key);

			View menuItem = inflater.inflate(PackageUtil.getIdentifierLayout(this, "cx_menu_item"), null);
			menuItem.setOnClickListener(mMenuClickLinstener);
			menuItem.setTag(key);
			TextView menuTitle = (TextView) menuItem.findViewById(PackageUtil.getIdentifierId(this, "cx_menu_textview"));
			menuTitle.setText(value);

			mMenulayout.addView(menuItem);
		}
		
		mPopupWindow = new PopupWindow(mMenulayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setFocusable(true);

		UiHelper.changeSTHeitiLightFonts(this, (ViewGroup) mMenulayout.getRootView());
		
	}
	
	protected void onMenuItemClick(int menuId) {

	}
	
	private View.OnClickListener mMenuClickLinstener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer key set in initPopupMenu, unboxed here.
			int menuId = (Integer)v.getTag();
			onMenuItemClick(menuId);
			mPopupWindow.dismiss();
		}
	};
	
	private void onMobclickAgentResume() {
		MobclickAgentUtil.onMobclickAgentResume(this);
	}
	
	private void onMobclickAgentPause() {
		MobclickAgentUtil.onMobclickAgentPause(this);
	}
	
	private void initLockPatternCommonUtils() {
		try {
			// The class is resolved by name at run time. Any failure, such as a missing class or a
			// missing constructor taking an Activity, is swallowed and leaves the fields null.
			mLockPatternCommonUtilsClass = Class.forName("com.evledex.thinkmail.ui.lockpattern.LockPatternCommonUtils");
			Constructor<?> constructor = mLockPatternCommonUtilsClass.getConstructor(Activity.class);
			mLockPatternCommonUtilsInstance = constructor.newInstance(this);
		}catch(Exception e) {
			// Do nothing.
		}
	}
	
	/**
	 * Calls a public no-argument method by name. It returns quietly if the class, object or name
	 * is missing, and swallows any reflection error or exception thrown by the invoked method.
	 */
	private void invokeMethod(Class<?> clazz, Object object, String methodName) {
		if(clazz == null || null == object || StringUtil.isNullOrEmpty(methodName)) {
			return;
		}
		try {
			Method method = clazz.getMethod(methodName);
			method.invoke(object);
		}catch(Exception e) {
			// Do nothing.
		}
	}
	
	
}
