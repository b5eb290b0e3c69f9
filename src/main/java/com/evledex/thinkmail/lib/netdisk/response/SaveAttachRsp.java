/*
 * Reply to saving an attachment, whose outcome is read from the inherited code and summary.
 */
package com.evledex.thinkmail.lib.netdisk.response;

/**
 * Carries only what BaseNetDiskResponse holds.
 */
public class SaveAttachRsp extends BaseNetDiskResponse<SaveAttachRsp>
{
    private static final long serialVersionUID = 1L;
}
