/*
 * Pages of a full-screen image preview of attachments. Each position gets a full-size ImageView
 * that Universal Image Loader fills from the attachment's URI. The big icon for the attachment's
 * name stands in while the image loads, when there is no URI and when loading fails.
 */
package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.ui.util.UICommon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 附件图片预览的每一页：整屏显示附件图片
 */
public class AttachmentPreviewAdapter extends BaseAdapter {

	private final ArrayList<Attachment> mAttachments;
	private final Context mContext;

	public AttachmentPreviewAdapter(ArrayList<Attachment> attachments, Context context) {
		mAttachments = attachments;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mAttachments.size();
	}

	@Override
	public Attachment getItem(int position) {
		return mAttachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is. Only a new one gets full-size layout params and
		// FIT_CENTER scaling, which keeps the whole image visible.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(mContext);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		Attachment attachment = getItem(position);
		// Icon resource picked by UICommon from the attachment name, used as stub, empty-URI and
		// failure image alike.
		int imgres = UICommon.getAttachBigIconResource(attachment.name);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(imgres).showImageForEmptyUri(imgres)
				.showImageOnFail(imgres).cacheInMemory().build();
		// A null URI becomes a null path, which the loader treats as an empty URI, so it shows the
		// icon.
		String path = attachment.uri == null ? null : attachment.uri.toString();
		// cacheInMemory in the options keeps decoded images, so paging back to an image does not
		// decode it again.
		ImageLoader.getInstance().displayImage(path, iv, options);
		return iv;
	}
}
