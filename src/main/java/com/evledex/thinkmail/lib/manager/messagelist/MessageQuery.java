/*
 * Defines the columns read from message-list cursors, a named index for each column, and cursor
 * comparators for the sort types. Every comparator reads a column by fixed position, so the order
 * of THREADED_PROJECTION and the index constants must stay in step. SORT_COMPARATORS links each
 * registered SortType to its comparator. ReverseComparator flips a comparator's direction, and
 * ComparatorChain combines comparators into tie-breaking sequences. A comparator reads only the
 * row each cursor is on, so each cursor must be positioned on its row before compare is called.
 */
package com.evledex.thinkmail.lib.manager.messagelist;

import android.database.Cursor;

import com.evledex.thinkmail.lib.SortType;
import com.evledex.thinkmail.lib.helper.Utility;
import com.evledex.thinkmail.lib.mail.Address;

import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MessageQuery {
    /**
     * "thread_count" must stay the last entry, because PROJECTION is built by dropping exactly the
     * final element. The 30 names here take positions 0 to 29, which the index constants below
     * mirror.
     */
    public static final String[] THREADED_PROJECTION = {
            "id",
            "uid",
            "internal_date",
            "subject",
            "date",
            "flags",
            "sender_list",
            "to_list",
            "cc_list",
            "read",
            "flagged",
            "answered",
            "forwarded",
            "attachment_count",
            "folder_id", "preview",
            "root",
            "account_uuid",
            "name",
            "todo",
            "label",

            "denyforward",
            "is_meetting",
            "location",
            "starttime",
            "endtime",
            "meetting_status",
            "meetting_uid",

            "callbacked",
            "thread_count",
    };

    // Same columns without the trailing thread count
    public static final String[] PROJECTION = Utility.copyOf(THREADED_PROJECTION,
            THREADED_PROJECTION.length - 1);

    /**
     * Each constant is a position in THREADED_PROJECTION; for example, 18 is "name", read as
     * FOLDER_NAME_COLUMN. Inserting a column above any entry shifts every later index.
     */
    public static final int ID_COLUMN = 0;
    public static final int UID_COLUMN = 1;
    public static final int INTERNAL_DATE_COLUMN = 2;
    public static final int SUBJECT_COLUMN = 3;
    public static final int DATE_COLUMN = 4;
    public static final int FLAGS_COLUMN = 5;
    public static final int SENDER_LIST_COLUMN = 6;
    public static final int TO_LIST_COLUMN = 7;
    public static final int CC_LIST_COLUMN = 8;
    public static final int READ_COLUMN = 9;
    public static final int FLAGGED_COLUMN = 10;
    public static final int ANSWERED_COLUMN = 11;
    public static final int FORWARDED_COLUMN = 12;
    public static final int ATTACHMENT_COUNT_COLUMN = 13;
    public static final int FOLDER_ID_COLUMN = 14;
    public static final int PREVIEW_COLUMN = 15;
    public static final int THREAD_ROOT_COLUMN = 16;
    public static final int ACCOUNT_UUID_COLUMN = 17;
    public static final int FOLDER_NAME_COLUMN = 18;

    public static final int TODO = 19;
    public static final int LABEL = 20;
    public static final int DENY_FORWARD = 21;
    public static final int IS_MEETTING = 22;
    public static final int LOCATION = 23;
    public static final int START_TIME = 24;
    public static final int END_TIME = 25;
    public static final int MEETTING_STATUS = 26;
    public static final int MEETTING_UID = 27;

    public static final int CALL_BACK_COLUMN = 28;
    /**
     * Valid only for cursors built from THREADED_PROJECTION; PROJECTION has 29 columns, so its
     * last index is 28.
     */
    public static final int THREAD_COUNT_COLUMN = 29;

    public static final Map<SortType, Comparator<Cursor>> SORT_COMPARATORS;
    static {
        // A SortType not put into this map gets null from get. Wrapping the map as unmodifiable
        // makes any later put throw.
        Map<SortType, Comparator<Cursor>> map = new EnumMap<SortType, Comparator<Cursor>>(
                SortType.class);
        map.put(SortType.SORT_ATTACHMENT, new MessageQuery.AttachmentComparator());
        map.put(SortType.SORT_DATE, new MessageQuery.DateComparator());
        map.put(SortType.SORT_ARRIVAL, new MessageQuery.ArrivalComparator());
        map.put(SortType.SORT_FLAGGED, new MessageQuery.FlaggedComparator());
        map.put(SortType.SORT_SUBJECT, new MessageQuery.SubjectComparator());
        map.put(SortType.SORT_SENDER, new MessageQuery.SenderComparator());
        map.put(SortType.SORT_UNREAD, new MessageQuery.UnreadComparator());

        SORT_COMPARATORS = Collections.unmodifiableMap(map);
    }

    /**
     * Uses only the first address unpacked from sender_list and returns null when unpacking yields
     * no addresses.
     */
    public static String getSenderAddressFromCursor(Cursor cursor) {
        String fromList = cursor.getString(MessageQuery.SENDER_LIST_COLUMN);
        Address[] fromAddrs = Address.unpack(fromList);
        return fromAddrs.length > 0 ? fromAddrs[0].getAddress() : null;
    }

    /**
     * Swapping the arguments reverses the delegate: an ascending DateComparator becomes newest
     * first.
     */
    public static class ReverseComparator<T> implements Comparator<T> {
        private Comparator<T> mDelegate;

        public ReverseComparator(Comparator<T> delegate) {
            this.mDelegate = delegate;
        }

        @Override
        public int compare(T object1, T object2) {
            // arg1 & 2 are mixed up, this is done on purpose
            return this.mDelegate.compare(object2, object1);
        }
    }

    public static class ComparatorChain<T> implements Comparator<T> {

        private List<Comparator<T>> mChain;

        /**
         * Constructs a <code>ComparatorChain</code> from a list of Comparators.
         * 
         * @param chain
         *            Comparators applied in order until one differs
         */
        public ComparatorChain(List<Comparator<T>> chain) {
            mChain = chain;
        }

        /**
         * Returns the first non-zero result, so later comparators only break ties; an empty chain
         * returns 0. Example: with Flagged then Date, two flagged rows tie at 0 and Date decides
         * their order.
         */
        @Override
        public int compare(T object1, T object2) {
            int result = 0;
            for (Comparator<T> comparator : mChain) {
                result = comparator.compare(object1, object2);
                if (result != 0) {
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Orders by the date column exactly as DateComparator does; it is not registered in
     * SORT_COMPARATORS.
     */
    public static class ContactComparator implements Comparator<Cursor>{
        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {
            long  date1 = cursor1.getLong(MessageQuery.DATE_COLUMN);
            long  date2 = cursor2.getLong(MessageQuery.DATE_COLUMN);
            if(date1 < date2) {
                return -1;
            } else if(date1 == date2) {
                return 0;
            }
            return 1;
        }
    }
    
    public static class DateComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {
            // Compares the longs directly instead of subtracting them, because a difference cast
            // to int could overflow and flip sign.
            long  o1Date = cursor1.getLong(MessageQuery.DATE_COLUMN);
            long  o2Date = cursor2.getLong(MessageQuery.DATE_COLUMN);
            if(o1Date < o2Date) {
                return -1;
            } else if(o1Date == o2Date) {
                return 0;
            }
            return 1;
        }
    }

    public static class ArrivalComparator implements Comparator<Cursor> {

        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {

            // Uses internal_date, not the date column, so this order follows the internal
            // timestamp.
            final long o1Date = cursor1.getLong(MessageQuery.INTERNAL_DATE_COLUMN);
            final long o2Date = cursor2.getLong(MessageQuery.INTERNAL_DATE_COLUMN);

            return o1Date < o2Date ? -1 : ( o1Date == o2Date ? 0 : 1);
        }
    }

    public static class UnreadComparator implements Comparator<Cursor> {

        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {

            // Subtracts the raw values of the read column; with values 0 and 1, the row holding 0
            // comes first in ascending order.
            final int o1IsUnread = cursor1.getInt(MessageQuery.READ_COLUMN);
            final int o2IsUnread = cursor2.getInt(MessageQuery.READ_COLUMN);

            return o1IsUnread - o2IsUnread;
        }
    }

    public static class FlaggedComparator implements Comparator<Cursor> {

        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {

            // Maps flagged (1) to 0 and every other value to 1, so flagged rows come first in
            // ascending order.
            final int o1IsFlagged = (cursor1.getInt(MessageQuery.FLAGGED_COLUMN) == 1 ? 0 : 1);
            final int o2IsFlagged = (cursor2.getInt(MessageQuery.FLAGGED_COLUMN) == 1 ? 0 : 1);

            return o1IsFlagged - o2IsFlagged;
        }
    }

    public static class AttachmentComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {

            // Any count above 0 maps to 0, so rows with attachments come first; two rows with 2
            // and 5 attachments tie.
            final int o1HasAttachment = (cursor1.getInt(MessageQuery.ATTACHMENT_COUNT_COLUMN) > 0 ? 0 : 1);
            final int o2HasAttachment = (cursor2.getInt(MessageQuery.ATTACHMENT_COUNT_COLUMN) > 0 ? 0 : 1);

            return o1HasAttachment - o2HasAttachment;
        }
    }

    public static class ReverseIdComparator implements Comparator<Cursor> {
        /**
         * Index of "_id", looked up from the first cursor on the first compare and reused
         * afterwards, so every cursor compared must share that column layout.
         */
        public int mIdColumn = -1;

        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {
            if (this.mIdColumn == -1) {
                this.mIdColumn = cursor1.getColumnIndex("_id");
            }

            // Larger ids sort first: for ids 5 and 9, 5 <= 9 returns 1, so 9 comes before 5.
            final long o1Id = cursor1.getLong(this.mIdColumn);
            final long o2Id = cursor2.getLong(this.mIdColumn);

            // Reverse ordering
            return (o1Id <= o2Id) ? 1 : -1;
        }
    }

    public static class SubjectComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {

            final String subject1 = cursor1.getString(MessageQuery.SUBJECT_COLUMN);
            final String subject2 = cursor2.getString(MessageQuery.SUBJECT_COLUMN);

            // A null subject sorts before any non-null subject, and two nulls tie; otherwise the
            // order ignores case, so "abc" equals "ABC".
            if (subject1 == null) {
                return subject2 == null ? 0 : -1;
            } else if (subject2 == null) {
                return 1;
            }

            return subject1.compareToIgnoreCase(subject2);
        }
    }

    public static class SenderComparator implements Comparator<Cursor> {

        @Override
        public int compare(Cursor cursor1, Cursor cursor2) {
            final String sender1 = getSenderAddressFromCursor(cursor1);
            final String sender2 = getSenderAddressFromCursor(cursor2);

            // The opposite of the subject rule: a row with no sender address sorts after every row
            // that has one.
            if (sender1 == null) {
                return (sender2 == null) ? 0 : 1;
            } else if (sender2 == null) {
                return -1;
            }

            return sender1.compareToIgnoreCase(sender2);
        }
    }
}
