/*
 * Backs a list of locally stored messages that carry attachments: each row shows date, sender and
 * subject, plus a nested LinearLayout holding one AttachInfoView per attachment part found by
 * walking the message body recursively. The adapter keeps the single part currently downloading
 * and its last progress value; updateProgress pushes that value into the rows on screen, and
 * renderAttachments applies it again whenever a row is rebound. Tapping a row builds a
 * MessageReference and opens the thread screen with references for every loaded message. setData
 * must run before refreshAttachments or resetAttachment, because both use the list directly.
 */
package com.evledex.thinkmail.ui.attachment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Multipart;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.MessageListManager;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.thread.ShowThreadMsgActivity;
import com.evledex.thinkmail.ui.util.MessageDisplayHelper;
import com.evledex.thinkmail.ui.util.ViewHolder;
import com.evledex.thinkmail.ui.view.AttachInfoView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttachmentManagerAdapter extends BaseAdapter
{

	/**
	 * Held by reference as passed to setData and not copied; null until then, and null again when
	 * the fragment reports an empty result.
	 */
	private List<LocalStore.LocalMessage>   mInfos;
	/**
	 * Applied to every AttachInfoView when it is built; the fragment turns it off while an
	 * attachment load runs and back on when the load ends or fails.
	 */
	private boolean enable = true;
	/**
	 * Matched by object identity against each rendered part, so the progress survives row
	 * recycling only while the same Part instance is reused.
	 */
	private Part mDownLoadPart;
	private int mProgress;
	private Account mAccount;
	private Context mContext;
	private IMessagingController controller;
    private MessagingListener listener;
	 
	
	public AttachmentManagerAdapter(Context context,Account account,IMessagingController controller,MessagingListener listener){
		this.mAccount = account;
		this.mContext = context;
		this.controller = controller;
		this.listener = listener;
	}
	
	/**
	 * notifyDataSetChanged makes getView rebuild every visible row's attachment views, which is
	 * where the new flag takes effect.
	 */
	public void setAttachmentsEnabled(boolean enable) {
        this.enable = enable;
        notifyDataSetChanged();
    }
	
	/**
	 * Replaces only the first entry whose uid equals the refreshed message's uid; if none matches,
	 * the list is unchanged but the views still refresh.
	 */
	public void refreshAttachments(LocalStore.LocalMessage mMessage) {
        for(int i = 0;i<mInfos.size();i++)
        {
        	LocalStore.LocalMessage item = mInfos.get(i);
        	if(item.getUid().equals(mMessage.getUid()))
        	{
        		mInfos.set(i, mMessage);
        		break;
        	}
        }
        notifyDataSetChanged();
    }
	
	/**
	 * Clears the stored list in place, so the list object handed to setData is emptied as well.
	 */
	public void resetAttachment() {
        mInfos.clear();
        notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return mInfos == null ? 0 : mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LocalStore.LocalMessage item = mInfos.get(position);
		
		if(convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.attachinfo_item_layout, parent,false);
		
		// SEEN drives the selected state of the three text views further down.
		boolean read = item.isSet(Flag.SEEN);
		
		TextView msgDateView = (TextView) ViewHolder.get(convertView, R.id.date_text);
		TextView senderTextView = (TextView)ViewHolder.get(convertView, R.id.address_text); 
		TextView subjectView = (TextView)ViewHolder.get(convertView, R.id.subject_text); 
		TextView textContent = (TextView)ViewHolder.get(convertView, R.id.preview_text);
		LinearLayout child = (LinearLayout)ViewHolder.get(convertView, R.id.attchment_child_layout);
		textContent.setVisibility(View.GONE);
		// The container carries its message so code holding only the view can find which message
		// it belongs to.
		child.setTag(item);
		
		ViewHolder.get(convertView, R.id.message_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    
			    final MessageReference ref = new MessageReference();
				ref.accountUuid = mAccount.getUuid();
				ref.folderName = item.getFolder().getName();
				ref.uid = item.getUid();
				ref.messageId = item.getId();
				// The tapped row's position is stored here, whereas getMessageReferences puts 1 in
				// every reference.
				ref.currentCur = position;
				ref.fromList = Address.pack(item.getFrom());
				try {
					// If reading recipients throws, toList and ccList stay unset and the message
					// still opens.
					ref.toList = Address.pack(item.getRecipients(Message.RecipientType.TO));
					ref.ccList = Address.pack(item.getRecipients(Message.RecipientType.CC));
				} catch (MessagingException e) {
					e.printStackTrace();
				}
				ref.subject = item.getSubject();
				ref.date = item.getInternalDate().getTime();
				// Read if any flag in the array is SEEN; a null array counts as unread.
				boolean tempRead = false;
				Flag[] flags = item.getFlags();
				if (flags != null)
				{
					for (Flag n : flags)
					{
						if (n == Flag.SEEN)
						{
							tempRead = true;
						}
					}
				}
				ref.haveRead = tempRead;
				// MessageListManager receives this single reference and a one-element list, while
				// openMessage below receives references for every loaded item.
				MessageListManager.setData(ref,0);
				ArrayList<MessageReference> msglist = new ArrayList<MessageReference>();
				msglist.add(ref);
				MessageListManager.setMsgList(msglist);
			    // Opening needs an Activity; with any other context the tap does nothing.
			    if (mContext instanceof Activity)
                {
					ShowThreadMsgActivity.openMessage((Activity)mContext, getMessageReferences(), ref,ref.folderName);
                }
			}
		});
		
		Date time = item.getInternalDate();
		String datetime = DateUtils.getRelativeTimeSpanString(mContext, time.getTime()).toString();
		// Compacts the relative date: spaces are removed, the month character becomes a dash and
		// the day character is dropped, e.g. "3月 5日" becomes "3-5".
		datetime = datetime.replace(" ", "");
		datetime = datetime.replace("月", "-");
		datetime = datetime.replace("日", "");
		msgDateView.setText(datetime);
		
		senderTextView.setText(MessageDisplayHelper.getInstance(ThinkMailSDKManager.instance.getApplication())
				 .getDisplayName(mAccount, item.getFrom()));
		// Common.getDrawable chooses which of the two colour selectors applies; the selected flag
		// set below then picks the state inside it.
		senderTextView.setTextColor(mContext.getResources().getColorStateList(Common.getDrawable(R.color.message_color_selector, R.color.message_color_selector_purple)));
		msgDateView.setTextColor(mContext.getResources().getColorStateList(Common.getDrawable(R.color.message_color_selector, R.color.message_color_selector_purple)));
		subjectView.setTextColor(mContext.getResources().getColorStateList(Common.getDrawable(R.color.message_color_selector, R.color.message_color_selector_purple)));
		// Read rows are unselected and unread rows selected, so the selector can colour them
		// differently.
		if(read)
		{
			senderTextView.setSelected(false);
			msgDateView.setSelected(false);
			subjectView.setSelected(false);
		}
		else
		{
			senderTextView.setSelected(true);
			msgDateView.setSelected(true);
			subjectView.setSelected(true);
		}
		String subStr = item.getSubject();
		// Covers both null and empty subjects.
		if (TextUtils.isEmpty(subStr))
		{
			subStr = mContext.getString(R.string.general_no_subject);
		}
		subjectView.setText(subStr);
		String priviewStr = item.getPreview();
		textContent.setText(priviewStr);
		textContent.setLines(1);
		// Runs on every bind because a recycled convertView still holds the previous message's
		// attachment views.
		addAttachView(child,item);
		return convertView;
	}
	
	/**
	 * Returns one reference per loaded message, in list order, or null when setData has not
	 * supplied a list.
	 */
	public ArrayList<MessageReference> getMessageReferences()
	{
		if(mInfos == null)
		{
			return null;
		}
		ArrayList<MessageReference> msglist = new ArrayList<MessageReference>();
		 for (LocalStore.LocalMessage item : mInfos)
	        {
	        	final MessageReference ref = new MessageReference();
				ref.accountUuid = mAccount.getUuid();
				ref.folderName = item.getFolder().getName();
				ref.uid = item.getUid();
				ref.messageId = item.getId();
				ref.currentCur = 1;
				ref.fromList = Address.pack(item.getFrom());
				try {
					ref.toList = Address.pack(item.getRecipients(Message.RecipientType.TO));
					ref.ccList = Address.pack(item.getRecipients(Message.RecipientType.CC));
				} catch (MessagingException e) {
					e.printStackTrace();
				}
				ref.subject = item.getSubject();
				ref.date = item.getInternalDate().getTime();
				boolean tempRead = false;
				Flag[] flags = item.getFlags();
				if (flags != null)
				{
					for (Flag mitem : flags)
					{
						if (mitem == Flag.SEEN)
						{
							tempRead = true;
						}
					}
				}
				ref.haveRead = tempRead;
	        	msglist.add(ref);
	        }
		 return msglist;
	}
	
	/**
	 * Passing null makes getCount return 0.
	 */
	public void setData(List<LocalStore.LocalMessage> data)
	{
		mInfos = data;
		notifyDataSetChanged();
	}
	

	/**
	 * Only rows currently attached to the ListView are touched; rows scrolled off pick up the
	 * stored part and progress the next time renderAttachments runs for them.
	 */
	public void updateProgress(ListView listView ,Part part, int progress) {
	    mDownLoadPart = part;
	    mProgress = progress;
		for(int nIndex = 0 ;nIndex < listView.getChildCount();nIndex++)
		{
			// A row without the attachment container yields null and is skipped.
			LinearLayout layout = ((LinearLayout)listView.getChildAt(nIndex).findViewById(R.id.attchment_child_layout));
			if(layout != null)
			{
				for(int nInnerIndex = 0;nInnerIndex < layout.getChildCount();nInnerIndex++)
				{
					View childView = layout.getChildAt(nInnerIndex);
					if(childView != null && childView instanceof AttachInfoView)
					{
						AttachInfoView attachInfoView = (AttachInfoView)childView;
						Part item = (Part) attachInfoView.getTag();
						// Identity comparison; the inner loop stops at the first matching view in
						// each row, but every visible row is still scanned.
						if(item != null && item == part)
						{
							attachInfoView.setProgress(mProgress);
							break;
						}
					}
				}
			}
		}
    }
	
	
    /**
     * A null item hides the container; otherwise old children are removed before rendering, and an
     * exception partway through leaves only the views added before it.
     */
    private void addAttachView(LinearLayout linearLayout,LocalStore.LocalMessage item) {
        if(item != null)
        {
        	linearLayout.setVisibility(View.VISIBLE);
        	linearLayout.removeAllViews();
        	 
        	 try
        	 {
	 			renderAttachments(item,item, mAccount, controller, listener,linearLayout);
	         } catch (MessagingException me) {
	             me.printStackTrace();
	         }
        }
        else
        {
        	linearLayout.setVisibility(View.GONE);
        }
        
    }
    
	 /**
	  * Depth-first walk: a multipart body recurses into each body part in order, a
	  * LocalAttachmentBodyPart leaf gets one view, and any other leaf adds nothing. For example, a
	  * body with a text part and two attachment parts yields two views. The top-level message is
	  * passed down unchanged so each view binds to it.
	  */
	 public void renderAttachments(Part part, Message message,  Account account,IMessagingController controller,MessagingListener listener,LinearLayout linearLayout) throws MessagingException {
		 

	        if (part.getBody() instanceof Multipart) {
	            Multipart multipart = (Multipart)part.getBody();
	            
	            for (int i = 0; i < multipart.getCount(); i++) {
	                renderAttachments(multipart.getBodyPart(i), message, account, controller, listener,linearLayout);
	            } 

	        } else if (part instanceof LocalStore.LocalAttachmentBodyPart) {
				AttachInfoView attachInfoView = (AttachInfoView) LayoutInflater.from(mContext).inflate(R.layout.attachinfo_view, null);
	            attachInfoView.setEnabled(enable);
	            attachInfoView.bindAttachInfo(part, message, listener, controller, mAccount);
	            // The tag lets updateProgress locate this view by its Part.
	            attachInfoView.setTag(part);
	            
	            // Every view here is newly inflated, so only the part being downloaded starts from
	            // the stored progress and all others start at 0.
	            if(mDownLoadPart != null && mDownLoadPart == part)
	            {
	            	attachInfoView.setProgress(mProgress);
	            }
	            else
	            {
	            	attachInfoView.setProgress(0);
	            }
	            
	            linearLayout.addView(attachInfoView);

	        }
	    }
}
