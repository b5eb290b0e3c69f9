/*
 * Reply to a move or copy, whose outcome is read from the inherited code and summary.
 */
package com.evledex.thinkmail.lib.netdisk.response;

/**
 * Carries only what BaseNetDiskResponse holds.
 */
public class FileMoveOrCpyRsp extends BaseNetDiskResponse<FileMoveOrCpyRsp>
{
    private static final long serialVersionUID = 1L;
}
