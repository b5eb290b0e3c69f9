/*
 * Lets the user pick local files from external storage and returns the chosen ones to the caller.
 * The "type" extra picks music or document mode; a background ScanAsync walks the whole storage
 * tree and collects every file whose extension is in that mode's list into the shared field list,
 * then hands it to ChooseFileAdapter. While scanning, a loading view fills msgTipLayout. The
 * "sure" menu item sends back the adapter's checked files as an ArrayList under "listFile" with
 * RESULT_OK, or shows a warning if none are checked.
 */
package com.evledex.thinkmail.ui.netdisk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.mail.CustomFile;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.PageLoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseFileActivity extends ThinkMailBaseActivity {

    private Context mContext;
    private ListView mListView;
    private ChooseFileAdapter adapter = null;
    /**
     * Accumulator for both scanSDCard overloads: every recursive call appends here and returns
     * this same object, which is later given to the adapter.
     */
    private List<CustomFile> list = new ArrayList<CustomFile>();
    /**
     * 打开类型
     */
    private int MODE_TYPE;
    /**
     * 文档
     */
    public static final int MODE_DOCUMENT = 2;
    /**
     * 音乐
     */
    public static final int MODE_MUSIC = 1;
    private LinearLayout msgTipLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file);
        mContext = this;
        // initView must run first, because initData sets the adapter on mListView.
        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.choosefile_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sure:
                // The adapter owns the selection; this is its live list of checked files.
                List<CustomFile> mList = adapter.getmCheckedFiles();
                if (mList != null && mList.size() > 0) {
                    // 确定
                    LogUtil.i(TAG, " 点击确定啦 共  " + mList.size());
                    // The copy gives putSerializable a concrete ArrayList, because the List
                    // interface itself is not Serializable.
                    ArrayList<CustomFile> mTmpList = new ArrayList<CustomFile>();
                    for (int i = 0; i < mList.size(); i++) {
                        mTmpList.add(mList.get(i));
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The caller reads the chosen files from the result intent under the key
                    // "listFile".
                    bundle.putSerializable("listFile", mTmpList);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // With nothing checked the activity stays open and only a warning toast is
                    // shown.
                    UICommon.showShortToast(TipType.warn, "请至少先选择一个文件上传", 0);
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        // A missing extra gives 0, which matches neither mode, so the match list stays empty and
        // the scan adds no files even though it still walks the tree.
        MODE_TYPE = getIntent().getIntExtra("type", 0);
        setTitle("请选择文件");
        adapter = new ChooseFileAdapter(this);
        mListView.setAdapter(adapter);
        // The adapter starts empty and is filled when the scan finishes.
        new ScanAsync().execute();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_choosefile_list);
        msgTipLayout = (LinearLayout) findViewById(R.id.ll_msg_tip);
        // Row taps do nothing here; selection is handled by the adapter's click listener on each
        // row's content view.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                
            }
        });
    }

    /**
     * 扫描 指定后缀的文件
     */
    public List<CustomFile> scanSDCard(File f, String ext) {
        // Depth-first walk: in a directory, each file whose suffix matches ext ignoring case is
        // added, and each subdirectory is scanned recursively; a plain file argument is tested on
        // its own. A null ext adds nothing.
        File fs = f;
        if (fs.isDirectory()) {
            // listFiles returns null when the directory cannot be read, so such a directory is
            // skipped.
            File[] fslist = fs.listFiles();
            if (fslist != null) {
                for (int i = 0; i < fslist.length; i++) {

                    File tmp = fslist[i];
                    if (tmp.isFile()) {
                        String pathname = tmp.getName();
                        String suffix = "";
                        if ((pathname.indexOf(".")) >= 0) {
                            // The suffix is the text after the last dot, so "report.final.PDF"
                            // gives "PDF", which matches "pdf". A name with no dot is skipped, and
                            // a name ending in a dot gives "".
                            suffix = pathname.substring(pathname.lastIndexOf(".") + 1);
                            if (ext != null) {
                                if (ext.equalsIgnoreCase(suffix)) {
                                    CustomFile customFile = new CustomFile(tmp.getAbsolutePath(), tmp.getName(), 1);
                                    list.add(customFile);
                                }
                            }
                        }
                    } else {
                        // The return value is ignored because the recursive call appends to the
                        // same field.
                        scanSDCard(tmp, ext);
                    }
                }
            }
        } else {
            if (fs.isFile()) {
                String pathname = fs.getName();
                String suffix = "";
                if ((pathname.indexOf(".")) >= 0) {
                    suffix = pathname.substring(pathname.lastIndexOf(".") + 1);
                    if (ext != null) {
                        if (ext.equalsIgnoreCase(suffix)) {
                            CustomFile customFile = new CustomFile(fs.getAbsolutePath(), fs.getName(), 1);
                            list.add(customFile);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * 扫描 指定后缀的文件
     */
    public List<CustomFile> scanSDCard(File f, List<String> mList) {
        // Same walk as the single-extension overload, but a file is added when its suffix matches
        // any entry in mList; a null or empty mList adds nothing.
        File fs = f;
        if (fs.isDirectory()) {
            File[] fslist = fs.listFiles();
            if (fslist != null) {
                for (int i = 0; i < fslist.length; i++) {

                    File tmp = fslist[i];
                    if (tmp.isFile()) {

                        String pathname = tmp.getName();
                        String suffix = "";
                        if ((pathname.indexOf(".")) >= 0) {
                            suffix = pathname.substring(pathname.lastIndexOf(".") + 1);
                            if (mList != null && mList.size() > 0) {
                                // The loop does not stop at the first match, so a suffix listed
                                // twice in mList would add the file twice; the lists built in
                                // ScanAsync have no repeats.
                                for (int j = 0; j < mList.size(); j++) {
                                    if ((mList.get(j)).equalsIgnoreCase(suffix)) {
                                        CustomFile customFile = new CustomFile(tmp.getAbsolutePath(), tmp.getName(), 1);
                                        list.add(customFile);
                                    }
                                }

                            }

                        }
                    } else {
                        // Results go into the shared field, so the returned list is not needed.
                        scanSDCard(tmp, mList);
                    }
                }
            }
        } else {
            if (fs.isFile()) {

                String pathname = fs.getName();
                String suffix = "";
                if ((pathname.indexOf(".")) >= 0) {
                    suffix = pathname.substring(pathname.lastIndexOf(".") + 1);

                    if (mList != null && mList.size() > 0) {
                        for (int j = 0; j < mList.size(); j++) {
                            if ((mList.get(j)).equalsIgnoreCase(suffix)) {
                                CustomFile customFile = new CustomFile(fs.getAbsolutePath(), fs.getName(), 1);
                                list.add(customFile);
                            }
                        }

                    }

                }
            }
        }
        return list;
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so only the first and last touch views.
     */
    class ScanAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadLayout("");
            // 扫描文件
        }


        @Override
        protected Void doInBackground(Void... voids) {
            // Clears the results of any earlier scan, because scanSDCard only ever appends.
            list.clear();
            List<String> mListMatch = new ArrayList<String>();
            // Extensions are listed in lower case; the match ignores case, so "Song.MP3" still
            // matches "mp3".
            if (MODE_TYPE == MODE_DOCUMENT) {
                mListMatch.add("txt");
                mListMatch.add("doc");
                mListMatch.add("docx");
                mListMatch.add("rtf");
                mListMatch.add("xls");
                mListMatch.add("xlsx");
                mListMatch.add("ppt");
                mListMatch.add("pptx");
                mListMatch.add("pdf");
                mListMatch.add("wps");
                mListMatch.add("html");
                mListMatch.add("htm");
            }

            if (MODE_TYPE == MODE_MUSIC) {

                mListMatch.add("mp3");
                mListMatch.add("arm");
                mListMatch.add("wav");
                mListMatch.add("mpeg");
                mListMatch.add("wma");
                mListMatch.add("ogg");
                mListMatch.add("acc");
            }

            // Starts at the root of external storage, so every readable folder is visited.
            scanSDCard(Environment.getExternalStorageDirectory(), mListMatch);


            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Removes the loading view added in onPreExecute.
            hiddenMsgLayout();
            LogUtil.i("NetDiskActivity", "  ----   ll_upload_music  " + list.size());
            // Hands over the field itself, so the adapter and this activity share one list object
            // from here on.
            adapter.setListItems(list);
        }
    }

    /**
     * Replaces anything in msgTipLayout with a new PageLoadingView; a null title becomes "".
     */
    protected void showLoadLayout(String text) {
        if (text == null) {
            text = "";
        }
        PageLoadingView pageloading = new PageLoadingView(this);
        pageloading.setTitle(text);
        msgTipLayout.removeAllViews();
        msgTipLayout.setVisibility(View.VISIBLE);
        msgTipLayout.addView(pageloading);
    }


    /**
     * Empties and hides the tip area, undoing showLoadLayout.
     */
    protected void hiddenMsgLayout() {
        msgTipLayout.removeAllViews();
        msgTipLayout.setVisibility(View.GONE);
    }

}
