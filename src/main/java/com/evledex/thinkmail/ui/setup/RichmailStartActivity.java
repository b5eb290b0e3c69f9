/*
 * Adds nothing to WelcomeActivity except a static launcher, so the same welcome pages run under a
 * separate activity class.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.content.Intent;

/**
 * 首次使用时的启动动画：与欢迎引导相同的两页（FirstPageFragment、SecondPageFragment），
 * 结束后进入登录
 */
public class RichmailStartActivity extends WelcomeActivity {

	public static void actionNewRichmailStartActivity(Activity act) {
		Intent intent = new Intent(act, RichmailStartActivity.class);
		act.startActivity(intent);
	}
}
