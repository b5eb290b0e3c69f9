/*
 * Fills in an attachment's name, size and content type on a background thread and returns the same
 * Attachment object as the result. onStartLoading delivers at once when metadata is already
 * present. It starts a background load when the content changed, the state is still URI_ONLY or
 * there is no URI. loadInBackground reads file URIs from the file system and other URIs through
 * the ContentResolver, then marks the state METADATA.
 */
package com.evledex.thinkmail.ui.attachment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.AsyncTaskLoader;

import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;

import java.io.File;

/**
 * Loads an attachment's metadata (name, size, content type) from its URI.
 * 读取附件的元数据，完成后状态为 METADATA，之后由 AttachmentContentLoader 复制内容
 */
public class AttachmentInfoLoader extends AsyncTaskLoader<Attachment> {
    private final Attachment mAttachment;

    public AttachmentInfoLoader(Context context, Attachment attachment) {
        super(context);
        mAttachment = attachment;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is shown at once, but the check below can still force a reload, for
        // example when the URI is null.
        if (mAttachment.state == Attachment.LoadingState.METADATA) {
            deliverResult(mAttachment);
        }
        if (takeContentChanged() || mAttachment.state == Attachment.LoadingState.URI_ONLY
                || mAttachment.uri == null) {
            forceLoad();
        }
    }

    @Override
    public Attachment loadInBackground() {
        Uri uri = mAttachment.uri;
        // html/网盘附件没有 URI，名称和大小已由调用者给出
        if (uri == null) {
            return mAttachment;
        }
        String name = null;
        // Stays -1 when the provider query returns no cursor or no row.
        long size = -1;
        String contentType = mAttachment.contentType;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            name = file.getName();
            size = file.length();
        } else {
            ContentResolver resolver = getContext().getContentResolver();
            // A content type the caller already set wins over the provider's type.
            if (contentType == null) {
                contentType = resolver.getType(uri);
            }
            Cursor c = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE }, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        name = c.getString(0);
                        // Columns come back in projection order: 0 is DISPLAY_NAME and 1 is SIZE.
                        size = c.getLong(1);
                    }
                } finally {
                    c.close();
                }
            }
        }
        if (name == null) {
            // Fallback when the provider gave no name; a path ending in /docs/report.pdf gives
            // report.pdf.
            name = uri.getLastPathSegment();
        }
        if (contentType == null) {
            // Last resort is a guess from the name's extension, so for file URIs the type comes
            // either from the caller or from here.
            contentType = MimeUtility.getMimeTypeByExtension(name);
        }
        mAttachment.name = name;
        mAttachment.size = size;
        mAttachment.contentType = contentType;
        // Marking METADATA lets the next onStartLoading deliver this object without loading it
        // again.
        mAttachment.state = Attachment.LoadingState.METADATA;
        return mAttachment;
    }
}
