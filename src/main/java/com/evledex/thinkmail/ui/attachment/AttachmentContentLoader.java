/*
 * Copies an attachment's content from its content URI into a temporary file in the app cache
 * directory on a background thread, then stores the file path on the same Attachment object and
 * marks it COMPLETE. onStartLoading delivers an already complete attachment at once, and starts a
 * copy only when content has changed or the attachment still holds only metadata. A failure marks
 * it CANCELLED with no filename, so callers check state rather than catch exceptions.
 */
package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.evledex.thinkmail.lib.Attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Loads the contents of an attachment.
 * 将附件内容保存到本地临时文件中
 */
public class AttachmentContentLoader extends AsyncTaskLoader<Attachment> {
    private final Attachment mAttachment;

    /** 临时文件名前缀 */
    private static final String FILENAME_PREFIX = "attachment";

    /**
     * Create a new attachment content loader.
     * @param attachment Unresolved attachment object. Must not be {@code null}.
     */
    public AttachmentContentLoader(Context context, Attachment attachment) {
        super(context);
        mAttachment = attachment;
    }

    @Override
    protected void onStartLoading() {
        // In any other state, such as CANCELLED after a failure, nothing is delivered or loaded
        // unless content has changed.
        if (mAttachment.state == Attachment.LoadingState.COMPLETE) {
            deliverResult(mAttachment);
        }
        if (takeContentChanged() || mAttachment.state == Attachment.LoadingState.METADATA) {
            forceLoad();
        }
    }

    @Override
    public Attachment loadInBackground() {
    	//加载文件
        Context context = getContext();
        try {
            // The file gets a unique name that starts with "attachment" and, with a null suffix,
            // ends in ".tmp"; deleteOnExit removes it only when the VM exits normally.
            File tmpFile = File.createTempFile(FILENAME_PREFIX, null, context.getCacheDir());
            tmpFile.deleteOnExit();
            InputStream in = context.getContentResolver().openInputStream(mAttachment.uri);
            try {
                FileOutputStream out = new FileOutputStream(tmpFile);
                // The nested finally blocks close the output before the input, and each one closes
                // even if the copy throws.
                try {
                    IOUtils.copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

            // The Attachment passed in is changed and returned, so the caller's own reference sees
            // the new filename and state.
            mAttachment.filename = tmpFile.getAbsolutePath();
            mAttachment.state = Attachment.LoadingState.COMPLETE;
            return mAttachment;
        } catch (IOException e) {
            /*
             * Mark the attachment as cancelled, which indicates a loading failure
             */
        	e.printStackTrace();
            mAttachment.filename = null;
            mAttachment.state = Attachment.LoadingState.CANCELLED;
            return mAttachment;
        }
    }
}
