/*
 * Keeps one process-wide list of MailContact, created lazily by getInstance under the class lock.
 * contains and remove scan the list in order and match through MailContact.equals(MailContact),
 * which compares addresses case-sensitively. Any object that is not a MailContact is never found.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import java.util.ArrayList;

public class MailContactCache extends ArrayList<MailContact>{
	private static MailContactCache instance;

	private MailContactCache() {
		super();
	}
	
	public synchronized static MailContactCache getInstance() {
		if (null == instance) {
			instance = new MailContactCache();
		}
		return instance;
	}
	
	@Override
	public boolean contains(Object object) {

		if (object instanceof MailContact) {

			MailContact mc = (MailContact) object;
			int num = this.size();
			for (int i = 0; i < num; i++) {
				MailContact item = this.get(i);
				if (item.equals(mc)) {

					return true;
				}
			}
			return false;

		} else {

			return false;
		}
	}
	
	@Override
	public boolean remove(Object object) {

		if (this.isEmpty()) {

			return false;
		}

		if (object instanceof MailContact) {

			MailContact mc = (MailContact) object;
			int index = -1;
			int num = this.size();
			for (int i = 0; i < num; i++) {
				MailContact item = this.get(i);
				if (item.equals(mc)) {

					index = i;
					break;
				}
			}
			if (index != -1) {

				// index is an int, so this call resolves to ArrayList.remove(int) instead of
				// recursing, and only the first matching entry is removed.
				this.remove(index);
				return true;

			} else {

				return false;
			}

		} else {

			return false;
		}
	}
}
