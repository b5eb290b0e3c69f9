/*
 * Loads local messages that carry attachments, optionally filtered by a selection, for an
 * attachment list. buildData queries the LocalStore and drops messages in folders named "已删除" or
 * "移动". When a type-filter list is given, it then strips attachment parts whose type is not
 * selected and removes messages left with no parts. Along the way it counts all attachments into
 * mCount and per-type totals into the filter items, which the UI reads through getCount and
 * getSelList once loading finishes.
 */
package com.evledex.thinkmail.ui.attachment;

import android.content.Context;

import com.evledex.thinkmail.lib.charsettool.CharsetUtil;
import com.evledex.thinkmail.lib.mail.Body;
import com.evledex.thinkmail.lib.mail.BodyPart;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.internet.MimeMultipart;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.search.DataItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttachInfoDataLoader extends AbstractDataLoader<LocalStore.LocalMessage> {

    private LocalStore mLocalStore;
    private String mSelection;
    private String[] mSelArgs;
    private ArrayList<DataItem> mSelList;
    /**
     * Total attachment parts seen in the last buildData; reset to 0 each run and counted only when
     * mSelList is non-empty.
     */
    private int mCount;

    public List<DataItem> getSelList(){
        return mSelList;
    }

    public int getCount() {
        return mCount;
    }


    /**
     * With no selection and no filter list, every message the store returns for attachments is
     * kept, except those in the two excluded folders, and mCount stays 0.
     */
    public AttachInfoDataLoader(Context context, LocalStore localStore) {
        super(context);
        mLocalStore = localStore;
    }

    /**
     * mSelList is used by index: 0 for images, 1 for documents, 2 for archives. The counts are
     * updated on the caller's own DataItem objects, so the list needs at least three entries.
     */
    public AttachInfoDataLoader(Context context, LocalStore localStore,String mSelection, String[] mSelArgs,
                                ArrayList<DataItem>  mSelList) {
        super(context);
        mLocalStore = localStore;
        this.mSelection = mSelection;
        this.mSelArgs = mSelArgs;
        this.mSelList = mSelList;
    }

    @Override
    protected List<LocalStore.LocalMessage> buildData() {
        List<LocalStore.LocalMessage> list = this.mLocalStore
                .getAttachmentManagerInfos(mSelection, mSelArgs);
        // Walks backward so that removing index i does not shift the entries still to be checked.
        for(int i = list.size() - 1;i > -1 ;i--)
        {
            // Folder names must match exactly; any other name is kept.
            if(list.get(i).getFolder().getName().equals("已删除") || list.get(i).getFolder().getName().equals("移动"))
            {
                list.remove(i);
            }
        }
        dealSelList(list);
        return list;
    }

    /**
     * True when at least one filter entry is selected; with none selected, attachments are only
     * counted and none are stripped.
     */
    private boolean needDelMessages() {
        if (mSelList != null) {
            for (DataItem item : mSelList) {
                if (item.select) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets the per-type counts so that each load counts from zero instead of adding to the last
     * one.
     */
    private void initList() {
        if (mSelList != null) {
            for (DataItem item : mSelList) {
                item.count = 0;
            }
        }
    }

    private void dealSelList(List<LocalStore.LocalMessage> alist) {
        initList();
        mCount =0;
        if (alist != null && mSelList != null && !mSelList.isEmpty()) {
            for (Iterator<LocalStore.LocalMessage> sListIterator = alist.iterator();
                 sListIterator.hasNext(); ) {
                LocalStore.LocalMessage item = sListIterator.next();

                Body body = item.getBody();
                // Only multipart bodies are filtered; messages with any other body are kept as
                // they are.
                if (body instanceof MimeMultipart) {
                    ArrayList<BodyPart> bodyParts = ((MimeMultipart) body).getBodyPart();
                    delBodyPartList(bodyParts);
                    // A message with no parts left after stripping is removed from the result.
                    if (bodyParts.isEmpty()){
                        sListIterator.remove();
                    }
                }
            }
        }
    }

    private void delBodyPartList(ArrayList<BodyPart> bodyParts) {
        for (Iterator<BodyPart> sListIterator = bodyParts.iterator();
             sListIterator.hasNext(); ) {
            BodyPart item = sListIterator.next();
            // Only attachment parts are counted or removed; other parts such as the text body are
            // left alone.
            if (item instanceof LocalStore.LocalAttachmentBodyPart) {
                final String mimeType = AttachInfoDataLoader.this.getMimeType(item);
                // Each attachment starts as "remove" and is kept when no type is selected or when
                // its own type's entry is selected. For example, with only entry 0 selected, an
                // image is kept, a document is removed, and a part of none of the three types is
                // removed too.
                boolean needDel = true;
                mCount++;
                if (!needDelMessages()) {
                    needDel = false;
                }
                if (MimeUtility.isImgType(mimeType)) {
                    mSelList.get(0).count++;
                    if (mSelList.get(0).select) {
                        needDel = false;
                    }
                } else if (MimeUtility.isDocType(mimeType)) {
                    mSelList.get(1).count++;
                    if (mSelList.get(1).select) {
                        needDel = false;
                    }
                } else if (MimeUtility.isZipType(mimeType)) {
                    mSelList.get(2).count++;
                    if (mSelList.get(2).select) {
                        needDel = false;
                    }
                }

                if (needDel) {
                    sListIterator.remove();
                }
            }
        }
    }


    /**
     * Works out a MIME type for sorting an attachment into a type. The file name comes from the
     * Content-Type name parameter, else the Content-Disposition filename, else "noname" plus an
     * extension guessed from the content type; getMimeTypeForViewing then combines that name with
     * the part's own MIME type. A MessagingException gives an empty string.
     */
    private String getMimeType(BodyPart attachmentBodyPart) {
        try {
            String contentType = MimeUtility.unfoldAndDecode(attachmentBodyPart.getContentType());
            String disposition = MimeUtility.unfoldAndDecode(attachmentBodyPart.getDisposition());
            // Some clients don't properly send a content type for attachments.  So we, in order
            // of preference, use the name and content-disposition header to try
            // to determine the correct content-type ourselves
            String name = MimeUtility.getHeaderParameter(contentType, "name");
            if (name == null) {
                name = MimeUtility.getHeaderParameter(disposition, "filename");
            }
            if(name == null) {
                String extension = MimeUtility.getExtensionByMimeType(contentType);
                name = "noname" + (extension != null ? ("." + extension) : "");
            }
            String decodeName = name;
            // Names that start with "%u" are escaped Unicode and are decoded first so their
            // extension can be read.
            if(decodeName.startsWith("%u")) {
                decodeName = CharsetUtil.decodeUnicode(decodeName);
            }

            String mimeType = MimeUtility.getMimeTypeForViewing(attachmentBodyPart.getMimeType(), decodeName);

            return mimeType;
        } catch (MessagingException e) {
            e.printStackTrace();
            // No use crying about it, just pick a mime type
            return "";
        }
    }

}
