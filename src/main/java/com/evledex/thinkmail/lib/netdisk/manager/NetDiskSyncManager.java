/*
 * Fetches one page of a cloud-disk listing for the caller by wrapping asynchronous calls. Each
 * public method first asks the shared INetDiskManager for a session id, then sends a request with
 * it and converts the reply items into NetDiskFileItem objects. Meanwhile it blocks the calling
 * thread, checking a flag every 500 ms until a callback sets it. The two volatile fields are the
 * only channel between the callbacks and the waiting thread, and every method resets them on
 * entry. Two methods post a formatted body to a 139 endpoint and parse the raw JSON reply; the
 * third builds a typed request for a Thinkdrive endpoint and maps its typed reply.
 */
package com.evledex.thinkmail.lib.netdisk.manager;

import android.content.Context;

import cn.evledex.common.http.asynchttp.AsyncHttpUtil;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleJsonRequestListener;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.evledex.thinkmail.lib.netdisk.NetDiskFactory;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.interfaces.ISidCheckListener;
import com.evledex.thinkmail.lib.netdisk.request.GetUserDiskFileListReq;
import com.evledex.thinkmail.lib.netdisk.response.FileListPageRsp;
import com.evledex.thinkmail.lib.netdisk.response.GetUserDiskFileListRsp;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetDiskSyncManager {

    /**
     * Obtained from NetDiskFactory once in the constructor; it supplies session ids and receives
     * the summary of any reply whose code is not S_OK.
     */
    private INetDiskManager netDiskManager;
    /**
     * Set true by every path that ends a call, including a missing session id; each method's wait
     * loop exits only after this. It is volatile so the waiting thread sees a write made from a
     * callback.
     */
    private volatile boolean requestDataFinish = false;
    /**
     * Result of the current call: a fresh empty list on entry, filled by onSuccess, or replaced
     * with null when the request fails or the body cannot be parsed.
     */
    private volatile List<NetDiskFileItem> pageItems = null;

    /** An empty or malformed body gives null. */
    private static FileListPageRsp parsePage(String result) {
        try {
            return new Gson().fromJson(result, FileListPageRsp.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public NetDiskSyncManager() {
        netDiskManager = NetDiskFactory.getNetDiskManager();

    }

    /**
     * Returns only the directories on the requested page of a 139 listing, each with type 1 and no
     * file size. The result is null if the HTTP request fails or the body does not parse. It is an
     * empty list when no session id is available, the code is not S_OK, the reply has no var, the
     * page lies past totalSize, or directoryCount is 0.
     */
    public List<NetDiskFileItem> get139DirsByPage(Context context, String url, String content, final int pageNum, final int pageSize) {
        requestDataFinish = false;
        pageItems = new ArrayList<NetDiskFileItem>();
        netDiskManager.get139Sid(context, new ISidCheckListener() {

            @Override
            public void checkCallback(final String sid, String rmKey) {
                if (sid != null) {
                    // content is a format template that receives only pageNum; pageSize takes part
                    // only in the range check below.
                    String postParam = String.format(content, pageNum);
                    AsyncHttpUtil.simplePostRequest(context, url, postParam, new ISimpleHttpRequestListener() {

                        @Override
                        public void onFailed(int errorNo, String strMsg) {
                            pageItems = null;
                            requestDataFinish = true;
                        }

                        @Override
                        public void onSuccess(String result) {
                            FileListPageRsp rsp = parsePage(result);
                            if (rsp == null) {
                                pageItems = null;
                                requestDataFinish = true;
                                return;
                            }
                            if ("S_OK".equals(rsp.getCode())) {
                                if (rsp.getVar() != null) {
                                    int directoryCount = rsp.getVar().getDirectoryCount();
                                    int fileCount = rsp.getVar().getFileCount();
                                    int totalSize = rsp.getVar().getTotalSize();
                                    FileListPageRsp.FileListPageItem[] items = rsp.getVar().getFiles();
                                    // Skips pages that start at or past the reported total. For
                                    // example, pageNum 3 with pageSize 20 starts at offset 40, so
                                    // a totalSize of 40 yields an empty list while 41 keeps the
                                    // page; pageNum 1 starts at offset 0.
                                    if ((pageNum - 1) * pageSize < totalSize) {
                                        // When directoryCount is 0 the items are not examined at
                                        // all, even if some of them have type directory.
                                        if (directoryCount != 0) {
                                            if (items != null && items.length > 0) {
                                                for (FileListPageRsp.FileListPageItem item : items) {
                                                    if ("directory".equals(item.getType())) {
                                                        NetDiskFileItem netDiskFileItem = new NetDiskFileItem();
                                                        netDiskFileItem.setId(item.getId());
                                                        netDiskFileItem.setType(1);
                                                        netDiskFileItem.setName(item.getName());
                                                        netDiskFileItem.setCreateTime(item.getCreateTime());
                                                        pageItems.add(netDiskFileItem);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A code other than S_OK hands only the summary to the manager's
                                // session check, with a null code, and the list stays empty.
                                netDiskManager.check139Sid(null, rsp.getSummary());
                            }
                            // Set only after the list is complete, so the waiting thread, which
                            // reads the flag before returning the list, never gets a half-filled
                            // list.
                            requestDataFinish = true;
                        }

                        @Override
                        public void onStart() {
                        }

                    });
                } else {
                    // Without a session id no request is sent and the caller gets the empty list
                    // created on entry.
                    requestDataFinish = true;
                }
            }
        });

        // Blocks the caller, checking the flag every 500 ms. An interrupt is swallowed and the
        // wait goes on, so the method returns only after some path has set the flag.
        do {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        } while (!requestDataFinish);

        return pageItems;
    }

    /**
     * Works like get139DirsByPage but keeps every item on the page and ignores directoryCount. It
     * returns null or an empty list in the same cases, except for the directoryCount one.
     */
    public List<NetDiskFileItem> get139FileListByPage(Context context, String url, String content, final int pageNum, final int pageSize) {
        requestDataFinish = false;
        pageItems = new ArrayList<NetDiskFileItem>();
        netDiskManager.get139Sid(context, new ISidCheckListener() {

            @Override
            public void checkCallback(final String sid, String rmKey) {
                if (sid != null) {
                    String postParam = String.format(content, pageNum);
                    AsyncHttpUtil.simplePostRequest(context, url, postParam, new ISimpleHttpRequestListener() {

                        @Override
                        public void onFailed(int errorNo, String strMsg) {
                            pageItems = null;
                            requestDataFinish = true;
                        }

                        @Override
                        public void onSuccess(String result) {
                            FileListPageRsp rsp = parsePage(result);
                            if (rsp == null) {
                                pageItems = null;
                                requestDataFinish = true;
                                return;
                            }
                            if ("S_OK".equals(rsp.getCode())) {
                                if (rsp.getVar() != null) {
                                    int directoryCount = rsp.getVar().getDirectoryCount();
                                    int fileCount = rsp.getVar().getFileCount();
                                    int totalSize = rsp.getVar().getTotalSize();
                                    FileListPageRsp.FileListPageItem[] items = rsp.getVar().getFiles();
                                    if ((pageNum - 1) * pageSize < totalSize) {
                                        if (items != null && items.length > 0) {
                                            for (FileListPageRsp.FileListPageItem item : items) {
                                                NetDiskFileItem netDiskFileItem = new NetDiskFileItem();
                                                // Items of type directory become type 1 with no
                                                // size. All others become type 0 and take their size
                                                // from the nested file object, or 0 when that object
                                                // is absent.
                                                if ("directory".equals(item.getType())) {
                                                    netDiskFileItem.setType(1);
                                                } else {
                                                    netDiskFileItem.setType(0);
                                                    netDiskFileItem.setFileSize(item.getFile() == null ? 0l : item.getFile().getFileSize());
                                                }
                                                netDiskFileItem.setId(item.getId());
                                                netDiskFileItem.setName(item.getName());
                                                netDiskFileItem.setCreateTime(item.getCreateTime());
                                                pageItems.add(netDiskFileItem);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Same session check as in get139DirsByPage; whatever the code,
                                // the flag is set once the branch completes.
                                netDiskManager.check139Sid(null, rsp.getSummary());
                            }
                            requestDataFinish = true;
                        }

                        @Override
                        public void onStart() {
                        }

                    });
                } else {
                    requestDataFinish = true;
                }
            }
        });

        do {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        } while (!requestDataFinish);

        return pageItems;
    }

    /**
     * @param fileSort 非负值则为查询特定文件 (值为0则不限制文件格式)
     */
    public List<NetDiskFileItem> getThinkdriveFileListByPage(Context context, final String parentId, final int fileSort, String url, final int pageNum, final int pageSize) {
        // Lists one page of a Thinkdrive folder or, when fileSort is 0 or more, runs a file-only
        // query without a parent folder. It returns null on HTTP failure, and an empty list when
        // no session id is available or the code is not S_OK.
        requestDataFinish = false;
        pageItems = new ArrayList<NetDiskFileItem>();
        netDiskManager.getThinkdriveSid(context, new ISidCheckListener() {

            @Override
            public void checkCallback(final String sid, final String rmKey) {
                if (sid != null) {
                    // The session id and rmKey are appended after a leading &, so url must already
                    // carry a query string; rmKey is also sent below as the RMKEY header.
                    final String url_sid = url + "&sid=" + sid + "&rmkey=" + rmKey;
                    final GetUserDiskFileListReq req = new GetUserDiskFileListReq();

                    // Example: fileSort -1 sets only parentId. fileSort 0 sets fileType 2 with
                    // neither fileSort nor parentId. fileSort 3 sets fileSort 3 and fileType 2,
                    // also without parentId.
                    if (fileSort < 0) {
                        req.setParentId(parentId);
                    }
                    //磁盘类型：0-我的云盘；1-应用磁盘
                    req.setDiskType("1");
                    req.setOrderBy("desc");
                    req.setOrderField("create_date");
                    //状态（为1时表示正常）
                    req.setStatus("1");
                    if (fileSort >= 0) {
                        if (fileSort != 0) {
                            req.setFileSort("" + fileSort);
                        }
                        req.setFileType("2");
                    }
                    // Unlike the 139 methods, both pageSize and pageNum are sent to the server,
                    // and no local range check is made.
                    req.setPageSize(String.valueOf(pageSize));
                    req.setReqPage(String.valueOf(pageNum));
                    Map<String, String> headParams = new HashMap<String, String>();
                    headParams.put("RMKEY", rmKey);

                    AsyncHttpUtil.simpleJsonRequest(context, url_sid, req, GetUserDiskFileListRsp.class, -1, headParams, new ISimpleJsonRequestListener<GetUserDiskFileListRsp>() {

                        @Override
                        public void onFailed(int errorNo, String strMsg) {
                            pageItems = null;
                            requestDataFinish = true;
                        }

                        @Override
                        public void onSuccess(GetUserDiskFileListRsp rsp) {
                            if ("S_OK".equals(rsp.getCode())) {
                                // A missing var gives a null list, so nothing is added and the
                                // caller gets an empty list.
                                List<com.evledex.thinkmail.lib.netdisk.response.GetUserDiskFileListRsp.UserDiskFileInfo> userDiskFileInfos = rsp.getVar() == null ? null : rsp.getVar().getResultList();
                                int recordCount = rsp.getVar() == null ? 0 : rsp.getVar().getRecordCount();

                                if (userDiskFileInfos != null && userDiskFileInfos.size() > 0) {
                                    for (GetUserDiskFileListRsp.UserDiskFileInfo item : userDiskFileInfos) {
                                        NetDiskFileItem netDiskFileItem = new NetDiskFileItem();
                                        // fileType 2 maps to type 0 with a size; any other
                                        // fileType maps to type 1 with no size. Example: fileSize
                                        // 1000 with uploadSize 1000 keeps 1000, while uploadSize
                                        // 800 sets the size to -1.
                                        if (item.getFileType() == 2) {
                                            netDiskFileItem.setType(0);
                                            //云MSO生成的属于特殊文件，getUploadSize()值与getFileSize()不相等
                                            if (item.getFileSize() != item.getUploadSize()) {
                                                netDiskFileItem.setFileSize(-1l);
                                            } else {
                                                netDiskFileItem.setFileSize(item.getFileSize());
                                            }
                                        } else {
                                            netDiskFileItem.setType(1);
                                        }
                                        netDiskFileItem.setFileVersion(item.getVersion());
                                        netDiskFileItem.setCreatorUsn(String.valueOf(item.getUsn()));
                                        netDiskFileItem.setId(item.getAppFileId());
                                        netDiskFileItem.setName(item.getFileName());
                                        netDiskFileItem.setCreateTime(item.getCreateDate());
                                        netDiskFileItem.setGroupId(item.getGroupId());
                                        pageItems.add(netDiskFileItem);
                                    }
                                }

                            } else {
                                // Unlike the 139 methods, the reply code is passed on along with
                                // the summary.
                                netDiskManager.checkThinkdriveSid(rsp.getCode(), rsp.getSummary());
                            }
                            requestDataFinish = true;
                        }

                        @Override
                        public void onStart() {
                        }

                    });
                } else {
                    requestDataFinish = true;
                }
            }
        });

        // Same blocking wait as the other methods: interrupts are ignored and the loop ends only
        // once a path sets the flag.
        do {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        } while (!requestDataFinish);

        return pageItems;
    }

}
