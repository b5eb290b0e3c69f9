/*
 * Runs folder rename, create and delete for the current account and reports each outcome to the
 * view. Each operation wraps a callback-style messaging-controller call in an Observable: the
 * listener's finished callback emits a value and completes, and its failed callback emits an error
 * carrying the server message. Work is subscribed on the IO scheduler and observed on the Android
 * main thread, so view callbacks always run on the UI thread. Rename and delete also update the
 * local store after the remote call succeeds. If the controller factory returns null, nothing is
 * emitted and the view gets no callback.
 */
package com.evledex.thinkmail.ui.activities.accountfolders;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.store.LocalHttpStore;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.ActivityListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CreateOrUpdateAccountFolderPresenter implements CreateOrUpdateAccountFolderContract.Presenter {

    /**
     * Receives the success and failure callbacks; they are only invoked from the main-thread
     * observers below.
     */
    private CreateOrUpdateAccountFolderContract.View view;
    /**
     * Used to read the current account from Preferences and to build the FolderInfoHolder in
     * getFolder.
     */
    private Context mContext;

    public CreateOrUpdateAccountFolderPresenter(Context context, CreateOrUpdateAccountFolderContract.View view) {
        this.mContext = context;
        this.view = view;
    }

    /**
     * Nothing is prepared up front; each operation looks up the account and controller itself when
     * subscribed.
     */
    @Override
    public void start() {
    }

    @Override
    public void renameFolder(final String oldFolderName, final String newFolderName) {

        // subscribeOn(io) runs this body off the UI thread, but the emitter is then driven from
        // the controller's listener callbacks, so emission happens on whatever thread the
        // controller uses before observeOn hands it to the main thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                // The account is read at subscription time, so a change of current account between
                // calls changes which account the operation targets.
                Account mAccount = Preferences
                        .getPreferences(mContext).getCurrentAccount();
                IMessagingController mc = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
                if (null != mc) {
                    mc.renameRemoteFolder(mAccount, new ActivityListener() {
                        @Override
                        public void renameRemoteFolderFinished(Account account) {
                            super.renameRemoteFolderFinished(account);
                            // The local rename runs only after the remote rename succeeds. The
                            // folder is looked up by its old name before the name is changed,
                            // because afterwards that name no longer resolves. Any exception here,
                            // including a failed cast, is printed and success is still emitted.
                            try {
                                LocalHttpStore localStore =
                                        (LocalHttpStore) account.getLocalStore();
                                LocalStore.LocalFolder folder = localStore.getFolder(oldFolderName);
                                localStore.updateFolderName(folder.getId(), newFolderName);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The emitted value is not used by the observer, which reports the
                            // captured old and new names instead.
                            e.onNext(newFolderName);
                            e.onComplete();
                        }

                        @Override
                        public void renameRemoteFolderFailed(Account account, String err) {
                            super.renameRemoteFolderFailed(account, err);
                            // The server's error text becomes the Throwable message that onError
                            // passes to renameFolderFail.
                            e.onError(new Throwable(err));
                        }
                    }, oldFolderName, newFolderName);

                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                view.renameFolderSuccess(oldFolderName,newFolderName);
            }

            @Override
            public void onError(Throwable e) {
                view.renameFolderFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });

    }


    @Override
    public void createFolder(final String folderName, final int colorId) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {

                Account mAccount = Preferences
                        .getPreferences(mContext).getCurrentAccount();
                IMessagingController mc = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
                if (null != mc) {
                    mc.createRemoteFolder(mAccount, new ActivityListener() {
                        @Override
                        public void createRemoteFolderFinished(Account account) {
                            super.createRemoteFolderFinished(account);
                            // The folder name becomes the value onNext hands to
                            // createFolderSuccess. Nothing is written to the local store on this
                            // path.
                            e.onNext(folderName);
                            e.onComplete();
                        }

                        @Override
                        public void createRemoteFolderFailed(Account account, String err) {
                            super.createRemoteFolderFailed(account, err);
                            e.onError(new Throwable(err));
                        }
                    }, folderName, colorId);

                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                view.createFolderSuccess(value);
            }

            @Override
            public void onError(Throwable e) {
                view.createFolderFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });


    }

    @Override
    public void deleteFolder(final String folderName) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                final Account mAccount = Preferences
                        .getPreferences(mContext).getCurrentAccount();
                IMessagingController mc = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
                // 3 = folder, 5 = label
                int type = 3;
                // The delete request needs the folder's kind. It is read from the local folder,
                // and if the lookup throws, returns null or finds any type other than 5, the
                // default 3 is sent.
                try {
                    // getFolder swallows its own exceptions and returns null, so this mostly
                    // guards the field access below.
                    FolderInfoHolder localfolder = getFolder(mContext, folderName, mAccount);
                    if (null != localfolder && null != localfolder.folder) {
                        if (5 == localfolder.folder.getType()) {
                            type = 5;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (null != mc) {
                    mc.deleteRemoteFolder(mAccount, new ActivityListener() {
                        @Override
                        public void deleteRemoteFolderFinished(Account account, long folderId, int type) {
                            super.deleteRemoteFolderFinished(account, folderId, type);
                            try {
                                // Local folders whose name equals folderName exactly
                                // (case-sensitive) are deleted first. The store row is then
                                // removed by the id the controller reported.
                                List<? extends Folder> lfs = mAccount.getLocalStore()
                                        .getPersonalNamespaces(false);
                                if (null == lfs) {
                                    return;
                                }
                                for (Folder localFolder : lfs) {
                                    String localFolderName = localFolder.getName();
                                    if (folderName.equals(localFolderName)) {
                                        localFolder.delete(false);
                                    }
                                }

                                LocalHttpStore localStore = (LocalHttpStore) account.getLocalStore();
                                // The long id is narrowed to int for this call.
                                localStore.deleteFolder((int) folderId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // "OK" only triggers onNext; the observer ignores the value.
                            e.onNext("OK");
                            e.onComplete();
                        }

                        @Override
                        public void deleteRemoteFolderFailed(Account account, String err) {
                            super.deleteRemoteFolderFailed(account, err);
                            e.onError(new Throwable(err));
                        }
                    }, folderName, type);

                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                // No folder name is passed back; the view must already know which folder it asked
                // to delete.
                view.deteleFolderSuccess();
            }

            @Override
            public void onError(Throwable e) {
                view.deteleFolderFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Opens the named local folder read-only, wraps it in a FolderInfoHolder while it is open, and
     * closes it in finally whether or not building succeeded. Any exception yields null, for
     * example when the folder does not exist.
     */
    private FolderInfoHolder getFolder(Context context, String folder, Account account) {
        LocalStore.LocalFolder localFolder = null;
        FolderInfoHolder folderHolder = null;
        try {
            LocalStore localStore = account.getLocalStore();
            localFolder = localStore.getFolder(folder);
            localFolder.open(Folder.OpenMode.READ_ONLY);

            folderHolder = new FolderInfoHolder(context, localFolder, account);
        } catch (Exception e) {
        } finally {
            if (localFolder != null) {
                localFolder.close();
            }
        }
        return folderHolder;
    }

}
