/*
 * Defines what a local search is built from: the comparisons, the searchable message fields, and
 * SearchCondition, an immutable value that compares by content and crosses process boundaries as a
 * Parcel. SqlQueryBuilder maps each field and comparison to SQL.
 */
package com.evledex.thinkmail.lib.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parts of a local message search: fields, comparisons and conditions.
 */
public interface SearchSpecification extends Parcelable {

    /** How a field is compared with the condition's value. */
    public enum Attribute {
        CONTAINS, EQUALS, NOT_EQUALS, GREATER
    }

    /** The message fields a search can test. */
    public enum Searchfield {
        SENDER, TO, SUBJECT, UID, READ, ATTACHMENT_COUNT, THREAD_ID, FOLDER, MESSAGE_CONTENTS, ATTACH_NAME, FLAGGED, TODO
    }

    /**
     * One test: field, comparison, value.
     */
    public class SearchCondition implements Parcelable {
        public final String value;
        public final Attribute attribute;
        public final Searchfield field;

        public SearchCondition(Searchfield field, Attribute attribute, String value) {
            this.value = value;
            this.attribute = attribute;
            this.field = field;
        }

        /**
         * Reads in the order writeToParcel writes: the value, then the comparison and the field as
         * ordinals, so both enums must keep their order for parcels to round-trip.
         */
        private SearchCondition(Parcel in) {
            this.value = in.readString();
            this.attribute = Attribute.values()[in.readInt()];
            this.field = Searchfield.values()[in.readInt()];
        }

        @Override
        public boolean equals(Object o) {
            // Two conditions are equal when field, comparison and value match; two null values
            // count as equal.
            if (o instanceof SearchCondition) {
                SearchCondition tmp = (SearchCondition) o;
                return tmp.attribute == attribute && tmp.field == field
                        && (value == null ? tmp.value == null : value.equals(tmp.value));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Combines the same three parts that equals compares and treats a null value as 0, so
            // equal conditions share a hash code.
            return (field.hashCode() * 31 + attribute.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(value);
            dest.writeInt(attribute.ordinal());
            dest.writeInt(field.ordinal());
        }

        public static final Parcelable.Creator<SearchCondition> CREATOR = new Parcelable.Creator<SearchCondition>() {
            @Override
            public SearchCondition createFromParcel(Parcel in) {
                return new SearchCondition(in);
            }

            @Override
            public SearchCondition[] newArray(int size) {
                return new SearchCondition[size];
            }
        };
    }
}
