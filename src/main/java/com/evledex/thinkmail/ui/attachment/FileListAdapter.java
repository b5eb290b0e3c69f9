/*
 * Binds a list of CustomFile entries to rows, showing folders with a next arrow and files with an
 * icon and a size. In MODE_DRIVE_CHOOSE_FROM_FILE each file row gets a tappable checkbox area that
 * toggles the file in mCheckedFiles, with at most 10 files selected. The chooser activity reads
 * that list through getmCheckedFiles when the user confirms.
 */
package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class FileListAdapter extends BaseAdapter {
    /**
     * setListItems replaces this reference instead of copying it; add and clear change it but do
     * not call notifyDataSetChanged.
     */
    private List<CustomFile> mFiles = new ArrayList<CustomFile>();
    private LayoutInflater mInflater;
    private int mode;
    private Context mContext;
    /**
     * The selection survives row recycling because each bind reads the checked state from here;
     * contains and remove rely on CustomFile equality.
     */
    private List<CustomFile> mCheckedFiles =new ArrayList<CustomFile>();
    
    public FileListAdapter(Context context,int mode) {
        mInflater = LayoutInflater.from(context);
        this.mode = mode;
        mContext = context;
    }

    public ArrayList<CustomFile> getListItems() {
        return (ArrayList<CustomFile>) mFiles;
    }

    public void setListItems(List<CustomFile> files) {
        mFiles = files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null-safe count, so a null list shows zero rows.
        return mFiles == null ? 0 : mFiles.size();
    }

    public void add(CustomFile file) {
        if(mFiles != null){
        	mFiles.add(file);
        }
    }

    public void clear() {
        if(mFiles!= null){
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

    /**
     * Caches the row's child views so a recycled row skips repeated findViewById lookups.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView fileSizeText;
        ImageView typeImg;
        ImageView nextImg;
        RelativeLayout clickContent;
        CheckBox mCheckBox;

        ViewHolder(View row) {
            nameView = (TextView) row.findViewById(R.id.fold_name_text);
            fileSizeText = (TextView) row.findViewById(R.id.file_size_text);
            typeImg = (ImageView) row.findViewById(R.id.fold_img);
            nextImg = (ImageView) row.findViewById(R.id.next_img);
            clickContent = (RelativeLayout) row.findViewById(R.id.clickContent);
            mCheckBox = (CheckBox) row.findViewById(R.id.mCheckBox);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fold_list_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CustomFile file = (CustomFile) getItem(position);
        holder.nameView.setText(file.getName());
        if (file.isDirectory()) {
            holder.typeImg.setImageResource(R.drawable.icon_fold);
            holder.nextImg.setVisibility(View.VISIBLE);
            holder.fileSizeText.setVisibility(View.GONE);
            holder.mCheckBox.setVisibility(View.GONE);
            holder.clickContent.setVisibility(View.GONE);
        } else {

            holder.typeImg.setImageResource(FileUtil.getFoldSmallIconResourceId(file.getName()));
            holder.nextImg.setVisibility(View.GONE);
            holder.fileSizeText.setVisibility(View.VISIBLE);
            
            String filePath = file.getPath();
            File tempFile = new File(filePath);
            // The size is read from the local path each time the row is bound.
            long fileSize = com.evledex.thinkmail.ui.upgrade.FileUtil.getFileSizes(tempFile);
            
            holder.fileSizeText.setText(com.evledex.thinkmail.ui.upgrade.FileUtil.formatFileSize(fileSize));

            // Only files in that mode get a checkbox, and folders never do.
            holder.clickContent.setVisibility(mode == FileChooserActivity.MODE_DRIVE_CHOOSE_FROM_FILE ? View.VISIBLE : View.GONE);
            holder.mCheckBox.setVisibility(mode == FileChooserActivity.MODE_DRIVE_CHOOSE_FROM_FILE ? View.VISIBLE : View.GONE);
        }
        final ViewHolder finalHolder = holder;
        // The listener is attached again on every bind so that it captures this row's file rather
        // than the one the recycled view last showed. Adding is allowed while fewer than 10 are
        // selected: with 9 selected a tap adds the 10th, and with 10 selected a tap on an
        // unchecked file only shows the warning.
        holder.clickContent.setOnClickListener(new OnClickAvoidForceListener() {

            @Override
            public void onClickAvoidForce(View v) {
                LogUtil.i("FileListAdapter", " clickContent click ~~~~~ ");
                if (!mCheckedFiles.contains(file)) {
                    if (mCheckedFiles.size() >= 10) {
                        UICommon.showShortToast(TipType.warn, "选择最多不能超过10个", Toast.LENGTH_SHORT);
                    } else {
                        mCheckedFiles.add(file);
                        finalHolder.mCheckBox.setChecked(true);
                    }
                } else {
                    mCheckedFiles.remove(file);
                    finalHolder.mCheckBox.setChecked(false);
                }
            }
        });
        
        // The checkbox is synced from the selection list on every bind for the same recycling
        // reason.
        if (mCheckedFiles.contains(file)) {
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mCheckBox.setChecked(false);
        }
        return convertView;

    }
    
    private void setTitle() {
        if(mContext instanceof FileChooserActivity) {
            if(mCheckedFiles.size() <= 0) {
                ((FileChooserActivity)mContext).setTitle("请选择文件");
            } else {
                ((FileChooserActivity)mContext).setTitle("已选择文件" + mCheckedFiles.size()+"个");
            }
        }
    }
    

    /**
     * Returns the live list rather than a copy; the activity copies it before putting it into the
     * result.
     */
    public List<CustomFile> getmCheckedFiles() {
        return mCheckedFiles;
    }

    /**
     * Replaces the selection by reference, so later toggles change the caller's list.
     */
    public void setmCheckedFiles(List<CustomFile> mCheckedFiles) {
        this.mCheckedFiles = mCheckedFiles;
    }
    
    
}
