/*
 * Shows several pre-sorted cursors as one cursor. It computes a merge order of (source cursor,
 * source row) pairs and forwards every column read to the source cursor, moved to that row. The
 * order is built in the constructor and rebuilt lazily after any source reports a data-set change,
 * because the observer only clears mCursorOf. The "_id" column is answered here, not by the
 * source: it combines a per-cursor id with the cursor's index, so rows from different cursors
 * never collide. Closing this cursor closes every source.
 */
package com.evledex.thinkmail.lib.helper;

import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Merges cursors (e.g. the message lists of several accounts), each already sorted, into one list
 * ordered by the comparator. An extra "_id" column gives each row an id that is unique across the
 * cursors.
 */
public class MergeCursorWithUniqueId extends AbstractCursor {
    private static final String UNIQUE_ID_COLUMN = "_id";
    /**
     * The low SHIFT bits of the unique id hold the cursor index, which caps the number of cursors
     * at 1 << 8 = 256.
     */
    private static final int SHIFT = 8;

    private final Cursor[] mCursors;
    private final String[] mColumnNames;
    private final int mUniqueIdColumn;
    /** For each merged row: the cursor index and the row's position in that cursor. */
    private int[] mCursorOf;
    /**
     * Runs parallel to mCursorOf: entry i is the row the source cursor must move to for merged row
     * i.
     */
    private int[] mPositionOf;
    /**
     * Clearing mCursorOf marks the order stale; getCount and current() rebuild it on their next
     * call.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mCursorOf = null;
        }

        @Override
        public void onInvalidated() {
            mCursorOf = null;
        }
    };

    public MergeCursorWithUniqueId(Cursor[] cursors, Comparator<Cursor> comparator) {
        // Exactly 256 cursors are still accepted, because indexes 0..255 fit in the low 8 bits.
        if (cursors.length > (1 << SHIFT)) {
            throw new IllegalArgumentException("Too many cursors");
        }
        mCursors = cursors.clone();
        Cursor first = null;
        // Null entries are skipped; the loop keeps overwriting first, so the last non-null cursor
        // supplies the column names.
        for (Cursor c : mCursors) {
            if (c != null) {
                first = c;
                c.registerDataSetObserver(mObserver);
            }
        }
        String[] names = first != null ? first.getColumnNames() : new String[0];
        int idx = Arrays.asList(names).indexOf(UNIQUE_ID_COLUMN);
        // Without a source "_id", one is appended after the source columns, e.g. [subject, date]
        // becomes [subject, date, _id] with mUniqueIdColumn 2; an existing "_id" column is
        // answered with the synthesized id instead.
        if (idx < 0) {
            mColumnNames = Arrays.copyOf(names, names.length + 1);
            mColumnNames[names.length] = UNIQUE_ID_COLUMN;
            mUniqueIdColumn = names.length;
        } else {
            mColumnNames = names;
            mUniqueIdColumn = idx;
        }
        mComparator = comparator;
        buildOrder();
    }

    private final Comparator<Cursor> mComparator;

    /**
     * k-way merge: repeatedly takes the smallest head row of all cursors.
     */
    private void buildOrder() {
        // Ties keep the lower cursor index, since only a strictly smaller row replaces best; e.g.
        // A=[1,4] and B=[2,3] ascending merge as A0, B0, B1, A1.
        List<int[]> order = new ArrayList<int[]>();
        int n = mCursors.length;
        int[] pos = new int[n];
        while (true) {
            int best = -1;
            for (int i = 0; i < n; i++) {
                Cursor c = mCursors[i];
                // Null, closed or exhausted cursors drop out; when none is left, best stays -1 and
                // the merge ends.
                if (c == null || c.isClosed() || pos[i] >= c.getCount()) {
                    continue;
                }
                c.moveToPosition(pos[i]);
                if (best == -1) {
                    best = i;
                } else {
                    Cursor b = mCursors[best];
                    // The comparator reads each cursor's current row, so both are moved to their
                    // head rows right before the comparison.
                    b.moveToPosition(pos[best]);
                    c.moveToPosition(pos[i]);
                    if (mComparator.compare(c, b) < 0) {
                        best = i;
                    }
                }
            }
            if (best == -1) {
                break;
            }
            order.add(new int[] { best, pos[best] });
            pos[best]++;
        }
        mCursorOf = new int[order.size()];
        mPositionOf = new int[order.size()];
        for (int i = 0; i < order.size(); i++) {
            mCursorOf[i] = order.get(i)[0];
            mPositionOf[i] = order.get(i)[1];
        }
    }

    /**
     * Every read repositions the source, because many merged rows share one source cursor and
     * other calls move it.
     */
    private Cursor current() {
        if (mCursorOf == null) {
            buildOrder();
        }
        int p = getPosition();
        Cursor c = mCursors[mCursorOf[p]];
        c.moveToPosition(mPositionOf[p]);
        return c;
    }

    @Override
    public int getCount() {
        if (mCursorOf == null) {
            buildOrder();
        }
        return mCursorOf.length;
    }

    @Override
    public String[] getColumnNames() {
        return mColumnNames;
    }

    @Override
    public long getLong(int column) {
        if (column == mUniqueIdColumn) {
            return uniqueId();
        }
        return current().getLong(column);
    }

    private long uniqueId() {
        Cursor c = current();
        int idCol = c.getColumnIndex(UNIQUE_ID_COLUMN);
        if (idCol < 0) {
            idCol = c.getColumnIndex("id");
        }
        // Uses the source "_id", else its "id" column, else the row's position in its own cursor;
        // e.g. _id 42 from cursor 3 gives (42 << 8) + 3 = 10755.
        long id = idCol >= 0 ? c.getLong(idCol) : mPositionOf[getPosition()];
        return (id << SHIFT) + mCursorOf[getPosition()];
    }

    @Override
    public String getString(int column) {
        if (column == mUniqueIdColumn) {
            return Long.toString(uniqueId());
        }
        return current().getString(column);
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        if (column == mUniqueIdColumn) {
            return (int) uniqueId();
        }
        return current().getInt(column);
    }

    @Override
    public float getFloat(int column) {
        return current().getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return current().getDouble(column);
    }

    @Override
    public byte[] getBlob(int column) {
        return current().getBlob(column);
    }

    @Override
    public int getType(int column) {
        // The synthesized id column is always reported as an integer and never as null.
        if (column == mUniqueIdColumn) {
            return FIELD_TYPE_INTEGER;
        }
        return current().getType(column);
    }

    @Override
    public boolean isNull(int column) {
        if (column == mUniqueIdColumn) {
            return false;
        }
        return current().isNull(column);
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // The observer goes on every non-null source, so a change in any one of them reaches it.
        for (Cursor c : mCursors) {
            if (c != null) {
                c.registerContentObserver(observer);
            }
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        for (Cursor c : mCursors) {
            if (c != null) {
                c.unregisterContentObserver(observer);
            }
        }
    }

    @Override
    public void close() {
        // The data-set observer is removed before each source is closed, then AbstractCursor
        // finishes its own close.
        for (Cursor c : mCursors) {
            if (c != null) {
                c.unregisterDataSetObserver(mObserver);
                c.close();
            }
        }
        super.close();
    }
}
