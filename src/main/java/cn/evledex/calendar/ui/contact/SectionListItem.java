/*
 * Pairs a row's item with its section key; toString shows the item's own text and needs a non-null
 * item.
 */
package cn.evledex.calendar.ui.contact;

/**
 * One row of a sectioned contact list: the contact and the section (index letter) it sorts under.
 */
public class SectionListItem {
	public Object item;
	public String section;

	public SectionListItem(Object item, String section) {
		this.item = item;
		this.section = section;
	}

	@Override
	public String toString() {
		return item.toString();
	}
}
