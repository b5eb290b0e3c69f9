/*
 * Shows a list of RssData entries, giving each row one of two layouts: an image layout when the
 * entry has a non-empty image URL and a text layout with the summary otherwise. getItemViewType
 * and getViewTypeCount tell the ListView to recycle a row only into rows of the same type, so
 * getView can reuse a recycled row's holder without checking its layout. Thumbnails are loaded
 * asynchronously by Universal Image Loader using one set of display options built in the
 * constructor. The list passed in is kept by reference and returned as-is by getRssListData.
 */
package com.evledex.thinkmail.ui.mpost.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.mpost.subcrible.RssData;
import com.evledex.thinkmail.ui.mpost.util.SubscribleDateUtil;

import java.util.List;

public class ContentListItemAdapter extends BaseAdapter {

    private List<RssData> _infolist = null;
    private Context _context;
    private final int IMAGE_TYPE = 0;
    private final int NO_IMAGE_TYPE = 1;

    /**
     * Shared by every image row: the same default drawable is shown while loading, for an empty
     * URI and on failure, and bitmaps are cached in memory as RGB_565, which takes 2 bytes per
     * pixel instead of 4.
     */
    private DisplayImageOptions options;

    public ContentListItemAdapter(Context context, List<RssData> list) {
        _context = context;
        _infolist = list;
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.column_grid_default_bg_service)
                .showImageForEmptyUri(R.drawable.column_grid_default_bg_service)
                .showImageOnFail(R.drawable.column_grid_default_bg_service)
                .cacheInMemory().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public List<RssData> getRssListData() {
        return _infolist;
    }

    @Override
    public int getCount() {
        return _infolist.size();
    }

    @Override
    public Object getItem(int position) {
        return _infolist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        RssData info = _infolist.get(position);
        // Both null and "" count as no image, so an entry with imgUrl "" gets NO_IMAGE_TYPE (1)
        // and the text layout.
        if (info.imgUrl != null && !info.imgUrl.equals("")) {
            return IMAGE_TYPE;
        } else {
            return NO_IMAGE_TYPE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct type values; the ListView expects getItemViewType to
        // return 0 or 1 here.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        RssData info = _infolist.get(position);
        // The type decides which holder fields exist: image rows never set _summary and text rows
        // never set _thumbnail, so the binding branch below must test the same type.
        int type = getItemViewType(position);

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(_context);
            if (type == IMAGE_TYPE) {
                // Inflated without a parent, so the row keeps no layout params from the ListView.
                convertView = inflater.inflate(R.layout.subsrcible_content_list_item_img, null, false);
                holder._title = (TextView) convertView.findViewById(R.id.list_item_title);
                holder._pubtime = (TextView) convertView.findViewById(R.id.list_item_pubdate);
                holder._thumbnail = (ImageView) convertView.findViewById(R.id.list_item_pic);
            } else {
                convertView = inflater.inflate(R.layout.subsrcible_content_list_item_noimg, null, false);
                holder._title = (TextView) convertView.findViewById(R.id.list_item_title);
                holder._pubtime = (TextView) convertView.findViewById(R.id.list_item_pubdate);
                holder._summary = (TextView) convertView.findViewById(R.id.list_item_summary);
            }
            convertView.setTag(holder);
        } else {
            // A recycled view always comes from a row of the same type, so its holder has the
            // fields this type needs.
            holder = (ViewHolder) convertView.getTag();
        }

        if (type == NO_IMAGE_TYPE) {
            holder._summary.setText(info.summury);
        } else {
            holder._thumbnail.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(info.imgUrl,
                    holder._thumbnail, options);
        }

        holder._title.setText(info.title);

        // The raw date is converted for display by SubscribleDateUtil.getTransDate before it is
        // shown.
        holder._pubtime.setText(SubscribleDateUtil.getTransDate(info.date));

        return convertView;
    }

    /**
     * Caches a row's child views and is stored as the row's tag; only the fields for that row's
     * layout are set.
     */
    public class ViewHolder {
        public TextView _title;
        public TextView _pubtime;
        public ImageView _thumbnail;
        public TextView _summary;
    }
}
