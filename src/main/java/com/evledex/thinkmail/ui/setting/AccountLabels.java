/*
 * Lets the user tick which type 5 folders of one account are selected, starting from a string of
 * ";id;" entries passed in the launching intent, and returns the new selection to the caller as
 * the "fids" extra under RESULT_CODE. onCreate binds an adapter to folderinfos and asks
 * MessagingController to list the account's folders. The listener's listFolders fills
 * tempfolderinfos with one map per row and posts ACCOUNT_UPDATE_FOLDERS, and the handler then
 * copies those rows into the adapter's list. The menu's add action creates a remote folder through
 * a dialog, and a successful create lists the folders again so the new row appears.
 */
package com.evledex.thinkmail.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Store;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.ActivityListener;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.dialog.CustomLabelInputDialog;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AccountLabels extends ThinkMailBaseActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult by actionLabelFloders, so the caller can match
     * this activity's result.
     */
    public final static int REQUEST_CODE = 500;
    /**
     * Result code set both by the save button and by a back press that changed the selection,
     * always with the "fids" extra.
     */
    public final static int RESULT_CODE = 600;
    /**
     * Intent extra keys shared by actionLabelFloders, which writes them, and onCreate, which reads
     * them.
     */
    private static String accountUuid = "uuid";
    private static String labelInfo = "labelinfo";
    private Context context;
    private ListView accountfolderlistview;
    private SingleLabelAdapter mAdapter;
    private Account mAccount;
    private Button save;
    /**
     * Holds the listed folders whose getType() is 5; it is cleared and rebuilt on every
     * listFolders callback and sorted before rows are built from it.
     */
    private List<FolderInfoHolder> topFolders = new LinkedList<FolderInfoHolder>();
    private String labels;
    /**
     * The list the adapter was built on; it is only refilled in place by the handler, so the
     * adapter keeps seeing the same list object.
     */
    private List<Map<String, Object>> folderinfos;
    /**
     * Staging rows built by the listener; they reach the adapter only when the handler copies them
     * into folderinfos.
     */
    private List<Map<String, Object>> tempfolderinfos;
    private int ACCOUNT_UPDATE_FOLDERS = 3030;

    private CustomLabelInputDialog ccd;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replaces all visible rows with the staged ones, then tells the adapter to redraw.
            if (msg.what == ACCOUNT_UPDATE_FOLDERS) {
                folderinfos.clear();
                folderinfos.addAll(tempfolderinfos);
                mAdapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starts this screen for a result; labels is the caller's current selection in the same ";id;"
     * form that this activity returns, e.g. ";4;;7;".
     */
    public static void actionLabelFloders(Activity context, String uuid,
                                          String labels) {
        Intent i = new Intent(context, AccountLabels.class);
        i.putExtra(accountUuid, uuid);
        i.putExtra(labelInfo, labels);
        context.startActivityForResult(i, REQUEST_CODE);
    }

    /**
     * Returns true only when some row's "fid" equals fid, ignoring case, and that row's "checked"
     * is "true"; a null list or null fid gives false. Any exception while reading the maps, such
     * as a missing "checked" value, is swallowed and returns the flag as set so far.
     */
    protected boolean isChecked(String fid, List<Map<String, Object>> folderinfos2) {
        boolean flag = false;
        try {
            if (folderinfos2 == null || fid == null) {
                return false;
            }
            for (Map<String, Object> folderinfo : folderinfos2) {
                if (folderinfo != null) {
                    String fidinfo = (String) folderinfo.get("fid");
                    String checked = (String) folderinfo.get("checked");
                    if (fidinfo != null && fidinfo.equalsIgnoreCase(fid)) {
                        if (checked.equalsIgnoreCase("true")) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return flag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the account uuid and the initial selection string from the intent, then looks up
        // the account in Preferences.
        setContentView(R.layout.account_labels);
        setTitle(R.string.managelabel);
        context = this;
        Intent intent = getIntent();
        String uuid = intent.getStringExtra(accountUuid);
        labels = intent.getStringExtra(labelInfo);
        Preferences pref = Preferences.getPreferences(context);
        mAccount = pref.getAccount(uuid);
        accountfolderlistview = (ListView) findViewById(R.id.accountfolderlistview);
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);
        tempfolderinfos = new ArrayList<Map<String, Object>>();
        folderinfos = new ArrayList<Map<String, Object>>();
        // The adapter must exist before listFolders is called, because the handler calls
        // notifyDataSetChanged on it once the folders arrive.
        mAdapter = new SingleLabelAdapter(context, folderinfos, this);
        accountfolderlistview.setAdapter(mAdapter);
        MessagingController.getInstance(ThinkMailSDKManager.instance.getApplication()).listFolders(mAccount, false, mListener);
    }

    @Override
    public void onBackPressed() {
        // A result is set only when the adapter reports a change; otherwise the caller gets no
        // "fids" extra. Each checked row adds ";fid;", so ids 4 and 7 give ";4;;7;".
        if (mAdapter.isDataChanged()) {
            List<Map<String, Object>> datas = mAdapter.getItemDatas();
            String labelinfos = "";
            for (Map<String, Object> data : datas) {
                if (((String) data.get("checked")).equalsIgnoreCase("true")) {
                    String fid = (String) data.get("fid");
                    labelinfos = labelinfos + ";" + fid + ";";
                }
            }
            Intent intent = new Intent();
            intent.putExtra("fids", labelinfos);
            setResult(RESULT_CODE, intent);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.manager_folder, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Receives callbacks from the messaging controller; it turns folder lists into rows and reacts
     * to remote folder creation by listing again.
     */
    ActivityListener mListener = new ActivityListener() {

        @Override
        public void listFoldersFailed(Account account, String message) {
            super.listFoldersFailed(account, message);
        }

        @Override
        public void listFoldersFinished(Account account) {
            super.listFoldersFinished(account);
        }

        @Override
        public void listFolders(Account account, Folder[] folders) {
            // Callbacks for any other account are ignored, apart from the super call.
            if (account.equals(mAccount)) {
                try {
                    topFolders.clear();
                    tempfolderinfos.clear();

                    Account.FolderMode aMode = account.getFolderDisplayMode();
                    Preferences prefs = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());

                    for (Folder folder : folders) {
                        try {
                            // Refreshing the folder loads its display class. If the refresh
                            // throws, the folder is logged and still kept, since the skip test
                            // below is never reached.
                            folder.refresh(prefs);

                            Folder.FolderClass fMode = folder.getDisplayClass();
                            // Skips folders hidden by the account's display mode: FIRST_CLASS
                            // keeps only first class, FIRST_AND_SECOND_CLASS keeps first and
                            // second class, and NOT_SECOND_CLASS drops second class.
                            if ((aMode == Account.FolderMode.FIRST_CLASS && fMode != Folder.FolderClass.FIRST_CLASS)
                                    || (aMode == Account.FolderMode.FIRST_AND_SECOND_CLASS &&
                                    fMode != Folder.FolderClass.FIRST_CLASS &&
                                    fMode != Folder.FolderClass.SECOND_CLASS)
                                    || (aMode == Account.FolderMode.NOT_SECOND_CLASS &&
                                    fMode == Folder.FolderClass.SECOND_CLASS)) {
                                continue;
                            }
                        } catch (MessagingException me) {
                            LogUtil.e("ThinkMail", "Couldn't get prefs to check for displayability of folder " + folder.getName(), me);
                        }
                        FolderInfoHolder holder = new FolderInfoHolder();
                        holder.name = folder.getName();
                        holder.folder = folder;
                        holder.populate(AccountLabels.this, folder, mAccount, 0);
                        // Only folders whose getType() is 5 become rows; all other folders are
                        // discarded after populate.
                        if (folder.getType() == 5) {
                            topFolders.add(holder);
                        }
                    }
                    Collections.sort(topFolders);
                    for (FolderInfoHolder folderholder : topFolders) {
                        Folder folder = null;
                        try {
                            folder = folderholder.folder;
                            Map<String, Object> map = new HashMap<String, Object>();
                            // The parentheses regexes strip ASCII and full-width bracketed parts
                            // from the display name, so "Work (3)" becomes "Work " and keeps its
                            // trailing space.
                            String displayname = FolderInfoHolder.getDisplayName(context, mAccount, folder.getName());
                            map.put("title", displayname.replaceAll("\\(([^)]+)\\)", "").replaceAll("（([^）]+)）", ""));
                            map.put("foldername", folder.getName());
                            map.put("uuid", mAccount.getUuid());

                            // The row id comes from the local store's copy of the folder. If
                            // getFolder returns null, the next line throws, the catch below logs
                            // it, and that row is left out.
                            FolderInfoHolder localFolder = getFolder(AccountLabels.this, folder.getName(), mAccount);
                            String strfid = ";" + localFolder.folder.getId() + ";";

                            map.put("fid", localFolder.folder.getId() + "");

                            // A row is ticked if the id was in the initial selection string or is
                            // ticked in the rows currently shown, so ticks made before a re-list,
                            // such as the one after a folder is created, carry over.
                            if (labels.contains(strfid) || isChecked(localFolder.folder.getId() + "", folderinfos)) {
                                map.put("checked", "true");
                            } else {
                                map.put("checked", "false");
                            }
                            tempfolderinfos.add(map);
                        } catch (Exception me) {
                            LogUtil.e("ThinkMail", "Couldn't get prefs to check for displayability of folder " + folder.getName(), me);
                        }
                    }
                    // The rows are handed over through the handler rather than by changing
                    // folderinfos here.
                    Message msg = new Message();
                    msg.what = ACCOUNT_UPDATE_FOLDERS;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Debug.printStackTrace(e);
                }
            }
            super.listFolders(account, folders);
        }

        // Opens the named local folder read-only just long enough to build a holder, and closes it
        // in finally whether or not that succeeds. It returns null on any exception.
        private FolderInfoHolder getFolder(Context ctx,
                                           String folderName,
                                           Account accountnew) {
            LocalStore.LocalFolder destFolder = null;
            try {
                LocalStore localStore = accountnew.getLocalStore();
                destFolder = localStore.getFolder(folderName);
                destFolder.open(Folder.OpenMode.READ_ONLY);
                FolderInfoHolder destHolder = new FolderInfoHolder(ctx, destFolder, accountnew);
                return destHolder;
            } catch (Exception e) {
                return null;
            } finally {
                if (destFolder != null)
                    destFolder.close();
            }
        }

        @Override
        public void createRemoteFolderFinished(Account account) {
            // Lists the folders again with the same listener so the newly created folder becomes a
            // row. If no controller can be made, the method returns early, with no toast and no
            // super call.
            if (mAccount != null) {
                IMessagingController mc = IMessagingControllerFactory.create(
                        mAccount,
                        ThinkMailSDKManager.instance.getApplication());
                if (mc == null) {
                    return;
                }
                mc.listFolders(mAccount, true, mListener);
            }
            // The success toast is shown even when mAccount is null.
            UICommon.showShortToast(TipType.info, context.getString(R.string.remote_label_create_success), 0);

            super.createRemoteFolderFinished(account);
        }

        @Override
        public void createRemoteFolderFailed(Account account, String message) {
            // Shows the controller's failure message as an info toast.
            UICommon.showShortToast(TipType.info, message, 0);
            super.createRemoteFolderFailed(account, message);
        }
    };

    /**
     * Returns the names of local folders whose type is 5 or 3. It uses the current account from
     * Preferences, not the account this screen was opened for, and it throws if the local store
     * cannot be read.
     */
    public static ArrayList<String> getAllLabelAndFolderNameList(Context mContext) throws MessagingException {
        Account mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
        Folder[] EMPTY_FOLDER_ARRAY = new Folder[0];
        Store localStore = mAccount.getLocalStore();
        List<? extends Folder> localFolders = localStore.getPersonalNamespaces(false);
        Folder[] folderArray = localFolders.toArray(EMPTY_FOLDER_ARRAY);
        ArrayList<String> reslt = new ArrayList<String>();
        for (int i = 0; i < folderArray.length; i++) {
            Folder tmp = folderArray[i];
            // Only types 5 and 3 are collected. Each match is cast to LocalStore.LocalFolder to
            // read its name.
            if (tmp.getType() == 5 || tmp.getType() == 3) {
                reslt.add(((LocalStore.LocalFolder) tmp).getName());
            }
        }
        return reslt;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes without setting a result, unlike a back press or save.
                finish();
                overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
                break;
            case R.id.add_folder:
                List<String> folderNames = null;
                try {
                    // If the lookup throws, folderNames stays null and the 15 limit check below is
                    // skipped.
                    folderNames = getAllLabelAndFolderNameList(context);
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
                // at most 15 labels and folders
                if (folderNames != null && folderNames.size() >= 15) {
                    UICommon.showShortToast(TipType.warn, R.string.folder_limitted_15, 0);
                    break;
                }

                int[] colors;
                // The colour palette offered in the dialog depends on the account address:
                // "@139.com" addresses get Label139Colors, and all others get LabelColors.
                if (mAccount.getEmail().endsWith("@139.com")) {
                    colors = FolderList.Label139Colors;
                } else {
                    colors = FolderList.LabelColors;
                }

                ccd = new CustomLabelInputDialog(this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ccd.dismiss();
                    }

                },
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                String inputText = ccd.getInputText();
                                int colorid = ccd.getSelColor();
                                // An empty name only warns and leaves the dialog open. A non-empty
                                // name closes the dialog before validation, so an invalid name
                                // needs the menu action again.
                                if (TextUtils.isEmpty(inputText)) {
                                    UICommon.showShortToast(TipType.warn, R.string.empty_label_name, 0);
                                } else {
                                    ccd.dismiss();
                                    if (chechInputFolerName(inputText)) {
                                        IMessagingController mc = IMessagingControllerFactory.create(
                                                mAccount,
                                                ThinkMailSDKManager.instance.getApplication());
                                        if (mc != null) {
                                            // The result comes back through mListener as
                                            // createRemoteFolderFinished or
                                            // createRemoteFolderFailed.
                                            mc.createRemoteFolder(mAccount, mListener, ccd.getInputText(), colorid);
                                        }
                                    }
                                }

                            }

                        },
                        getString(R.string.please_input_label_name),
                        getString(R.string.cancel_action),
                        getString(R.string.okay_action), 10, true, colors);
                ccd.show();
                // Posted so it runs after show() has returned; it toggles the soft keyboard
                // through the application's InputMethodManager.
                handler.post(new Runnable() {
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) ThinkMailSDKManager.instance.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Returns false and shows a warning if the name contains any of the listed ASCII or full-width
     * characters; otherwise it returns true.
     */
    private boolean chechInputFolerName(String folder) {
        boolean flag = true;
        if ((folder.contains("/") || folder.contains(",")
                || folder.contains("%") || folder.contains("\"")
                || folder.contains(";") || folder.contains("|")
                || folder.contains("&") || folder.contains(".")
                || folder.contains("*") || folder.contains("\\")
                || folder.contains("(") || folder.contains("（")
                || folder.contains(")") || folder.contains("）"))) {
            // The warning message is filled with a display list of the disallowed characters.
            String str = String.format(getString(R.string.valid_folder_name_input), "\" , % ' ; | & . * \\ （） ()");
            UICommon.showShortToast(TipType.warn,
                    str, 0);
            return false;
        }
        return flag;
    }

    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            List<? extends Folder> localFolders = mAccount.getLocalStore().getPersonalNamespaces(false);
            LocalStore.LocalFolder[] EMPTY_FOLDER_ARRAY = new LocalStore.LocalFolder[0];
            LocalStore.LocalFolder[] folderArray = localFolders.toArray(EMPTY_FOLDER_ARRAY);
            for (int i = 0; i < folderArray.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                String displayname = FolderInfoHolder.getDisplayName(context, mAccount, folderArray[i].getName());
                map.put("title", displayname.replaceAll("\\(([^)]+)\\)", "").replaceAll("（([^）]+)）", ""));
                map.put("foldername", folderArray[i].getName());
                map.put("uuid", mAccount.getUuid());
                map.put("fid", folderArray[i].getId());
                if (labels.contains(";" + folderArray[i].getId() + ";")) {
                    map.put("checked", "false");
                } else {
                    map.put("checked", "true");
                }
                list.add(map);
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Builds the same ";fid;" string as onBackPressed, but always sets the result and
                // finishes, even when nothing was changed.
                List<Map<String, Object>> datas = mAdapter.getItemDatas();
                String labelinfos = "";
                for (Map<String, Object> data : datas) {
                    if (((String) data.get("checked")).equalsIgnoreCase("true")) {
                        String fid = (String) data.get("fid");
                        labelinfos = labelinfos + ";" + fid + ";";
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("fids", labelinfos);
                setResult(RESULT_CODE, intent);
                finish();
                break;
        }
    }

}
