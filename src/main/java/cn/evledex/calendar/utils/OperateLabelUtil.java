/*
 * Confirms and carries out the removal of one calendar label, choosing by its cal_type. Share
 * labels get a delete-share request, subscribed labels a cancel-subscription request, and all
 * others a delete of the user's own label. showDialog creates the matching request object and
 * shows a confirmation dialog. Its confirm button calls reqeustOperate, which shows a progress
 * dialog and sends an entity through CalendarProxy. LabelReceiver then closes the progress dialog
 * and passes the result and label to OnOperateListener. The request fields are filled only in
 * showDialog and deleteLabel, so those must run before the public request methods.
 */
package cn.evledex.calendar.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.CancelSubscribeLabelEntity;
import cn.evledex.calendar.net.entity.DelLabelDavEntity;
import cn.evledex.calendar.net.entity.DelLabelEntity;
import cn.evledex.calendar.net.entity.DelShareLabelEntity;
import cn.evledex.calendar.net.model.request.CancelSubscribeLabelRequest;
import cn.evledex.calendar.net.model.request.DelLabelRequest;
import cn.evledex.calendar.net.model.request.DelShareLabelRequest;
import cn.evledex.calendar.parsers.OperateCalendarParser;
import cn.evledex.calendar.ui.widget.CustomProgressDialog;
import cn.evledex.calendar.ui.widget.dialog.DialogButtonClickListener;
import cn.evledex.calendar.ui.widget.dialog.DialogCommon;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.lib.commonutil.LibCommon;

public class OperateLabelUtil {
	
	/**
	 * Set by each request method and closed by LabelReceiver when the reply arrives.
	 */
	private ProgressDialog mProgressDialog;
	private Context mContext;
	private Label mLabel;
	/**
	 * Holds the last ScrollView found in the dialog's view tree by findScrollView.
	 */
	private ScrollView mDialogScrollView;
	private OnOperateListener mOperateListener;
	//- 删除自定义的日程标签的请求对象
	private DelLabelRequest mDelLabelRequest;
	//- 删除共享日程标签的请求对象
	private DelShareLabelRequest mDelShareLabelRequest;
	// - 取消订阅日程标签的请求对象
	private CancelSubscribeLabelRequest mSubscribeLabelRequest;
	
	/**
	 * cal_type is read both in showDialog and in reqeustOperate, so the label's type should not
	 * change between the two calls.
	 */
	public OperateLabelUtil(Context context, Label label){
		mContext=context;
		mLabel=label;
	}
	
	public void setOnOperateListener(OnOperateListener l){
		mOperateListener=l;
	}

	/**
	 * A share label (CALENDAR_TYPE_SHARE) and a subscribed label each get their own request and
	 * message, with no checkbox; every other type goes to deleteLabel.
	 */
	public void showDialog(){
		int type = mLabel.getCal_type();
		// 3: 共享标签, 4: 订阅标签
		if (type == Constants.CALENDAR_TYPE_SHARE) {
			mDelShareLabelRequest = new DelShareLabelRequest(mLabel.getSeq_no());
			showDeleteDialog(PackageUtil.getIdentifierString(mContext, "cx_confirm_del_lable"), false, mLabel);
		} else if (type == Constants.CALENDAR_TYPE_SUBSCRIBED) {
			mSubscribeLabelRequest = new CancelSubscribeLabelRequest(mLabel.getSeq_no());
			showDeleteDialog(PackageUtil.getIdentifierString(mContext, "cx_confirm_cancel_sub_label"), false, mLabel);
		} else {
			deleteLabel(mLabel);
		}
	}
	
	/**
	 * 删除自定义标签
	 */
	private void deleteLabel(Label label){
		// Message choice: public and shared gives the public-share message with a notify checkbox;
		// public only gives the public message; shared only gives the share message with a
		// checkbox; neither gives the plain delete message. The checkbox appears only when the
		// label is shared.
		mDelLabelRequest = new DelLabelRequest(label.getSeq_no(), 0);
		if (label.getIs_public() == 1) {
			if (label.getIs_share() == 1) {
				showDeleteDialog(PackageUtil.getIdentifierString(mContext, "cx_confirm_del_public_share_lable"), true, label);
			} else {
				showDeleteDialog(PackageUtil.getIdentifierString(mContext, "cx_confirm_del_public_lable"), false, label);
			}
		} else {
			if (label.getIs_share() == 1) {
				showDeleteDialog(PackageUtil.getIdentifierString(mContext, "cx_confirm_del_share_lable"), true, label);
			} else {
				showDeleteDialog(PackageUtil.getIdentifierString(mContext, "cx_confirm_del_lable"), false, label);
			}
		}
	}
	
	/**
	 * 显示删除标签的确认对话框
	 */
	private void showDeleteDialog(int resString, boolean isShow, final Label label) {
		DialogCommon dialog = new DialogCommon(mContext);
		dialog.setTitle(mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_delete_label_title")));
		// resString is a resource id returned by PackageUtil.getIdentifierString.
		dialog.setMessage(mContext.getString(resString));
		dialog.setLeftButtonText(mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_cancel")));
		dialog.setRightButtonText(mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_confirm")));
		
		dialog.setOnDialogButtonClickListener(new DialogButtonClickListener() {

			@Override
			public void ClickRight() {
				// Only the right (confirm) button starts the request; the left and middle
				// callbacks do nothing here.
				reqeustOperate();
			}

			@Override
			public void ClickMid() {
			}

			@Override
			public void ClickLeft() {
			}
		});
		dialog.show();
		// Styling runs after show(), so the search works on the view tree the dialog has by then.
		setDialogStyle(dialog, isShow);
	}
	
	/**
	 * 设置dialog样式
	 */
	protected void setDialogStyle(Dialog dialog, boolean isShow) {
		findScrollView((ViewGroup) dialog.getWindow().getDecorView());
		if (mDialogScrollView != null) {
			if (mDialogScrollView.getChildCount() > 0) {
				View child = mDialogScrollView.getChildAt(0);
				// When the scroll view's first child is a TextView, the message is left-aligned.
				if (child instanceof TextView) {
					((TextView) child).setGravity(Gravity.LEFT);
				}
			}
			
			// The checkbox sets isNotify to 1 or 0 on mDelLabelRequest, the request deleteLabel
			// built.
			if (isShow) {
				View checkContainer = View.inflate(mContext, PackageUtil.getIdentifierLayout(mContext, "cx_del_label_dialog_view"), null);
				CheckBox sendCheckBox = (CheckBox) checkContainer.findViewById(PackageUtil.getIdentifierId(mContext, "cx_send_checkbox"));
				sendCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							mDelLabelRequest.isNotify = 1;
						} else {
							mDelLabelRequest.isNotify = 0;
						}
					}
				});
				
				// addView appends the checkbox layout to the scroll view's parent, after its
				// existing children.
				ViewParent parent = mDialogScrollView.getParent();
				((ViewGroup) parent).addView(checkContainer);
			}
		}
	}
	
	/**
	 * 遍历找到dialog中的scrollView
	 */
	protected void findScrollView(ViewGroup parentView){
		// The depth-first search does not stop at a match, so later ScrollViews overwrite earlier
		// ones.
		for (int i = 0; i < parentView.getChildCount(); i++) {
			View childView = parentView.getChildAt(i);
			if (childView instanceof ScrollView) {
				mDialogScrollView = (ScrollView) childView;
			}
			if (childView instanceof ViewGroup) {
				findScrollView((ViewGroup) childView);
			}
		}
	}
	
	/**
	 * Uses the same three-way split on cal_type as showDialog.
	 */
	protected void reqeustOperate(){
		int type = mLabel.getCal_type();
		if (type == Constants.CALENDAR_TYPE_SHARE) {
			requestDealSharedLabel();
		} else if (type == Constants.CALENDAR_TYPE_SUBSCRIBED) {
			requestCancelSubLabel();
		} else {
			reqeustDelMyLabel();
		}
	}
	
	// 执行删除自定义标签部分
	public void reqeustDelMyLabel(){
		mProgressDialog = CustomProgressDialog.createDialog(mContext).show("", mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_dialog_doing")));
		// The progress dialog can be cancelled by the user, which is why LabelReceiver checks
		// isShowing before dismissing it.
		mProgressDialog.setCancelable(true);
		
		// For a CalDAV account, the label's seq_no goes through the static BaseEntity.mSeq_no
		// field and sendDeleteSyncRequest, with no parser. The isNotify flag travels in
		// mDelLabelRequest, which only the other path sends.
		if (LibCommon.isSupportCalDav(mContext, CalendarSDK.getInstance(mContext).getCalAccount().getAccount())) {
			// The static field is set just before the entity is built so that it holds this
			// label's number.
			BaseEntity.mSeq_no = mLabel.getSeq_no();
			DelLabelDavEntity entity = new DelLabelDavEntity(mContext, null, new LabelReceiver());
			CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
			proxy.sendDeleteSyncRequest(entity);
		} else {
			Parser parser = new OperateCalendarParser();
			DelLabelEntity entity = new DelLabelEntity(mContext, parser, new LabelReceiver());
			entity.setRequestObj(mDelLabelRequest);
			CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
			proxy.sendRequest(entity);
		}
	}
	
	public void requestDealSharedLabel(){
		mProgressDialog = CustomProgressDialog.createDialog(mContext).show("", mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_dialog_doing")));
		mProgressDialog.setCancelable(true);
		
		Parser parser = new OperateCalendarParser();
		DelShareLabelEntity entity = new DelShareLabelEntity(mContext, parser, new LabelReceiver());
		entity.setRequestObj(mDelShareLabelRequest);
		CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		proxy.sendRequest(entity);
	}
	
	public void requestCancelSubLabel(){
		mProgressDialog = CustomProgressDialog.createDialog(mContext).show("", mContext.getString(PackageUtil.getIdentifierString(mContext, "cx_dialog_doing")));
		mProgressDialog.setCancelable(true);
		
		Parser parser = new OperateCalendarParser();
		CancelSubscribeLabelEntity entity = new CancelSubscribeLabelEntity(mContext, parser, new LabelReceiver());
		entity.setRequestObj(mSubscribeLabelRequest);
		CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
		proxy.sendRequest(entity);
	}
	
	/**
	 * Each request gets its own receiver, which reads the outer progress dialog and label.
	 */
	class LabelReceiver implements IReceiverListener {

        @Override
        public void onReceive(AEntity result) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
			
            if (mOperateListener != null) {
				// The raw AEntity reaches the listener whatever its outcome, so the listener must
				// check it for success.
				mOperateListener.onOperate(result, mLabel);
			}
        }

    }
	
	public static interface OnOperateListener{
		void onOperate(AEntity result, Label label);
	}
	
}
