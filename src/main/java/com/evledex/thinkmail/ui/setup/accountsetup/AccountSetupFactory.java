/*
 * Picks an AccountSetup implementation from the scheme of the provider's incoming URI template.
 */
package com.evledex.thinkmail.ui.setup.accountsetup;

import android.app.Activity;

import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.ui.setup.accountsetup.impl.HttpAccountSetup;
import com.evledex.thinkmail.ui.setup.accountsetup.impl.ImapAccountSetup;

public class AccountSetupFactory {
	public static AccountSetup newInstance(final Provider provider, final Activity act) {
		AccountSetup as = null;
		String uriStr = provider.incomingUriTemplate.toString();
		if (uriStr.startsWith("imap")) {
			as = new ImapAccountSetup(provider, act);
		}
		// The two prefix tests cannot both match, so at most one assignment happens; any other
		// scheme, such as pop3, returns null.
		if(uriStr.startsWith("http://") || uriStr.startsWith("https://")){
			as = new HttpAccountSetup(provider, act);
		}
		return as;
	}
}
