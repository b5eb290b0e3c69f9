package com.evledex.thinkmail.ui.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.netdisk.manager.NetDiskManager;
import com.evledex.thinkmail.ui.upgrade.BaseConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Serves, read-only, the files that the app hands to another app to open (a file URI throws
 * FileUriExposedException from Android 7 on): &lt;folder&gt;/&lt;path inside it&gt;, the folder
 * being "upgrade" (BaseConfig.getUpgradeDir, ActivityCallBack) or "netdisk"
 * (NetDiskManager.NETDISK_DOWNLOAD, NetDiskListAdapter and AttachOpenManager). Not exported: the
 * other app reads the URI that the intent grants it. A path that leads out of its folder is not served.
 */
public class OpenFileProvider extends ContentProvider {
    public static final String AUTHORITY = "com.evledex.thinkmail.openfileprovider";

    private static final String[] FOLDERS = { "upgrade", "netdisk" };

    private static File getFolder(String name) {
        if (FOLDERS[0].equals(name)) {
            return new File(BaseConfig.getUpgradeDir());
        } else if (FOLDERS[1].equals(name)) {
            return new File(NetDiskManager.NETDISK_DOWNLOAD);
        }
        return null;
    }

    /**
     * The file's path inside the folder, or null when it is not inside it.
     */
    private static String getPathInside(File folder, File file) {
        try {
            String root = folder.getCanonicalPath() + File.separator;
            String path = file.getCanonicalPath();
            return path.startsWith(root) ? path.substring(root.length()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The content URI of the file, or null when it is in none of the folders.
     */
    public static Uri getUriForFile(File file) {
        for (String name : FOLDERS) {
            String path = getPathInside(getFolder(name), file);
            if (path != null) {
                return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(name).appendPath(path).build();
            }
        }
        return null;
    }

    private static File getFile(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        File folder = segments.size() == 2 ? getFolder(segments.get(0)) : null;
        if (folder == null || getPathInside(folder, new File(folder, segments.get(1))) == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return new File(folder, segments.get(1));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return MimeUtility.getMimeTypeByExtension(uri.getLastPathSegment());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * The display name and size of the file (OpenableColumns).
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        File file;
        try {
            file = getFile(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
        cursor.addRow(new Object[] { file.getName(), file.length() });
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("OpenFileProvider is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("OpenFileProvider is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("OpenFileProvider is read-only");
    }
}
