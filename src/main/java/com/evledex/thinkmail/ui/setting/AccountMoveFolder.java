/*
 * Shows a folder list for one account, sized to half the screen, and moves the messages set
 * beforehand into whichever folder the user taps. onCreate reads the account uuid, the source
 * folder and the thread flag from the intent, then asks the messaging controller for the account's
 * folders. mListener.listFolders filters that result and posts it to handler, which sorts it and
 * passes it to the adapter. The messages to move are held in a static list that setMessages must
 * fill before the activity starts. A tap groups those messages by source folder in copyOrMove,
 * starts one move per group, returns RESULT_CODE and finishes; the menu can also create a remote
 * folder, after which the list is fetched again.
 */
package com.evledex.thinkmail.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.ActivityListener;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.slide.SlideMessageListFragment;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountMoveFolder extends ThinkMailBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Key of the intent extra that carries the uuid used to look up the account in Preferences.
     */
    private static String               accountUuid         = "uuid";

    private ListView                    accountfolderlistview;

    /**
     * Adapter of the list view; its rows are filled only once handler receives the filtered folder
     * list.
     */
    private MoverFolderAdapter          mAdapter;

    private Context                     context;

    /**
     * 弹出的文件夹薄的选择页面上适合要把邮件移动到的文件夹的集合
     */
    private List<FolderInfoHolder>      topFolders          = new LinkedList<FolderInfoHolder>();

    /**
     * 期望的文件夹 folder就是邮件预期置于的文件夹 ，需要剔除掉邮件原本所处的文件夹，也就是说不能移动回原文件夹
     */
    private String                      mExpectFolder;

    private Account                     mAccount;

    private CustomInputDialog           folderNameDialog;

    private RelativeLayout              contentLayout;

    /**
     * Taken from the isInThread extra, default false; when true, copyOrMove calls the in-thread
     * move and copy variants of the controller.
     */
    private boolean                     isInThread;

    /**
     * Static, so it is shared by every instance and outlives any one of them; setMessages must
     * fill it before this page opens, or a tap moves nothing and only closes the page.
     */
    private static List<Message>        messages            = new ArrayList<Message>();

    /**
     * 接口回调参数
     */
    public static final int             RESULT_CODE         = 1010;

    /**
     * 刷新界面的参数
     */
    private int                         ACCOUNT_UPDATE_FOLDERS = 3030;

    /**
     * Stores the caller's list itself rather than a copy; onItemClick later moves exactly these
     * messages.
     */
    public static void setMessages( List<Message> messages ) {
        AccountMoveFolder.messages = messages;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.account_folders );
        setTitle( R.string.choose_folder_title );

        context = this;

        // The extras used are uuid for the account, isInThread, and folder, the name of the source
        // folder, which is then left out of the choices.
        Intent it = getIntent();
        String uuid = it.getStringExtra( accountUuid );
        isInThread = it.getBooleanExtra( "isInThread", false );

        Preferences pref = Preferences.getPreferences( context );

        mAccount = pref.getAccount( uuid );
        mExpectFolder = it.getStringExtra( "folder" );

        contentLayout = (RelativeLayout) findViewById( R.id.contentLayout );
        // The content area is set to half the display height, e.g. 960 px on a 1920 px tall
        // screen, and a touch outside it closes the activity.
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.height = getResources().getDisplayMetrics().heightPixels / 2;
        contentLayout.setLayoutParams( layoutParams );
        setFinishOnTouchOutside( true );

        accountfolderlistview = (ListView) findViewById( R.id.accountfolderlistview );
        // The list is made clickable and focusable with a custom selector so a row can be picked;
        // taps go to onItemClick.
        accountfolderlistview.setSelector( R.drawable.subscrble_item_color_selector );
        accountfolderlistview.setClickable( true );
        accountfolderlistview.setFocusable( true );

        accountfolderlistview.setOnItemClickListener( this );

        mAdapter = new MoverFolderAdapter();
        accountfolderlistview.setAdapter( mAdapter );

        // The result arrives through mListener.listFolders, which fills a new list and then posts
        // it with ACCOUNT_UPDATE_FOLDERS.
        MessagingController.getInstance( ThinkMailSDKManager.instance.getApplication() ).listFolders( mAccount, false, mListener );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation after the default back handling has finished the activity.
        overridePendingTransition( R.anim.in_from_left_scale, R.anim.out_to_right );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // The manager_folder menu supplies the add_folder item that onOptionsItemSelected handles.
        getSupportMenuInflater().inflate( R.menu.manager_folder, menu );

        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Handled items return true, and any other item is passed to the base class, whose answer
        // is returned.
        boolean result = true;
        switch ( item.getItemId() ) {
            case android.R.id.home: {
                finish();
                overridePendingTransition( R.anim.in_from_left_scale, R.anim.out_to_right );
                break;
            }
            case R.id.add_folder: {
                // The first listener only dismisses the dialog; the second reads and checks the
                // typed name before a folder is created.
                folderNameDialog = new CustomInputDialog( AccountMoveFolder.this, new View.OnClickListener() {

                    @Override
                    public void onClick( View v ) {
                        folderNameDialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick( View v ) {
                        String input = folderNameDialog.getInputText();
                        // An empty name keeps the dialog open and shows a warning; any other name
                        // closes the dialog before its characters are checked, so a rejected name
                        // has to be typed again in a new dialog.
                        if ( TextUtils.isEmpty( input ) ) {
                            UICommon.showShortToast( TipType.warn, R.string.empty_folder_name, 0 );
                        } else {
                            folderNameDialog.dismiss();
                            if ( !chechInputFolerName( input ) ) {
                                return;
                            }

                            // The folder is created on the server, and the outcome comes back
                            // through mListener's createRemoteFolderFinished or
                            // createRemoteFolderFailed; if the factory returns null, nothing is
                            // created and no message appears.
                            IMessagingController mc = IMessagingControllerFactory.create( mAccount, ThinkMailSDKManager.instance.getApplication() );
                            if ( mc != null ) {
                                mc.createRemoteFolder( mAccount, mListener, folderNameDialog.getInputText(), 255 );
                            }

                        }
                    }
                }, getString( R.string.please_input_folder_name ), getString( R.string.cancel_action ), getString( R.string.okay_action ),
                        10, true );

                folderNameDialog.show();
                // 设置软键盘自动弹出
                handler.post( new Runnable() {

                    @Override
                    public void run() {
                        // Run through handler so that it executes after show() has been handled;
                        // toggleSoftInput switches the soft keyboard's state.
                        InputMethodManager inputManager = (InputMethodManager) ThinkMailSDKManager.instance.getApplication().getSystemService(
                                Context.INPUT_METHOD_SERVICE );
                        inputManager.toggleSoftInput( 0, InputMethodManager.HIDE_NOT_ALWAYS );
                    }
                } );
                break;
            }
            default:
                result = super.onOptionsItemSelected( item );
        }
        return result;
    }

    /**
     * Returns false and shows a warning when the name contains any of the listed characters,
     * including ASCII and full-width parentheses; for example "Work.2" is rejected for its dot,
     * while "Work 2" passes.
     */
    private boolean chechInputFolerName( String input ) {
        boolean result = true;
        if ( input.contains( "/" ) || input.contains( "," ) || input.contains( "%" ) || input.contains( "\"" ) || input.contains( ";" ) || input.contains( "|" )
                || input.contains( "&" ) || input.contains( "." ) || input.contains( "*" ) || input.contains( "\\" ) || input.contains( "(" )
                || input.contains( "（" ) || input.contains( ")" ) || input.contains( "）" ) ) {
            UICommon.showShortToast( TipType.warn, String.format( getString( R.string.valid_folder_name_input ), "\" , % ' ; | & . * \\ （）()" ),
                    0 );
            result = false;
        }
        return result;
    }

    /**
     * Holds its own list, which starts empty and is replaced as a whole by setData; each row shows
     * only the folder's displayName.
     */
    private class MoverFolderAdapter extends BaseAdapter {

        private List<FolderInfoHolder> topFolders = new ArrayList<FolderInfoHolder>();

        public MoverFolderAdapter() {

        }

        /**
         * Keeps the caller's list rather than a copy, then redraws; handler passes the same list
         * it stores in the activity, so row positions and the activity's topFolders agree.
         */
        public void setData( List<FolderInfoHolder> infos ) {
            topFolders = infos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return topFolders.size();
        }

        @Override
        public Object getItem( int position ) {
            return topFolders.get( position );
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            ViewHoder viewholder;
            // Rows are recycled: a row is inflated, and its title view cached in a ViewHoder tag,
            // only when convertView is null.
            if ( null == convertView ) {
                viewholder = new ViewHoder();
                convertView = getLayoutInflater().inflate( R.layout.single_move_folder_info, null );

                viewholder.tvTitle = (TextView) convertView.findViewById( R.id.title );

                convertView.setTag( viewholder );
            } else {
                viewholder = (ViewHoder) convertView.getTag();
            }

            FolderInfoHolder folderInfo = topFolders.get( position );

            viewholder.tvTitle.setText( folderInfo.displayName );

            return convertView;
        }

        class ViewHoder {
            TextView tvTitle;
        }
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
        // Reads the activity's list, which handler keeps identical to the adapter's, so the
        // position maps to the tapped row.
        FolderInfoHolder info = topFolders.get( position );
        String destFolderName = info.name;

        // When the folder has no name or no messages were set, nothing is moved, but the result is
        // still set and the page still closes.
        if ( destFolderName != null && messages != null && messages.size() > 0 ) {
            Account account = messages.get( 0 ).getFolder().getAccount();
            // Records the chosen folder as the last selected folder on the account of the first
            // message.
            account.setLastSelectedFolderName( destFolderName );
            copyOrMove( messages, destFolderName, SlideMessageListFragment.FolderOperation.MOVE );
        }
        // RESULT_CODE is returned whether or not a move was started.
        setResult( RESULT_CODE );
        finish();
    }

    /**
     * Checks every message first: if any one cannot be moved (or copied, for COPY), a long error
     * toast appears and nothing is sent, because controller calls happen only in the second loop.
     * Otherwise messages already in the destination are skipped and the rest are grouped by source
     * folder name; e.g. three messages from INBOX and one from Sent moved to Work give two calls,
     * one per source.
     */
    private void copyOrMove( List<Message> messages, String destination, SlideMessageListFragment.FolderOperation operation ) {
        IMessagingController mController = IMessagingControllerFactory.create( mAccount, ThinkMailSDKManager.instance.getApplication() );
        Map<String, List<Message>> folderMap = new HashMap<String, List<Message>>();
        for ( Message message : messages ) {
            if ( ( operation == SlideMessageListFragment.FolderOperation.MOVE && !mController.isMoveCapable( message ) )
                    || ( operation == SlideMessageListFragment.FolderOperation.COPY && !mController.isCopyCapable( message ) ) ) {
                UICommon.showLongToast( TipType.error, getString( R.string.move_copy_cannot_copy_unsynced_message ), 0 );
                return;
            }

            String folderName = message.getFolder().getName();
            // 如果目标文件夹和当前消息所在文件夹为同一文件夹，则不处理
            if ( !( folderName.equals( destination ) ) ) {
                List<Message> outMessages = folderMap.get( folderName );
                if ( outMessages == null ) {
                    outMessages = new ArrayList<Message>();
                    folderMap.put( folderName, outMessages );
                }

                outMessages.add( message );
            }
        }

        // Groups are never empty, since a list is created only when a message is about to be added
        // to it, so each group's account can be taken from its first message.
        Set<String> folderNames = folderMap.keySet();
        for ( String folderName : folderNames ) {
            List<Message> outMessages = folderMap.get( folderName );
            Account account= outMessages.get( 0 ).getFolder().getAccount();

            // isInThread chooses the in-thread variant; the plain move and copy receive null as
            // their last argument.
            if ( operation == SlideMessageListFragment.FolderOperation.MOVE ) {
                if ( outMessages != null && isInThread ) {
                    mController.moveMessagesInThread( account, folderName, outMessages, destination );
                } else {
                    mController.moveMessages( account, folderName, outMessages, destination, null );
                }
            } else {
                if ( outMessages != null && isInThread ) {
                    mController.copyMessagesInThread( account, folderName, outMessages, destination );
                } else {
                    mController.copyMessages( account, folderName, outMessages, destination, null );
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity; listFolders posts to it so that
     * the sort and the adapter change run on that thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage( android.os.Message msg ) {
            if ( msg.what == ACCOUNT_UPDATE_FOLDERS ) {
                // Replaces the activity's list with the posted one and sorts it in place by
                // FolderInfoHolder's natural order, so the insertion order built in listFolders is
                // not the order shown; the same list then goes to the adapter.
                topFolders = (List<FolderInfoHolder>) msg.obj;
                Collections.sort( topFolders );

                mAdapter.setData( topFolders );
            }

            super.handleMessage( msg );
        };
    };

    /**
     * Receives controller callbacks for the first folder listing, for folder creation and for the
     * relisting that follows a creation; each override also calls the ActivityListener version.
     */
    ActivityListener mListener = new ActivityListener() {

        @Override
        public void createRemoteFolderFailed( Account account, String msg ) {
            // Shows the text passed by the controller as given.
            UICommon.showShortToast( TipType.info, msg, 0 );
            super.createRemoteFolderFailed( account, msg );
        }

        @Override
        public void createRemoteFolderFinished( Account account ) {
            // After a creation the list is fetched again, with true as the second argument instead
            // of the false used in onCreate, and the result replaces the list through handler; if
            // the factory returns null, the method returns before both the success toast and the
            // base callback.
            if ( mAccount != null ) {
                IMessagingController mc = IMessagingControllerFactory.create( mAccount, ThinkMailSDKManager.instance.getApplication() );
                if ( mc == null ) {
                    return;
                }
                mc.listFolders( mAccount, true, mListener );
            }
            UICommon.showShortToast( TipType.info, context.getString( R.string.remote_folder_create_success ), 0 );

            super.createRemoteFolderFinished( account );
        }

        @Override
        public void listFoldersFailed( Account account, String message ) {
            super.listFoldersFailed( account, message );
        }

        @Override
        public void listFoldersFinished( Account account ) {
            super.listFoldersFinished( account );
        }

        // Builds a new list from scratch on every call. Folders are dropped by display class, by
        // account folder mode, and by the name rules below.
        @Override
        public void listFolders( Account account, Folder[] folders ) {
            final Account.FolderMode aMode = account.getFolderDisplayMode();
            final Preferences prefs = Preferences.getPreferences( ThinkMailSDKManager.instance.getApplication() );

            List<FolderInfoHolder> topFolders = new LinkedList<FolderInfoHolder>();

            for ( Folder folder : folders ) {
                try {
                    // Reloads the folder's settings from prefs before its display class is read.
                    folder.refresh( prefs );
                    final Folder.FolderClass fMode = folder.getDisplayClass();
                    // 排除需要隐藏的文件夹
                    if ( fMode == Folder.FolderClass.HIDE ) {
                        continue;
                    }
                    // With the account's folder mode: FIRST_CLASS keeps only first-class folders,
                    // FIRST_AND_SECOND_CLASS keeps first and second class, NOT_SECOND_CLASS drops
                    // second class, and any other mode keeps every class except HIDE.
                    if ( aMode == Account.FolderMode.FIRST_CLASS && fMode != Folder.FolderClass.FIRST_CLASS ) {
                        continue;
                    }
                    if ( aMode == Account.FolderMode.FIRST_AND_SECOND_CLASS && fMode != Folder.FolderClass.FIRST_CLASS
                            && fMode != Folder.FolderClass.SECOND_CLASS ) {
                        continue;
                    }
                    if ( aMode == Account.FolderMode.NOT_SECOND_CLASS && fMode == Folder.FolderClass.SECOND_CLASS ) {
                        continue;
                    }
                    // 去掉在本地为purge_box 文件夹
                    if ( folder.getName().equalsIgnoreCase( "purge_box" ) ) {
                        continue;
                    }
                } catch ( MessagingException me ) {
                    // If refresh or the class lookup throws, the error is logged and the folder
                    // goes on through the later rules instead of being dropped.
                    LogUtil.e( "ThinkMail", "Couldn't get prefs to check for displayability of folder " + folder.getName(), me );
                }

                // 获取文件夹未读邮件数量
                int unreadMessageCount = 0;

                boolean needAdd = false;

                try {
                    // Any failure while counting unread messages counts as 0 and does not drop the
                    // folder.
                    unreadMessageCount = folder.getUnreadMessageCount();
                } catch ( Exception e ) {
                    unreadMessageCount = 0;
                }

                // The internal outbox is listed only when the local store holds at least one
                // outbox message; if that count cannot be read, the folder is kept.
                if ( folder.getName() != null && folder.getName().equals( "THINKMAIL_INTERNAL_OUTBOX" ) ) {
                    try {
                        int outboxMsgCount = mAccount.getLocalStore().getOutBoxMessageCount();
                        // 如果发件箱中没有邮件，则不直接添加发件箱文件夹
                        if ( !needAdd && outboxMsgCount == 0 ) {
                            continue;
                        }
                    } catch ( MessagingException e ) {
                        e.printStackTrace();
                    }
                }

                final FolderInfoHolder holder;
                if ( !needAdd ) {
                    // Each remaining folder is wrapped together with its unread count for display.
                    holder = new FolderInfoHolder( AccountMoveFolder.this, folder, mAccount, unreadMessageCount );
                } else {
                    holder = null;
                }

                // Both branches leave out the source folder mExpectFolder and any name
                // canNotMoveFolder rejects; top-group folders are inserted at the front and others
                // appended, though handler sorts the list afterwards.
                if ( folder.isInTopGroup() && !folder.getName().equals( mExpectFolder ) && !canNotMoveFolder( folder.getName() ) ) {
                    if ( folder.getName().equals( Accounts.ATTACHMENT_FOLDER_NAME ) ) {
                        if ( mAccount.isHideAttachmentFolder( prefs ) == 0 ) {
                        }
                    } else if ( folder.getName().equals( "TODO_FOLDER" ) || folder.getName().equals( "待办任务" ) ) {
                        continue;
                    } else {
                        topFolders.add( 0, holder );
                    }
                } else if ( !folder.getName().equals( mExpectFolder ) && !canNotMoveFolder( folder.getName() ) ) {
                    // Outside the top group, the attachment folder is listed only when
                    // isHideAttachmentFolder returns 0.
                    if ( folder.getName().equals( Accounts.ATTACHMENT_FOLDER_NAME ) ) {
                        if ( mAccount.isHideAttachmentFolder( prefs ) == 0 ) {
                            topFolders.add( 0, holder );
                        }
                    } else if ( folder.getName().equals( "TODO_FOLDER" ) || folder.getName().equals( "待办任务" ) ) {
                        continue;
                    } else if ( holder.folder.getType() == 5 ) {
                        continue;
                    } else if ( "我的订阅".equals( holder.displayName ) ) {
                        continue;
                    } else if ( "我的帐单".equals( holder.name ) ) {
                        continue;
                    } else {
                        topFolders.add( holder );
                    }
                }

            }
            // Defers storing the list, the sort and the adapter update to the handler.
            handler.obtainMessage( ACCOUNT_UPDATE_FOLDERS, topFolders ).sendToTarget();
        }

        /**
         * 判断哪些文件夹能不能被移动到
         * 
         * @param folderName
         *            文件夹的名称
         */
        public boolean canNotMoveFolder( String folderName ) {
            boolean result = false;
            if ( mExpectFolder != null && mExpectFolder.equals( "已删除" ) ) {
                if ( folderName.equals( mAccount.getOutboxFolderName() ) || folderName.equals( mAccount.getVipFolderName() )
                        || folderName.equals( mAccount.getStarFolderName() ) || folderName.equals( mAccount.getTodoFolderName() )
                        || folderName.equals( mAccount.getDraftsFolderName() ) || folderName.equals( mAccount.getSentFolderName() )
                        || folderName.equals( mAccount.getSpamFolderName() ) || folderName.equals( mAccount.getTrashFolderName() )
                        || folderName.equals( mAccount.getErrorFolderName() ) ) {
                    result = true;
                }
            } else {
                if ( folderName.equals( mAccount.getInboxFolderName() ) || folderName.equals( mAccount.getVipFolderName() )
                        || folderName.equals( mAccount.getStarFolderName() ) || folderName.equals( mAccount.getTodoFolderName() )
                        || folderName.equals( mAccount.getOutboxFolderName() ) || folderName.equals( mAccount.getDraftsFolderName() )
                        || folderName.equals( mAccount.getSentFolderName() ) || folderName.equals( mAccount.getSpamFolderName() )
                        || folderName.equals( mAccount.getTrashFolderName() ) || folderName.equals( mAccount.getErrorFolderName() ) ) {
                    result = true;
                }
            }
            return result;
        }
    };
}
