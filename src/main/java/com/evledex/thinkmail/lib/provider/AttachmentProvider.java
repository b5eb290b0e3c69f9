/*
 * Exposes attachments saved in each account's local store through content URIs made of the account
 * UUID, the attachment id and a format. getType() and query() read the attachment's name, MIME
 * type and size from the store's attachments table. openFile() returns a read-only descriptor on
 * the stored file, or, for thumbnail URIs, on a cached PNG in the app's cache directory. Stores
 * are found through getStore(), which opens one for a known account when none is open, and all
 * writes are refused.
 */
package com.evledex.thinkmail.lib.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Serves the attachments stored in the accounts' local stores:
 * <ul>
 * <li>&lt;uuid&gt;/&lt;id&gt;/RAW: the content, typed as stored</li>
 * <li>&lt;uuid&gt;/&lt;id&gt;/VIEW: the content, typed for opening in another app</li>
 * <li>&lt;uuid&gt;/&lt;id&gt;/THUMBNAIL/&lt;width&gt;/&lt;height&gt;: a PNG of an image
 * attachment scaled to fit the size</li>
 * </ul>
 */
public class AttachmentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.evledex.thinkmail.attachmentprovider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final String FORMAT_RAW = "RAW";
    private static final String FORMAT_VIEW = "VIEW";
    private static final String FORMAT_THUMBNAIL = "THUMBNAIL";

    /**
     * Builds the RAW form: account abc and id 7 give .../abc/7/RAW.
     */
    public static Uri getAttachmentUri(Account account, long id) {
        return getAttachmentUri(account.getUuid(), id);
    }

    public static Uri getAttachmentUri(String accountUuid, long id) {
        return CONTENT_URI.buildUpon().appendPath(accountUuid).appendPath(Long.toString(id))
                .appendPath(FORMAT_RAW).build();
    }

    public static Uri getAttachmentUriForViewing(Account account, long id) {
        return CONTENT_URI.buildUpon().appendPath(account.getUuid()).appendPath(Long.toString(id))
                .appendPath(FORMAT_VIEW).build();
    }

    /**
     * Width and height become the fourth and fifth path segments, which openFile() parses back as
     * the thumbnail box.
     */
    public static Uri getAttachmentThumbnailUri(Account account, long id, int width, int height) {
        return CONTENT_URI.buildUpon().appendPath(account.getUuid()).appendPath(Long.toString(id))
                .appendPath(FORMAT_THUMBNAIL).appendPath(Integer.toString(width))
                .appendPath(Integer.toString(height)).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Prefers an already open store. Otherwise it opens one only for an account Preferences knows,
     * returning null for an unknown UUID so callers can report not found.
     */
    private LocalStore getStore(String accountUuid) throws MessagingException {
        LocalStore store = LocalStore.getInstance(accountUuid);
        if (store == null) {
            Account account = Preferences.getPreferences(getContext()).getAccount(accountUuid);
            if (account == null) {
                return null;
            }
            store = LocalStore.getInstance(account, getContext());
        }
        return store;
    }

    /**
     * name, mime type, size and file path of the attachment row, or null.
     */
    private String[] getAttachmentRow(String accountUuid, String id) {
        try {
            LocalStore store = getStore(accountUuid);
            if (store == null) {
                return null;
            }
            Cursor c = store.getDatabase().rawQuery(
                    "SELECT name, mime_type, size FROM attachments WHERE id = ?", new String[] { id });
            try {
                if (c.moveToFirst()) {
                    // The size is turned into decimal text so one String array can hold the row;
                    // query() parses it back with Long.parseLong.
                    return new String[] { c.getString(0), c.getString(1), Long.toString(c.getLong(2)),
                            store.getAttachmentFile(Long.parseLong(id)).getAbsolutePath() };
                }
            } finally {
                c.close();
            }
        } catch (MessagingException e) {
            // A store failure is reported like a missing row, as null.
            return null;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3) {
            return null;
        }
        String format = segments.get(2);
        // Thumbnails are always PNG, so no lookup is made and even an unknown attachment gets a
        // type.
        if (FORMAT_THUMBNAIL.equals(format)) {
            return "image/png";
        }
        String[] row = getAttachmentRow(segments.get(0), segments.get(1));
        if (row == null) {
            return null;
        }
        // A row with no stored MIME type falls back to the default attachment type.
        String mimeType = row[1] == null ? MimeUtility.DEFAULT_ATTACHMENT_MIME_TYPE : row[1];
        if (FORMAT_VIEW.equals(format)) {
            // Only VIEW adjusts the type with the help of the name; RAW returns it as stored.
            return MimeUtility.getMimeTypeForViewing(mimeType, row[0]);
        }
        return mimeType;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3) {
            throw new FileNotFoundException(uri.toString());
        }
        String accountUuid = segments.get(0);
        // A non-numeric id segment throws NumberFormatException here rather than
        // FileNotFoundException.
        long id = Long.parseLong(segments.get(1));
        File file;
        try {
            LocalStore store = getStore(accountUuid);
            if (store == null) {
                throw new FileNotFoundException("Unknown account " + accountUuid);
            }
            file = store.getAttachmentFile(id);
        } catch (MessagingException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        // Checked before thumbnailing, so a missing attachment is reported as not found rather
        // than as a decode failure.
        if (!file.exists()) {
            throw new FileNotFoundException(uri.toString());
        }
        if (FORMAT_THUMBNAIL.equals(segments.get(2))) {
            // Thumbnail URIs need five segments; with fewer, the segment lookup throws.
            int width = Integer.parseInt(segments.get(3));
            int height = Integer.parseInt(segments.get(4));
            // The cache name encodes account, id and box: abc, 7 and 120x90 give
            // thmb_abc_7_120x90.png, so each size gets its own file.
            file = createThumbnail(file, accountUuid + "_" + id + "_" + width + "x" + height, width, height);
        }
        // The requested mode is not consulted, and every descriptor is opened read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private File createThumbnail(File source, String name, int width, int height)
            throws FileNotFoundException {
        File thumbnail = new File(getContext().getCacheDir(), "thmb_" + name + ".png");
        // An existing cache file is returned as is, without comparing it to the attachment.
        if (thumbnail.exists()) {
            return thumbnail;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            throw new FileNotFoundException("Not an image: " + source.getName());
        }
        // The smaller ratio fits the image inside the box while keeping its aspect. 800x600 into
        // 120x90 gives min(0.15, 0.15) = 0.15, so 120x90; 1000x200 into 100x100 gives 0.1, so
        // 100x20.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Only shrinks, so an image already inside the box keeps its size. Math.max keeps each
        // side at least one pixel: a 2000x1 strip at 0.05 would otherwise get height 0.
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        try {
            FileOutputStream out = new FileOutputStream(thumbnail);
            try {
                // PNG is lossless, so the quality value has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Converted because openFile() may only throw FileNotFoundException.
            throw new FileNotFoundException(e.getMessage());
        }
        return thumbnail;
    }

    /**
     * The display name and size of the attachment (OpenableColumns), and "_data": the path of its
     * stored file (LibCommon.getRealPath reads it to upload or save the attachment).
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // Only the account and id are needed here, so RAW, VIEW and thumbnail URIs all answer with
        // the same row.
        if (segments.size() < 2) {
            return null;
        }
        String[] row = getAttachmentRow(segments.get(0), segments.get(1));
        if (row == null) {
            return null;
        }
        // Without a projection, only the two OpenableColumns are returned; the _data path is given
        // only when requested by name.
        if (projection == null) {
            projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] values = new Object[projection.length];
        // Columns other than display name, size and _data stay null in the single row.
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                values[i] = row[0];
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                values[i] = Long.parseLong(row[2]);
            } else if (MediaStore.MediaColumns.DATA.equals(projection[i])) {
                values[i] = row[3];
            }
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are refused for every URI; insert, delete and update all throw.
        throw new UnsupportedOperationException("AttachmentProvider is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("AttachmentProvider is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("AttachmentProvider is read-only");
    }
}
