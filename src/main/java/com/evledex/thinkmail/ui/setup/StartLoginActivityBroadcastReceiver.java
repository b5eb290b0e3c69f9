/*
 * Reacts to the LoginActivity broadcast action by opening LoginActivity as a new task, forwarding
 * the address whose session became invalid.
 */
package com.evledex.thinkmail.ui.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartLoginActivityBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action delivered to this receiver is ignored.
		if (action.equals("com.evledex.thinkmail.ui.setup.LoginActivity")) {
			String sessioninValiadEmailAddress = intent
					.getStringExtra("sessioninValiadEmailAddress");
			Intent i = new Intent(context, LoginActivity.class);
			i.putExtra("sessioninValiadEmailAddress", sessioninValiadEmailAddress);
			// Needed because the activity is started from a receiver context rather than from an
			// activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
