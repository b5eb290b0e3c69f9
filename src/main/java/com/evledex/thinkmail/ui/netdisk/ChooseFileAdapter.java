/*
 * Binds CustomFile entries to rows in the file picker and keeps the set of checked files.
 * Directory rows show a folder icon and an arrow and have no checkbox or size. File rows show an
 * icon chosen from the name, the size on disk and a checkbox. Tapping a file row toggles it in
 * mCheckedFiles, capped at 10, and updates the host ChooseFileActivity title with the count. The
 * activity reads the same mCheckedFiles list through getmCheckedFiles when the user confirms.
 */
package com.evledex.thinkmail.ui.netdisk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.commonutil.FileUtil;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.mail.CustomFile;
import com.evledex.thinkmail.ui.util.OnClickAvoidForceListener;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseFileAdapter extends BaseAdapter {
    private static final String TAG = "FileListAdapter";
    /**
     * Replaced by reference in setListItems; getCount, add and clear tolerate null, and with a
     * count of 0 getItem is not called.
     */
    private List<CustomFile> mFiles = new ArrayList<>();
    /**
     * contains and remove rely on CustomFile's equals to find an entry.
     */
    private List<CustomFile> mCheckedFiles = new ArrayList<>();

    private LayoutInflater mInflater;
    private Context mContext;

    public ChooseFileAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public List<CustomFile> getmCheckedFiles() {
        return mCheckedFiles;
    }

    public void setmCheckedFiles(List<CustomFile> mCheckedFiles) {
        this.mCheckedFiles = mCheckedFiles;
    }

    public ArrayList<CustomFile> getListItems() {
        // The cast works for the default ArrayList but throws ClassCastException if setListItems
        // was given another List type.
        return (ArrayList<CustomFile>) mFiles;
    }

    public void setListItems(List<CustomFile> files) {
        this.mFiles = files;
        // Makes the ListView query getCount and getView again for the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFiles == null ? 0 : mFiles.size();
    }

    public void add(CustomFile file) {
        if (null != mFiles) {
            mFiles.add(file);
        }
    }

    public void clear() {
        if (null != mFiles) {
            mFiles.clear();
        }

    }

    @Override
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row gets the ListView's layout
            // params.
            convertView = mInflater.inflate(R.layout.file_list_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // file is captured by the click listener below, so each listener acts on the entry bound
        // at that moment.
        CustomFile file = (CustomFile) getItem(position);
        holder.nameView.setText(file.getName());
        if (file.isDirectory()) {
            holder.typeImg.setImageResource(R.drawable.icon_fold);
            holder.nextImg.setVisibility(View.VISIBLE);
            holder.fileSizeText.setVisibility(View.GONE);
            holder.mCheckBox.setVisibility(View.GONE);
        } else {
            holder.typeImg.setImageResource(FileUtil.getFoldSmallIconResourceId(file.getName()));
            holder.nextImg.setVisibility(View.GONE);
            holder.fileSizeText.setVisibility(View.VISIBLE);
            String filePath = file
                    .getPath();
            File tempFile = new File(filePath);
            holder.mCheckBox.setVisibility(View.VISIBLE);
            // Size comes from the upgrade package's FileUtil, not the lib FileUtil used above for
            // the icon.
            long fileSize = com.evledex.thinkmail.ui.upgrade.FileUtil
                    .getFileSizes(tempFile);
            holder.fileSizeText.setText(com.evledex.thinkmail.ui.upgrade.FileUtil
                    .formatFileSize(fileSize));
        }


        // holder is reassigned above and so is not effectively final; the anonymous listener needs
        // this final copy.
        ViewHolder finalHolder = holder;
        // A new listener is set on every bind, so a recycled row toggles the file it now shows,
        // not the file it showed before.
        holder.mContent.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                LogUtil.i(TAG, " mContent mContent click ~~~ ");
                // Directory rows ignore taps.
                if (file.isDirectory()) {
                    return;
                }
                if (!mCheckedFiles.contains(file)) {
                    // With 10 files already checked, tapping an 11th shows a warning and leaves it
                    // unchecked; unchecking a file is always allowed.
                    if (mCheckedFiles.size() >= 10) {
                        UICommon.showShortToast(TipType.warn, "选择最多不能超过10个", 0);
                    } else {
                        mCheckedFiles.add(file);
                        finalHolder.mCheckBox.setChecked(true);
                        setTitle();
                    }
                } else {
                    mCheckedFiles.remove(file);
                    finalHolder.mCheckBox.setChecked(false);
                    setTitle();
                }

            }
        });

        // A recycled row may still show the previous entry's check state, so it is reset from
        // mCheckedFiles on every bind.
        if (mCheckedFiles.contains(file)) {
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mCheckBox.setChecked(false);
        }
        return convertView;
    }


    /**
     * Only a ChooseFileActivity host gets a title change; with 3 files checked the title shows the
     * count 3.
     */
    private void setTitle() {
        if (mContext instanceof ChooseFileActivity) {
            if (mCheckedFiles.size() <= 0) {
                ((ChooseFileActivity) mContext).setTitle("请选择文件");
            } else {
                ((ChooseFileActivity) mContext).setTitle("已选择文件" + mCheckedFiles.size() + "个");
            }
        }
    }


    private static class ViewHolder {
        TextView nameView;
        TextView fileSizeText;
        ImageView typeImg;
        ImageView nextImg;
        CheckBox mCheckBox;
        RelativeLayout mContent;

        ViewHolder(View row) {
            nameView = (TextView) row.findViewById(R.id.fold_name_text);
            fileSizeText = (TextView) row.findViewById(R.id.file_size_text);
            typeImg = (ImageView) row.findViewById(R.id.fold_img);
            nextImg = (ImageView) row.findViewById(R.id.next_img);
            mCheckBox = (CheckBox) row.findViewById(R.id.mCheckBox);
            mContent = (RelativeLayout) row.findViewById(R.id.rl_content);
        }
    }
}
