/*
 * Holds the views of one attachment row, so a recycled row does not have to look them up again.
 */
package com.evledex.thinkmail.ui.attachment;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 附件条目（attach_content_non_fragment）中的控件
 */
class ViewHolder {
	RelativeLayout itemzone;
	ImageView delimg;
	ImageView attachTypeImg;
	TextView attachTitleTxt;
	TextView attachSizeTxt;
}
