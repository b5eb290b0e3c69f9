/*
 * Shows a plain "test" label in the blue theme, then fetches the current account from the shared
 * application's preferences and the HttpMailController instance, keeping neither result.
 */
package com.evledex.thinkmail.ui.setup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;

public class TestFolderInterfaceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.theme_blue);
		TextView tv = new TextView(this);
		tv.setText("test");
		setContentView(tv);
		Application application = ThinkMailSDKManager.instance.getApplication();
		Preferences.getPreferences(application)
				.getCurrentAccount();
		HttpMailController.getInstance(this);
	}

}
