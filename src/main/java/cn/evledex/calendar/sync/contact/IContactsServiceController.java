/*
 * Operations a bound client uses to register completion handlers and start a sync.
 */
package cn.evledex.calendar.sync.contact;

public interface IContactsServiceController {
	public void addContactsStatusHandler(ContactsStatusHandler acsh,String key);
	public void removeContactsStatusHandler(String key);		
	public void syncNow();
}
