/*
 * Loads accounts, folders and labels for the accounts screen, reorders them, and saves a new
 * folder order. Every public method builds an RxJava chain that does its work on the io scheduler
 * and delivers the result on the Android main thread, so View callbacks always run on the UI
 * thread. Data is read from Preferences and from the current account's local store. The reorder
 * methods return a rearranged copy of the list. The commit method writes sort positions to the
 * local store, then posts them to the server, and reports success only on the server's reply. The
 * only shared state is the view and the context.
 */
package com.evledex.thinkmail.ui.activities.accountfolders;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.request.FoldersPostionRequest;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Store;
import com.evledex.thinkmail.lib.mail.store.LocalHttpStore;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.ActivityListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFolderPresenter implements AccountFolderContract.Presenter {
    /**
     * Target of every result; each chain calls it only from its main-thread observer.
     */
    private AccountFolderContract.View view;
    private Context mContext;

    public AccountFolderPresenter(Context mContext, AccountFolderContract.View view) {
        this.view = view;
        this.mContext = mContext;
    }

    @Override
    public void start() {
        // The three loads run independently on the io scheduler, so their show callbacks can
        // arrive in any order.
        getAccounts();
        getAllFolders();
        getAllLabelList();
    }

    @Override
    public void getRemoteListFolder() {
        // Wraps the callback-style listFolders in an Observable. The listener's success emits one
        // placeholder item and completes. Its failure emits an error that carries the listener's
        // message.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                Account mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
                IMessagingController mc = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
                // When the factory returns null, nothing is emitted, so neither
                // getRemoteFolderListSuccess nor getRemoteFolderListFail is called.
                if(mc != null){
                    mc.listFolders(mAccount, true, new ActivityListener(){
                        public void listFolders(Account account, Folder[] folders) {
                            super.listFolders(account, folders);
                            // The empty string is only a signal; onNext ignores the value.
                            e.onNext("");
                            e.onComplete();
                        }

                        public void listFoldersFailed(Account account, String message) {
                            super.listFoldersFailed(account, message);
                            e.onError(new Throwable(message));
                        }
                    });
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object value) {
                        view.getRemoteFolderListSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The message here is the one passed to listFoldersFailed.
                        view.getRemoteFolderListFail(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void getAccountAllFolder() {
        // Builds one list for a combined view: all accounts, a divider marker, then the current
        // account's folders of type code 3.
        Observable.create(new ObservableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Object>> e) throws Exception {
                List<Object> mDataList = new ArrayList<>();
                Account[] accounts = Preferences.getPreferences(mContext).getAccounts();


                Account mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
                Folder[] EMPTY_FOLDER_ARRAY = new Folder[0];
                // Reads the local store only, with the same false argument that getAllFolders and
                // getAllLabelList use.
                List <? extends Folder > localFolders = mAccount.getLocalStore().getPersonalNamespaces(false);
                Folder[] folderArray = localFolders.toArray(EMPTY_FOLDER_ARRAY);
                List<LocalStore.LocalFolder> result =new ArrayList<LocalStore.LocalFolder>();
                for (int i = 0; i < folderArray.length; i++){
                    if(folderArray[i].getType() == 3){
                        result.add((LocalStore.LocalFolder)folderArray[i]);
                    }
                }

                // Example: two accounts and three type-3 folders give [account0, account1,
                // "divider", f0, f1, f2]. With no accounts the divider is left out, so the list
                // holds folders only.
                if(accounts != null && accounts.length > 0){
                    for(Account account : accounts){
                        mDataList.add(account);
                    }
                    mDataList.add("divider");
                }


                if(result != null && result.size() > 0){
                    for(LocalStore.LocalFolder localfolder : result){
                        mDataList.add(localfolder);
                    }

                }
                e.onNext(mDataList);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> objects) throws Exception {
                        view.showAccountAllFolder(objects);
                    }
                });
    }

    @Override
    public void getAccounts() {
        Observable.create(new ObservableOnSubscribe<Account[]>() {
            @Override
            public void subscribe(ObservableEmitter<Account[]> e) throws Exception {
                Account[] accounts = Preferences.getPreferences(mContext).getAccounts();
                e.onNext(accounts);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Account[]>() {
                    @Override
                    public void accept(Account[] accounts) throws Exception {
                        view.showAllAccount(accounts);
                    }
                });
    }

    @Override
    public void getAllFolders() {
        // The current account is read on the calling thread, before subscription, and captured for
        // use on the io thread.
        final Account mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
        Observable.create(new ObservableOnSubscribe<List<LocalStore.LocalFolder>>() {
            @Override
            public void subscribe(ObservableEmitter<List<LocalStore.LocalFolder>> e) throws Exception {
                Folder[] EMPTY_FOLDER_ARRAY = new Folder[0];
                Store localStore = mAccount.getLocalStore();
                List <? extends Folder > localFolders = localStore.getPersonalNamespaces(false);
                Folder[] folderArray = localFolders.toArray(EMPTY_FOLDER_ARRAY);
                List<LocalStore.LocalFolder> reslt =new ArrayList<LocalStore.LocalFolder>();
                for (int i = 0; i < folderArray.length; i++){
                    Folder tmp = folderArray[i];
                    // Logs every folder name, including those the type filter drops.
                    LogUtil.e("tempFolderName=" + folderArray[i].getName());
                    // Keeps only type code 3, the same filter getAccountAllFolder uses, and casts
                    // each kept folder to LocalFolder.
                    if(tmp.getType() == 3){
                        reslt.add((LocalStore.LocalFolder)tmp);
                    }
                }
                e.onNext(reslt);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LocalStore.LocalFolder>>() {
                    @Override
                    public void accept(List<LocalStore.LocalFolder> folderList) throws Exception {
                        view.showAllFolders(folderList);
                    }
                });
    }

    @Override
    public void getAllLabelList() {
        final Account mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
        Observable.create(new ObservableOnSubscribe<List<LocalStore.LocalFolder>>() {
            @Override
            public void subscribe(ObservableEmitter<List<LocalStore.LocalFolder>> e) throws Exception {
                Folder[] EMPTY_FOLDER_ARRAY = new Folder[0];
                Store localStore = mAccount.getLocalStore();
                List <? extends Folder > localFolders = localStore.getPersonalNamespaces(false);
                Folder[] folderArray = localFolders.toArray(EMPTY_FOLDER_ARRAY);
                List<LocalStore.LocalFolder> reslt =new ArrayList<LocalStore.LocalFolder>();
                for (int i = 0; i < folderArray.length; i++){
                    Folder tmp = folderArray[i];
                    // Same scan as getAllFolders, but it keeps type code 5 for the label list.
                    if(tmp.getType() == 5){
                        reslt.add((LocalStore.LocalFolder)tmp);
                    }
                }
                e.onNext(reslt);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LocalStore.LocalFolder>>() {
                    @Override
                    public void accept(List<LocalStore.LocalFolder> folderList) throws Exception {
                        view.showAllLabelList(folderList);
                    }
                });
    }

    @Override
    public void accountsSwitch(final int from, final int to) {
        Observable.create(new ObservableOnSubscribe<Account[]>() {
            @Override
            public void subscribe(ObservableEmitter<Account[]> e) throws Exception {
                Account[] accounts = Preferences.getPreferences(mContext).getAccounts();
                // from and to index the array as getAccounts returns it, which is the order the
                // view was given.
                Account fromAccount = accounts[from];
                // The account is moved one step per loop pass, abs(from - to) times, with offset >
                // 0 as the direction flag. Example: from = 3, to = 1 gives offset 2, so move is
                // called twice with true. from == to makes no calls.
                int offset = from - to;
                for (int i = 0; i < Math.abs(offset); i++) {
                    fromAccount.move(Preferences.getPreferences(mContext), offset > 0);
                    LogUtil.i("accountsSwitch", "move " + i + " timies.");
                }
                // Re-reads the accounts after the moves so the view gets the order that
                // Preferences now holds.
                e.onNext(Preferences.getPreferences(mContext).getAccounts());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Account[]>() {
                    @Override
                    public void accept(Account[] accounts) throws Exception {
                        view.accountSwitchSuccess(accounts);
                    }
                });
    }

    @Override
    public void foldersSwitch(final List<LocalStore.LocalFolder> mList, final int from, final int to) {
        Observable.create(new ObservableOnSubscribe<List<LocalStore.LocalFolder>>() {
            @Override
            public void subscribe(ObservableEmitter<List<LocalStore.LocalFolder>> e) throws Exception {
                if (mList != null && mList.size() > 0) {
                    LocalStore.LocalFolder fromFolder = mList.get(from);
                    LocalStore.LocalFolder folder = mList.get(to);
                    List<LocalStore.LocalFolder> mTmpList = new ArrayList<>();
                    mTmpList.addAll(mList);
                    int offset = from - to;
                    // Insert first, then remove the old entry. Moving down (from = 1, to = 3)
                    // inserts at index 4 and removes index 1, so the item lands at index 3. Moving
                    // up (from = 3, to = 1) inserts at index 1, which shifts the original to index
                    // 4, and from + 1 removes it.
                    mTmpList.add(offset < 0 ? to + 1 : to, fromFolder);
                    // When from == to, offset is 0: the copy is inserted at to, the shifted
                    // original is removed at from + 1, and the order is unchanged.
                    mTmpList.remove(offset < 0 ? from : from + 1);
                    e.onNext(mTmpList);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LocalStore.LocalFolder>>() {
                    @Override
                    public void accept(List<LocalStore.LocalFolder> mList) throws Exception {
                        // Logs the name, current sort location and id of each folder. Sort
                        // locations are still the old values until foldersDataCommit runs.
                        for (int i = 0; i < mList.size(); i++) {
                            LocalStore.LocalFolder folder = mList.get(i);
                            LogUtil.i("foldersSwitch", (folder).getName() + " "
                                    + folder.getmSort_location() + " "
                                    + folder.getId());
                        }
                        view.foldersSwitchSuccess(mList);
                    }
                });
    }

    @Override
    public void labelsSwitch(final List<LocalStore.LocalFolder> mList, final int from, final int to) {
        Observable.create(new ObservableOnSubscribe<List<LocalStore.LocalFolder>>() {
            @Override
            public void subscribe(ObservableEmitter<List<LocalStore.LocalFolder>> e) throws Exception {
                if (mList != null && mList.size() > 0) {
                    LocalStore.LocalFolder fromFolder = mList.get(from);
                    LocalStore.LocalFolder folder = mList.get(to);
                    List<LocalStore.LocalFolder> mTmpList = new ArrayList<>();
                    mTmpList.addAll(mList);
                    int offset = from - to;
                    mTmpList.add(offset < 0 ? to + 1 : to, fromFolder);
                    mTmpList.remove(offset < 0 ? from : from + 1);
                    e.onNext(mTmpList);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LocalStore.LocalFolder>>() {
                    @Override
                    public void accept(List<LocalStore.LocalFolder> mList) throws Exception {
                        for (int i = 0; i < mList.size(); i++) {
                            LocalStore.LocalFolder folder = mList.get(i);
                            LogUtil.i("labelsSwitch", (folder).getName() + " "
                                    + folder.getmSort_location() + " "
                                    + folder.getId());
                        }
                        view.labelsSwitchSuccess(mList);

                    }
                });
    }

    @Override
    public void foldersDataCommit(final List<LocalStore.LocalFolder> mList) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                Account mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
                // The cast requires the current account's local store to be a LocalHttpStore.
                LocalHttpStore store = (LocalHttpStore) mAccount.getLocalStore();

                List<LocalStore.LocalFolder> mListToSever = new ArrayList<LocalStore.LocalFolder>();
                // Positions are baseNum plus the index: the first folder gets 10000 and the third
                // gets 10002. Order is set only by list position.
                int baseNum = 10000;
                for (int i = 0; i < mList.size(); i++) {
                    LocalStore.LocalFolder folder =  mList.get(i);
                    int curPos = baseNum+i;
                    // Mutates the folder objects the caller passed in, so the caller's list
                    // carries the new positions too.
                    folder.setmSort_location(curPos);
                    mListToSever.add(folder);
                    // The local store is updated for each folder before the request is sent, so
                    // local positions change even if the server call later fails.
                    store.updateFolderLocation(folder.getId(), curPos);

                }

                // Sends the renumbered folders in one request, tagged "folders data commit" in the
                // Volley queue.
                VolleyConnectManager.addRequest(new FoldersPostionRequest(mContext, mListToSever, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mJsonObject = new JSONObject(response);
                            String code = mJsonObject.getString("code");
                            // Only a JSON reply whose "code" field is exactly "S_OK" counts as
                            // success. Any other code becomes an error with a fixed message.
                            if ("S_OK".equals(code)) {
                                e.onNext("");
                                e.onComplete();

                            } else {
                                e.onError(new Throwable("服务端未知错误"));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.CommonListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport or HTTP failure is passed on as-is, and its message reaches
                        // foldersDataCommitFail.
                        e.onError(error);
                    }

                    @Override
                    public void onProccessResponse(int size) {

                    }

                    @Override
                    public void onProccessPost(int totalSize, int size) {

                    }
                }), "folders data commit");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object value) {
                        view.foldersDataCommitSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Gets either the fixed server-code message or the Volley error's message.
                        view.foldersDataCommitFail(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


}
