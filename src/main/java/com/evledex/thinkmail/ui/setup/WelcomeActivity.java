/*
 * Hosts the welcome pages: onCreate places the first page fragment in its container only on a
 * fresh start and resets the static click flag that the pages share.
 */
package com.evledex.thinkmail.ui.setup;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.evledex.thinkmail.R;

/**
 * 欢迎引导：先显示第一页动画（FirstPageFragment），点击下一步换成第二页（SecondPageFragment），
 * 第二页结束后进入登录或新建账户
 */
public class WelcomeActivity extends FragmentActivity {

	/**
	 * 下一步是否可点：第一页点击后置为false，第二页动画开始后恢复为true
	 */
	public static boolean startWriteEmailClick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		// After a recreation the fragment manager restores the existing page, so adding again here
		// would stack a second first page.
		if (savedInstanceState == null) {
			// The flag is static and outlives the activity, so an earlier run may have left it
			// false; resetting it makes the first page clickable again.
			startWriteEmailClick = true;
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.firstPageFragemetn, new FirstPageFragment());
			ft.commit();
		}
	}
}
