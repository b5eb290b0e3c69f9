/*
 * Fetches one page of Thinkdrive results for the caller by wrapping asynchronous calls, in the
 * same way as NetDiskSyncManager. It gets a Thinkdrive session id, posts a formatted body, maps
 * each result into a NetDiskFileItem, and blocks the caller by checking a flag every 500 ms until
 * a callback sets it. The two instance fields carry the result and the completion flag between the
 * callbacks and the waiting thread, and both are reset on each call.
 */
package com.evledex.thinkmail.lib.netdisk.manager;

import android.content.Context;

import cn.evledex.common.http.asynchttp.AsyncHttpUtil;
import cn.evledex.common.http.asynchttp.interfaces.ISimpleHttpRequestListener;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.netdisk.NetDiskFactory;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.interfaces.ISidCheckListener;
import com.evledex.thinkmail.lib.netdisk.response.FileSearchRsp;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;

import java.util.ArrayList;
import java.util.List;

public class ThinkDriveNetDiskSyncManager {

	private INetDiskManager netDiskManager;
	private volatile boolean requestDataFinish = false;
	/**
	 * Not volatile, but it is written before the volatile flag is set and read after the flag is
	 * seen, which orders its contents for the waiting thread.
	 */
	private List<NetDiskFileItem> pageItems = null;
	private static String TAG = "ThinkDriveNetDiskSyncManager";

	public ThinkDriveNetDiskSyncManager() {
		netDiskManager = NetDiskFactory.getNetDiskManager();
		
	}

	/**
	 * Returns null only when the HTTP request fails. An unparsable body, a missing session id, a
	 * code other than S_OK or a missing var all give an empty list.
	 */
	public List<NetDiskFileItem> getThinkDriveFileListByPage(Context context,
			String url, String content, final int pageNum, final int pageSize) {
		requestDataFinish = false;
		pageItems = new ArrayList<NetDiskFileItem>();
		netDiskManager.getThinkdriveSid(context, new ISidCheckListener() {
			
			@Override
			public void checkCallback(final String sid, String rmKey) {
				if (sid != null) {
					String postParam = String.format(content, pageNum);
					AsyncHttpUtil.simplePostRequest(context, url,
							postParam, new ISimpleHttpRequestListener() {

								public void onFailed(int errorNo, String strMsg) {
									pageItems=null;
									requestDataFinish = true;
								}

								@Override
								public void onSuccess(String result) {
									LogUtil.i(TAG, "responseInfo -------- "
											+ result);
									Gson gson = new Gson();
									FileSearchRsp rsp = null;
									try {
										rsp = gson.fromJson(result,
												FileSearchRsp.class);
									} catch (JsonParseException e) {
										LogUtil.i(TAG, "responseInfo -------- " + e);
									}
									// Unlike onFailed, a reply that cannot be parsed leaves the
									// empty list in place rather than null.
									if (rsp == null) {
										requestDataFinish = true;
										return;
									}
									if ("S_OK".equals(rsp.getCode())) {
										if (rsp.getVar() != null) {
											LogUtil.i(TAG,
													"responseInfo -------- 解析成功");
											List<FileSearchRsp.Var.resultList> items = rsp.getVar()
													.getResultList();
											if (items != null && items.size() > 0) {
												for (FileSearchRsp.Var.resultList item : items) {
													NetDiskFileItem netDiskFileItem = new NetDiskFileItem();
													// fileType 2 becomes type 0 and anything else type
													// 1. The size is copied for every item, folders
													// included, with no comparison against an upload
													// size.
													netDiskFileItem
															.setType(item.getFileType()==2?
																	0
																	:1);
													netDiskFileItem.setFileSize(item
															.getFileSize());
													netDiskFileItem.setId(item
															.getAppFileId());
													netDiskFileItem.setName(item
															.getFileName());
													netDiskFileItem
															.setCreateTime(item
																	.getCreateDate());
													pageItems
															.add(netDiskFileItem);
												}
											}
										}
									} else {
										netDiskManager.checkThinkdriveSid(rsp.getCode(),
												rsp.getSummary());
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

		// Blocks the caller, checking every 500 ms. Interrupts are ignored, and the loop ends only
		// once some path sets the flag.
		do {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		} while (!requestDataFinish);

		return pageItems;
	}

}
