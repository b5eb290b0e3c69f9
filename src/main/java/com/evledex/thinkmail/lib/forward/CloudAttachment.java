/*
 * Serializable attachment record filled by getLocalAttachments; an empty fileId makes
 * getAttachmentInfos look up or upload the file from uri.
 */
package com.evledex.thinkmail.lib.forward;

import android.net.Uri;

import java.io.Serializable;

public final class CloudAttachment implements Serializable{
    private static final long serialVersionUID = 3642382876618963735L;//序列化ID号

    public String partid;
    public String contentType;
    public String name;
    public long size;
    public Uri uri;
    public String fileId;

}
