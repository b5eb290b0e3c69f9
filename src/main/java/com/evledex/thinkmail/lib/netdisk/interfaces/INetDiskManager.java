/*
 * Declares the operations of two net disk backends, 139 mail and ThinkDrive, as handed out by
 * NetDiskFactory. Most calls take a Context and answer through one of the listener interfaces in
 * this package. The methods ending in ByPage instead return a NetDiskFileItem list directly,
 * taking page number and size. Setup goes through the two init methods, which report via
 * IInitListener, while sid lookups report via ISidCheckListener.
 */
package com.evledex.thinkmail.lib.netdisk.interfaces;

import android.content.Context;

import com.evledex.thinkmail.lib.netdisk.request.FileMoveOrCpyReq;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

import java.util.List;

/**
 * 网盘业务逻辑接口
 */
public interface INetDiskManager {

    /**
     * Sets up the 139 backend for an account and sid, with the outcome arriving as the listener's
     * success flag.
     */
    void init139NetDisk(Context context, String account, String sid, IInitListener listener);

    /**
     * Takes no listener and returns nothing, unlike checkThinkdriveSid, which answers with a
     * boolean.
     */
    void check139Sid(String sid, String account);

    boolean checkThinkdriveSid(String sid, String account);

    /**
     * ThinkDrive setup takes a token, body and ntxx instead of an account and sid, yet reports
     * through the same IInitListener.
     */
    void initThinkdriveNetDisk(Context context, String token, String body, String ntxx, IInitListener listener);


    /**
     * 139邮箱网盘
     */
    void get139NetDiskRootFileIdAsync(Context context, IGetRootFileIdListener listener);

    /**
     * 139邮箱网盘根目录文件列表
     * @param context
     * @param rootId
     * @param listener
     */
    void get139FileListAsync(Context context, String rootId, IGetFileListListener listener);

    void get139DirListAsync(Context context, String rootId, IGetFileListListener listener);

    /**
     * Search results arrive as a NetDiskFileItem list through the same listener type used for
     * plain listing.
     */
    void search139FileAsync(Context context, String codePassword, IGetFileListListener listener);

    /**
     * Returns one page of 139 search results directly, with page and pageSize choosing the slice.
     */
    List<NetDiskFileItem> search139FileByPage(Context context, String sid, String key, int page, int pageSize);

    /**
     * Items are passed both as the moveList string and as a FileIdListBean list, with totalCount
     * given separately.
     */
    void moveOrCpyFileorDir(Context context, String contentId, String fileId, int move, int totalCount, String moveList, List<FileMoveOrCpyReq.FileIdListBean> requestBodyTigJson, IMoveListener copyListener);

    /**
     * Reports the resulting folder id through IFolderListener, as createFolder does.
     */
    void renameFolder(Context context, String fileId, String folderName, IFolderListener listener);

    void get139Sid(Context context, ISidCheckListener listener);

    void createFolder(Context context, String parentId, String folderName, IFolderListener listener);

    /**
     * Deletes the given NetDiskFileItem entries, and a failure comes back as an int error type
     * rather than NetDiskErrorCode.
     */
    void deleteFileorDir(Context context, List<NetDiskFileItem> requestBodyTigJson, IDeleteListener listener);

    void get139NetDiskFileDownloadUrlAsync(Context context, String fileId, IGetDownloadUrlListener listener);

    /**
     * Saves a mail attachment, named by attachId and mid, into the 139 disk for the given account.
     */
    void saveMailAttachTo139NetDisk(Context context, String account, String attachId, long attachSize, String mid, ISaveAttachToNetDiskListener listener);

    /**
     * Paged directory listing of a 139 folder, returned directly, while the next method pages that
     * folder's file listing.
     */
    List<NetDiskFileItem> get139DirsByPage(Context context, String account, String contentId, int page, int pageSize);
    List<NetDiskFileItem> get139FileListByPage(Context context, String account, String contentId, int page, int pageSize);

    /**
     * The 139 link arrives as a plain URL, with toUsers passed along with the file id.
     */
    void get139OutLink(Context context, String fileId, String toUsers, IGetOutLinkListener listener);


    /**
     * ThinkDrive 网盘
     */

    void getThinkdriveNetDiskRootFileIdAsync(Context context, IGetRootFileIdListener listener);

    void getThinkdriveFileListAsync(Context context, String fileId, int order, IGetFileListListener listener);

    /**
     * ThinkDrive downloads address a resource by numeric id and type, with an explicit token.
     */
    void getThinkdriveFileDownloadUrlAsync(Context context, String token, long resourceId, String type, IGetDownloadUrlListener listener);

    /**
     * Returns AddChainRsp.ChailInfos through IGetOutLinkBeanListener instead of a plain URL.
     */
    void getThinkdriveOutLink(Context context, String springName, long resourceId, String type, IGetOutLinkBeanListener listener);

    void searchThinkDriveFileAsync(Context context, String springName, IGetFileListListener listener);

    /**
     * Saves an attachment into a ThinkDrive resource named by resId and type.
     */
    void saveMailAttachToThinkdrive(Context context, String resId, String type, long attachSize, String attachId, String mid, ISaveAttachToNetDiskListener listener);

    /**
     * Paged ThinkDrive listing returned directly, while the next method does the same for search.
     */
    List<NetDiskFileItem> getThinkdriveFileListByPage(Context context, String token, int order, String resId, int pageNo, int pageSize);

    List<NetDiskFileItem> searchThinkDriveFileByPage(Context context, String token, String span, int pageNo, int pageSize);

    /**
     * Reports account and sid through ISidCheckListener, as get139Sid does for 139.
     */
    void getThinkdriveSid(Context context, ISidCheckListener listener);
}
