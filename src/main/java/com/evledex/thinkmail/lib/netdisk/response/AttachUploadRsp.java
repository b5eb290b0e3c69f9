/*
 * Declares a response type with no fields of its own, only a serialVersionUID.
 */
package com.evledex.thinkmail.lib.netdisk.response;

public class AttachUploadRsp extends BaseNetDiskResponse<AttachUploadRsp>
{
    private static final long serialVersionUID = 1L;
}
