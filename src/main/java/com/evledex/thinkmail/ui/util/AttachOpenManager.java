/*
 * Opens an attachment in another app with ACTION_VIEW, preferring a given URI over a content URI
 * built by OpenFileProvider from the path, and guessing the MIME type from the name when none
 * useful is given.
 */
package com.evledex.thinkmail.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;

import java.io.File;

/**
 * 用其它应用打开附件 (ACTION_VIEW)
 */
public class AttachOpenManager {

	private final Context mContext;
	/** true: openAttach 的 path 是文件所在目录 (网盘下载); false: path 就是文件 */
	private final boolean mPathIsDirectory;

	public AttachOpenManager(Context context) {
		this(context, false);
	}

	public AttachOpenManager(Context context, boolean pathIsDirectory) {
		mContext = context;
		mPathIsDirectory = pathIsDirectory;
	}

	public void openAttach(String path, String name, Uri uri, String contentType) {
		File file = path == null ? null : (mPathIsDirectory ? new File(path, name) : new File(path));
		if (uri == null && file != null) {
			uri = OpenFileProvider.getUriForFile(file);
		}
		// No URI and no file inside OpenFileProvider's folders: nothing is opened and no message
		// is shown.
		if (uri == null) {
			return;
		}
		String type = contentType;
		// An empty type or the generic default attachment type is replaced by the type of the
		// name's extension.
		if (TextUtils.isEmpty(type) || MimeUtility.DEFAULT_ATTACHMENT_MIME_TYPE.equalsIgnoreCase(type)) {
			type = MimeUtility.getMimeTypeByExtension(name);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		// The read grant lets the viewer open the content URI; NEW_TASK allows starting from a
		// non-activity context.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			UICommon.showShortToast(TipType.warn, mContext.getString(R.string.message_view_no_viewer, type), 0);
		}
	}
}
