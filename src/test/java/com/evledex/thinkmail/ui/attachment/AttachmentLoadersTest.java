/*
 * Drives the two compose attachment loaders directly on the calling thread. The info loader turns
 * a URI-only attachment into one with name, size and content type (state METADATA). The content
 * loader then copies the bytes to a temp file (state COMPLETE). The same chain, given a file that
 * does not exist, must end CANCELLED. Because loadInBackground is called synchronously, no loader
 * manager or looper is involved.
 */
package com.evledex.thinkmail.ui.attachment;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.evledex.thinkmail.lib.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * A7: a file picked for compose (file:// URI, as AttachMentFragment adds it) gets its metadata,
 * then its content is copied to a temp file; a missing file ends as CANCELLED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttachmentLoadersTest {

    @Test
    public void pickedFileIsMeasuredAndCopied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "notes.pdf");
        FileOutputStream out = new FileOutputStream(file);
        // The 14 ASCII bytes give the size asserted below: 8 for the header, 1 for the space and 5
        // for the word. The .pdf name is the file the content type is checked against.
        out.write("%PDF-1.4 notes".getBytes("US-ASCII"));
        out.close();

        Attachment attach = new Attachment();
        // URI_ONLY is the state of a freshly picked file, before any loader has run.
        attach.state = Attachment.LoadingState.URI_ONLY;
        attach.uri = Uri.fromFile(file);
        // Each loader returns the attachment it worked on, so the result is reassigned before the
        // next step uses it.
        attach = new AttachmentInfoLoader(context, attach).loadInBackground();
        assertEquals(Attachment.LoadingState.METADATA, attach.state);
        assertEquals("notes.pdf", attach.name);
        assertEquals(14, attach.size);
        assertEquals("application/pdf", attach.contentType);

        attach = new AttachmentContentLoader(context, attach).loadInBackground();
        assertEquals(Attachment.LoadingState.COMPLETE, attach.state);
        // filename holds the temp copy's path, and the copy's bytes must match the source exactly.
        assertEquals("%PDF-1.4 notes", new String(Files.readAllBytes(new File(attach.filename).toPath()), "US-ASCII"));

        Attachment gone = new Attachment();
        gone.state = Attachment.LoadingState.URI_ONLY;
        gone.uri = Uri.fromFile(new File(context.getFilesDir(), "deleted.txt"));
        // As in the normal chain, the info loader runs first, and its result for the missing file
        // goes straight into the content loader.
        gone = new AttachmentContentLoader(context, new AttachmentInfoLoader(context, gone).loadInBackground())
                .loadInBackground();
        assertEquals(Attachment.LoadingState.CANCELLED, gone.state);
    }
}
