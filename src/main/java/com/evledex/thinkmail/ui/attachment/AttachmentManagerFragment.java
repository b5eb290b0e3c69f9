/*
 * Shows one account's messages that have attachments, loaded through an AttachInfoDataLoader and
 * displayed by AttachmentManagerAdapter. The account uuid arrives in the fragment arguments;
 * onCreate builds the controller and adapter, onActivityCreated starts loader 0 with no filter,
 * and refreshAccount rebuilds both and restarts the loader with a type filter. A MessagingListener
 * passed through the adapter to each attachment view receives load callbacks and posts every UI
 * change through mHandler. Loader results fill the adapter, and a summary list of counts and
 * filter items goes to the host activity through a callback interface.
 */
package com.evledex.thinkmail.ui.attachment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ThinkMailApp;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.FetchProfile;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.search.DataItem;
import com.evledex.thinkmail.ui.MessageListManager;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.AttachInfoView;
import com.evledex.thinkmail.ui.view.FloatingActionButton;
import com.evledex.thinkmail.ui.view.SlideOpenMailView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AttachmentManagerFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<List<LocalStore.LocalMessage>>
{

	public static String TAG = "AttachmentManagerFragment";

	/**
	 * Public and replaced whenever refreshAccount runs, so any outside holder of the old instance
	 * stops seeing updates.
	 */
	public  AttachmentManagerAdapter  mAdapter;
	private ListView  mListView;
	private LoaderManager mLoaderManager;
    private Account mAccount;
    public FloatingActionButton mComposeBtn;
    private SlideOpenMailView mSlideOpenMailView;
    private IMessagingController controller;

	private AttachManagerFragmentCallBack mCallBack;
	/**
	 * Message codes handled by mHandler; the handler is passed to SlideOpenMailView.
	 */
	public static final int OPEN_VOIDEO_MAIL = 300;
    public static final int OPEN_REGULAR_MAIL = 301;
	
	/**
	 * Constructed without a Looper argument, so it binds to the looper of the thread that creates
	 * the fragment, and posted runnables run on that thread.
	 */
	private Handler mHandler = new Handler()
	{
	      @Override
          public void handleMessage(Message msg)
          {
              switch (msg.what)
              {
              case OPEN_VOIDEO_MAIL: 
                  MediaMessageCompose.actionCompose(getActivity(), mAccount, false);
                  break;
              case OPEN_REGULAR_MAIL:
                  MessageCompose.actionCompose(getActivity(), mAccount, false);
                  break;
                  // Any other code is ignored.
                  default:
              }
              super.handleMessage(msg);
          }
	};
	
	/**
	 * Implemented by the host activity to receive the navigation list built in onLoadFinished.
	 */
	public interface AttachManagerFragmentCallBack
	{
		void updateNavListData(List<DataItem> item);
	}
	
	/**
	 * Each callback defers its work with mHandler.post, so adapter and view changes run on the
	 * handler's thread rather than the calling thread.
	 */
	private MessagingListener listener = new MessagingListener() {
	    @Override
	    public void loadAttachmentStarted(Account account, com.evledex.thinkmail.lib.mail.Message message, Part part,
	            Object tag, boolean requiresDownload) {
	        super.loadAttachmentStarted(account, message, part, tag, requiresDownload);
	        mHandler.post(new Runnable() {

	            @Override
	            public void run() {
	                // Disables every attachment view for as long as a load is running.
	                mAdapter.setAttachmentsEnabled(false);
	            }
	        });
	    }
	    
	    @Override
	    public void loadAttachmentProgress(Account account, com.evledex.thinkmail.lib.mail.Message message, final Part part,
	            Object tag, final int progress) {
	        super.loadAttachmentProgress(account, message, part, tag, progress);
	        mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Forwards the progress to the rows currently on screen.
                    mAdapter.updateProgress(mListView,part,progress);
                }
            });
	    }
	    
	    @Override
	    public void loadAttachmentFinished(Account account, final com.evledex.thinkmail.lib.mail.Message message, Part part,
	            final Object tag) {
	        super.loadAttachmentFinished(account, message, part, tag);
	        
	        // The views are always enabled again. When the fragment is not visible, the file is
	        // not opened.
	        mHandler.post(new Runnable() {

	            @Override
	            public void run() {
	                mAdapter.setAttachmentsEnabled(true);
	            }
	        });
	        // The second runnable, which opens the file, is queued only while the fragment is
	        // visible.
	        if(isVisible())
	        {
	            mHandler.post(new Runnable() {
	                
	                @SuppressWarnings("deprecation")
                    @Override
	                public void run() {
	                    mAdapter.setAttachmentsEnabled(true);
	                    // The tag must be an Object[] holding a Boolean followed by the
	                    // AttachInfoView; any other shape throws here.
	                    Object[] arrayTag = (Object[]) tag;
	                    boolean download = (Boolean) arrayTag[0];
	                    AttachInfoView attachment = (AttachInfoView) arrayTag[1];
	                    // When the flag is false, the message is read again from its local folder
	                    // with envelope and body so the row reflects the stored attachment, and
	                    // then the file is shown; when it is true nothing more happens.
	                    if (!download) {
	                        com.evledex.thinkmail.lib.mail.Message localMessage = null;
	                        try
	                        {
	                            LocalStore.LocalFolder folder = (LocalStore.LocalFolder)message.getFolder();
	                            folder.open(Folder.OpenMode.READ_WRITE);
	                            localMessage = folder.getMessage(message.getUid());
	                            final FetchProfile fp = new FetchProfile();
	                            fp.add(FetchProfile.Item.ENVELOPE);
	                            fp.add(FetchProfile.Item.BODY);
	                            folder.fetch(new com.evledex.thinkmail.lib.mail.Message[] {
	                                    localMessage
	                            }, fp, null);
	                            folder.close();
	                            mAdapter.refreshAttachments((LocalStore.LocalMessage)localMessage);
	                        }
	                        catch (Exception e)
	                        {
	                            e.printStackTrace();
	                        }
	                        attachment.showFile();       
	                    }
	                }
	            });
	        }
	    }
	    
	    @Override
	    public void loadAttachmentFailed(Account account, com.evledex.thinkmail.lib.mail.Message message, Part part,
	            Object tag, String reason) {
	        super.loadAttachmentFailed(account, message, part, tag, reason);
	        final String failReason = reason;
	        mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mAdapter.setAttachmentsEnabled(true);
                    // Only the exact reason "Timed out" gets the timeout toast; null or any other
                    // reason gets the generic network error.
                    if (failReason != null  && failReason.equals("Timed out"))
                    {
                        networkTimeOut();
                    }
                    else
                    {
                        networkError();
                    }
                }
            });
	    }
	    
	};
	
	public AttachmentManagerFragment() {
	}
	
	
	/**
	 * The uuid is stored under "account", the key onCreate reads, so instances should come from
	 * here.
	 */
	public static AttachmentManagerFragment newInstance(String accountUuid)
	{
		AttachmentManagerFragment fragment = new AttachmentManagerFragment();
		Bundle args = new Bundle();
		args.putString("account", accountUuid);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host activity does not implement the callback, mCallBack stays null and
        // navigation updates are skipped.
        if (activity instanceof AttachManagerFragmentCallBack)
        {
        	mCallBack = (AttachManagerFragmentCallBack) activity;
        }
    }
	
	@Override
	public void onDetach() {
        super.onDetach();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is dereferenced directly, so the fragment needs arguments set as
		// newInstance does.
		String accountUuid = getArguments().getString("account");
        mAccount = Preferences.getPreferences(getActivity()).getAccount(accountUuid);
        controller = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
        mAdapter = new AttachmentManagerAdapter(getActivity(), mAccount, controller, listener); 
        mLoaderManager = getLoaderManager();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Null args mean onCreateLoader applies no type selection.
		mLoaderManager.initLoader(0, null, this);
	}
	
	/**
	 * Switches to another account: the controller and adapter are recreated, and the loader
	 * restarts with "type" set to the given value, where 1 to 3 mark an attachment type in
	 * onCreateLoader.
	 */
	public void refreshAccount(String accountUuid,int loader)
	{
		
		mAccount = Preferences.getPreferences(ThinkMailApp.getContextInstance()).getAccount(accountUuid);
		controller = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
		mAdapter = new AttachmentManagerAdapter(getActivity(), mAccount, controller, listener);
		// Before onCreateView runs there is no list yet; onCreateView then attaches the current
		// adapter.
		if (mListView != null)
		{
		    mListView.setAdapter(mAdapter);
		}
		Bundle args = new Bundle();
		args.putInt("type", loader);
		mLoaderManager.restartLoader(0, args, this);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_attachment_manager, container, false);

		mListView = (ListView)view.findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mSlideOpenMailView = (SlideOpenMailView)view.findViewById(R.id.SlideOpenMailView);
        
        mSlideOpenMailView.setMainHandler(mHandler);
        mComposeBtn = (FloatingActionButton) view.findViewById(R.id.ic_compose_background);
        mComposeBtn.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	            // OA accounts open the media composer; all others open the regular one.
	            if(LibCommon.isOAMailAccount(mAccount))
	            {
	                MediaMessageCompose.actionCompose(getActivity(), mAccount, false);
	            }
	            else
	            {
	                MessageCompose.actionCompose(getActivity(), mAccount, false);
	            }
	        }
	    });
        mComposeBtn.attachToListView(mListView);
		return view;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Publishes references for the current list when pausing while shown; the value is null if
		// no data has been set.
		if (mAdapter != null && !isHidden())
        {
            MessageListManager.setMsgRefsList(mAdapter.getMessageReferences());
        }
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	public void networkError()
	{
		Context context = getActivity();
		if (context != null)
		{
		    // Reports an error event to analytics before showing the toast; nothing happens once
		    // the fragment is detached.
		    MobclickAgent.reportError(context, "UM_Err_ConnectionError");
			UICommon.showLongToast(TipType.error,context.getString(R.string.status_network_error), 0);
		}
	}
	/**
     * 网络超时提示
     */
    public void networkTimeOut()
    {
        Context context = getActivity();
        if (context != null)
        {
        	UICommon.showLongToast(TipType.warn,context.getString(R.string.networktimeout), 0);
        }
    }


	@Override
	public Loader<List<LocalStore.LocalMessage>> onCreateLoader(int id, Bundle args)
	{
	    ArrayList<DataItem> selList = new ArrayList<DataItem>();
        selList.add(new DataItem(getString(R.string.attach_type_img)));
        selList.add(new DataItem(getString(R.string.attach_type_doc)));
        selList.add(new DataItem(getString(R.string.attach_type_zip)));
        // Type 1, 2 or 3 selects image, document or archive respectively; for example type 2 marks
        // index 1. Missing args, 0 or values above 3 select nothing.
        int sel = -1;
        if (args != null)
        {
            sel = args.getInt("type");
            if (sel > 0 && sel <= 3)
            {
                selList.get(sel-1).select = true;
            }
        }
        
        AttachInfoDataLoader loader = null;
        try
        {
            // If the local store cannot be opened, the exception is printed and null is returned
            // as the loader.
            loader = new AttachInfoDataLoader(getActivity(), mAccount.getLocalStore(),null,null,selList);
        }
        catch (MessagingException e)
        {
            e.printStackTrace();
        }
        return loader;
		
	}


	@Override
	public void
			onLoadFinished(Loader<List<LocalStore.LocalMessage>> loader, List<LocalStore.LocalMessage> data)
	{
	    // An empty result is stored as null, so getCount gives 0 and getMessageReferences returns
	    // null.
	    if(data.size() < 1)
	    {
	        mAdapter.setData(null);
	    }
	    else
	    {
	        mAdapter.setData(data);
	    }
        // The list begins with an "all" entry holding the loader's count, followed by the loader's
        // three type items with their selection flags.
        ArrayList<DataItem> list = new ArrayList<DataItem>();
        if (loader instanceof AttachInfoDataLoader)
        {
            int count = ((AttachInfoDataLoader)loader).getCount();
            list.add(new DataItem(getString(R.string.attach_type_all), count));
            list.addAll(((AttachInfoDataLoader)loader).getSelList());
        }
        // Sent only while resumed, visible and connected to a callback, so results that arrive in
        // the background do not reach the activity.
        if (isResumed() && isVisible() && mCallBack != null)
        {
            mCallBack.updateNavListData(list);
        }
	}


	@Override
	public void onLoaderReset(Loader<List<LocalStore.LocalMessage>> loader)
	{
		// Drops the adapter's reference to the loader's data, which the loader no longer provides.
		mAdapter.setData(null);
	}


	
}
