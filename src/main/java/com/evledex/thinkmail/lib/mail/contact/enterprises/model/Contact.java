/*
 * Abstract parcelable base for contacts; it stores a ContactType tag and leaves phone, name,
 * email, organization id and parcel writing to subclasses.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Contact implements Parcelable {
    public enum ContactType {
        ContactUser, ContactOrganization, LocalContactItem
    }

    /**
     * Null until set, since no default is assigned here.
     */
    protected ContactType contactType;

    public ContactType getContactType() {
        return contactType;
    }

    public void setContactType(ContactType contactType) {
        this.contactType = contactType;
    }

    public abstract String obtainPhone();

    public abstract String obtainName();

    public abstract String obtainEmail();

    public abstract int getOrganizationId();

    /**
     * A separate abstract method from Parcelable.writeToParcel; how the two connect is left to
     * subclasses.
     */
    public abstract void writeDataToParcel(final Parcel dest, int flags);
}
