/*
 * Shows a paged list of shared-schedule messages and lets the user open them, select several at
 * once and delete them. requestData sends a MessageListRequest through CalendarProxy, and its
 * listener appends the page to mMessageData and posts a code to mHandler. mHandler dismisses the
 * progress dialog, refreshes the adapter and, during a refresh, asks for the next page. A long
 * press starts multiple mode, where mCheckedStates maps list positions to checked flags used by
 * the adapter, the select-all controls and deletion. A login-success notification clears the list
 * and reloads as many pages as were loaded before.
 */
package cn.evledex.calendar.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.DelMessageEntity;
import cn.evledex.calendar.net.entity.MessageListEntity;
import cn.evledex.calendar.net.model.request.DelMessageRequest;
import cn.evledex.calendar.net.model.request.MessageListRequest;
import cn.evledex.calendar.net.model.response.MessageListResponse;
import cn.evledex.calendar.net.model.response.MessageListResponse.MessageVar;
import cn.evledex.calendar.net.model.response.OperateCalendarResponse;
import cn.evledex.calendar.parsers.MessageListParser;
import cn.evledex.calendar.parsers.OperateCalendarParser;
import cn.evledex.calendar.ui.widget.CustomProgressDialog;
import cn.evledex.calendar.ui.widget.dialog.DialogButtonClickListener;
import cn.evledex.calendar.util.CalendarUtil;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.utils.DialogUtils;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.base.INotifyInterface;
import cn.evledex.library.base.MessageManager;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * 日程分享列表界面
 */
public class ScheduleShareListActivity extends BaseActivtiy implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {
	private static final String TAG = "ScheduleShareListActivity";
	/**
	 * Codes posted to mHandler by the network listeners; handleMessage branches on them.
	 */
	private static final int RESPONSE_SUCCESS = 11;
	private static final int RESPONSE_FAILED = 12;
	private static final int MSG_DEL_SUCCESS = 13;
	private static final int MSG_DEL_FAILURE = 14;
	private static final int MSG_NO_MORE = 15;

	/**
	 * Extra read from ScheduleShareDetailActivity's result in onActivityResult; true means the
	 * opened message was deleted there.
	 */
	public static final String DELETE_KEY = "delete_event";
	private ProgressDialog mProgressDialog;
	private LoginReceiver mLoginReceiver;

	private ListView mListView;
	private Context mContext;
	private ImageView mDeleteImgView;

	private final List<MessageVar> mMessageData = new ArrayList<MessageVar>();
	private ShareAdapter mShareAdapter;
	/**
	 * The next page to request; it starts at 1, advances after each page that is not part of a
	 * refresh, and takes the value of mTempIndex when a refresh ends.
	 */
	private int mPageIndex = 1;
	private LinearLayout mFootView;
	private Button mBtnLoadMore;
	/**
	 * Checked flag per list position in multiple mode. Keys are adapter positions, so they match
	 * rows only while mMessageData keeps the same order.
	 */
	private HashMap<Integer, Boolean> mCheckedStates;
	private ImageView mTriangleIcon;
	private TextView mTitleView;
	private TextView mCheckAllView;
	private View mLeftView;
	private static final int MENU_KEY_SELETEDALL = 1;
	private boolean mIsMultipleMode = false;
	private boolean mIsSelectedAll;
	/**
	 * Set by refreshData and cleared when the refresh reaches mPageIndex or a page fails; it stops
	 * a second refresh from starting while one runs.
	 */
	private boolean mIsRefreshing;
	/**
	 * Next page to fetch during a refresh; it counts up from 1 until it equals mPageIndex.
	 */
	private int mTempIndex;

	/**
	 * Row view cache stored as the row's tag, so a recycled row skips the findViewById lookups.
	 */
	class Holder {
		CheckBox sharBox;
		TextView shareTime;
		TextView shareUser;
	}

	class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessageData.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(PackageUtil.getIdentifierLayout(mContext, "cx_schedule_share_item"), null);
				holder = getHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The checkbox shows only in multiple mode; a position with no entry in mCheckedStates
			// shows as unchecked.
			if (position < mMessageData.size() && position >= 0) {
				if(mIsMultipleMode){
					holder.sharBox.setVisibility(View.VISIBLE);
					holder.sharBox
					.setChecked((mCheckedStates != null && mCheckedStates
							.containsKey(position)
							&& mCheckedStates.get(position) != null) ? mCheckedStates
									.get(position) : false);
				}else{
					holder.sharBox.setVisibility(View.GONE);
				}
				final MessageVar msg = mMessageData.get(position);
					holder.shareUser.setText(msg.message);
					holder.shareTime.setText(CalendarUtil
							.formatTimeFromServer(msg.createTime));
				// UNREAD messages get the unread colour and every other status value gets the read
				// colour; onItemClick sets a message to READED when it is opened.
				if (msg.status == UNREAD) {
					holder.shareUser
							.setTextColor(getResources()
									.getColor(
											PackageUtil
													.getIdentifierColor(
															mContext,
															"cx_schedule_share_item_unread_text")));
				} else {
					holder.shareUser
							.setTextColor(getResources()
									.getColor(
											PackageUtil
													.getIdentifierColor(
															mContext,
															"cx_schedule_share_item_readed_text")));
				}
			}
			return convertView;
		}

		private Holder getHolder(View convertView) {
			Holder holder = new Holder();
			holder.sharBox = (CheckBox) convertView
					.findViewById(PackageUtil.getIdentifierId(mContext, "cx_share_checkbox"));
			holder.shareTime = (TextView) convertView
					.findViewById(PackageUtil.getIdentifierId(mContext, "cx_share_time"));
			holder.shareUser = (TextView) convertView
					.findViewById(PackageUtil.getIdentifierId(mContext, "cx_share_user"));
			return holder;
		}

	}
	

	/**
	 * Values compared with MessageVar.status.
	 */
	public static final int UNREAD = 0;
	public static final int READED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(PackageUtil.getIdentifierLayout(mContext, "cx_schedule_share_layout"));
		init();
		UiHelper.changeSTHeitiLightFonts(this, (ViewGroup)getWindow().getDecorView() );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the login observers added in init, so later login notifications do not call
		// refreshData on this activity.
		mLoginReceiver.deleteObserver();
	}

	@SuppressLint("UseSparseArrays")
	private void init() {
		mTitleView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_textview"));
		mTitleView.setText(PackageUtil.getIdentifierString(mContext, "cx_msg_box"));
		mDeleteImgView = (ImageView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_btn_delete"));
		mDeleteImgView.setImageResource(PackageUtil.getIdentifierDrawable(mContext, "cx_delete_dark"));
		mDeleteImgView.setVisibility(View.INVISIBLE);
		mTriangleIcon = (ImageView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_triangle"));
		mTriangleIcon.setVisibility(View.INVISIBLE);
		findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_right")).setVisibility(View.INVISIBLE);
		mCheckAllView = (TextView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_right_text"));
		mCheckAllView.setVisibility(View.INVISIBLE);
		mCheckedStates = new HashMap<Integer, Boolean>();
		mListView = (ListView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_schedule_listview"));
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(findViewById(PackageUtil.getIdentifierId(mContext, "cx_empty_view")));
		mListView.setOnItemLongClickListener(this);
		mShareAdapter = new ShareAdapter();
		// The footer holds the load-more button and is added before setAdapter; the click handlers
		// compare the clicked view with mFootView to ignore it.
		mFootView = (LinearLayout) getLayoutInflater().inflate(PackageUtil.getIdentifierLayout(mContext, "cx_loadmore_footer"),null);
		mBtnLoadMore = (Button) mFootView.findViewById( PackageUtil.getIdentifierId(mContext, "cx_more_btn" ));
		mBtnLoadMore.setOnClickListener( mClickListener );
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mShareAdapter);
		mLoginReceiver = new LoginReceiver();
		mLoginReceiver.addObserver();
		mLeftView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_left"));
		mLeftView.setOnClickListener(this);
		mDeleteImgView.setOnClickListener(this);
		mTitleView.setOnClickListener(this);
		mTriangleIcon.setOnClickListener(this);
		mCheckAllView.setOnClickListener(this);
		// The first page loads as soon as the views are ready.
		requestData(mPageIndex);
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftView) {
			if (mIsMultipleMode) {
				backDefaultMode();
			} else {
				finish();
			}
		} else if (v == mDeleteImgView) {
			showDeleteMsgsDialog();
		} else if (v == mTitleView) {
			// A title tap is forwarded to the triangle icon, so both open the popup menu, and only
			// in multiple mode.
			mTriangleIcon.performClick();
		} else if (v == mTriangleIcon) {
			if (mIsMultipleMode) {
				showPopupMenu(mTitleView);
			}
		} else if (v == mCheckAllView) {
			onCheckAllViewClicked();
		}
	}

	/**
	 * 显示删除消息的对话框
	 */
	private void showDeleteMsgsDialog() {
		// Counts only the entries set to true; after a long press the map also holds false entries
		// for every other position.
		int selectedCount = 0;
		Set<Integer> keys = mCheckedStates.keySet();
		for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
			int key = iterator.next();
			if(mCheckedStates.get(key)){
				selectedCount++;
			}
		}
		
		String msg = String.format(getString(PackageUtil.getIdentifierString(mContext, "cx_delete_msgs_confirm")), selectedCount);
		Dialog dialog = DialogUtils.creataAlertDialog(
				this,
				getString(PackageUtil.getIdentifierString(mContext, "cx_delete_label")),
				msg,
				getString(PackageUtil.getIdentifierString(mContext, "cx_confirm")),
				getString(PackageUtil.getIdentifierString(mContext, "cx_cancel")),
				new DialogButtonClickListener() {

					@Override
					public void ClickRight() {
						// Only this button sends the delete request; the other two callbacks do
						// nothing.
						requestDeleteItems();
					}

					@Override
					public void ClickMid() {

					}

					@Override
					public void ClickLeft() {
					}
				});
		dialog.show();
	}

	/**
	 * Toggles between everything checked and leaving multiple mode. When all rows are already
	 * selected, it returns to default mode and sets every flag to false. Otherwise it sets every
	 * flag to true and switches the label to select-none.
	 */
	private void onCheckAllViewClicked() {
		boolean mIsChecked;
		if (mIsSelectedAll) {
			mIsChecked = false;
			backDefaultMode();
			mCheckAllView.setText(getString(PackageUtil.getIdentifierString(
					mContext, "cx_selected_all")));
		} else {
			mIsChecked = true;
			mIsSelectedAll = true;
			mShareAdapter.notifyDataSetChanged();
			mCheckAllView.setText(getString(PackageUtil.getIdentifierString(
					mContext, "cx_select_none")));
		}
		for (int i = 0; i < mMessageData.size(); i++) {
			mCheckedStates.put(i, mIsChecked);
		}
	}

	@Override
	protected void onCreatePopupMenu(Map<Integer, String> menus) {
		super.onCreatePopupMenu(menus);
	}

	@Override
	protected void onPreparePopupMenu(Map<Integer, String> menus) {
		super.onPreparePopupMenu(menus);
	}

	@Override
	protected void onMenuItemClick(int menuId) {
		EvtLog.d(TAG, "菜单id：" + menuId);
		// Same toggle as the check-all text, reached from the popup menu, except that the label
		// text is not changed.
		if (menuId == MENU_KEY_SELETEDALL) {
			boolean mIsChecked;
			if (mIsSelectedAll) {
				mIsChecked = false;
				backDefaultMode();
			} else {
				mIsChecked = true;
				mIsSelectedAll = true;
				mShareAdapter.notifyDataSetChanged();
			}
			for (int i = 0; i < mMessageData.size(); i++) {
				mCheckedStates.put(i, mIsChecked);
			}
		}
	}

	/**
	 * Joins the seqno of each checked, in-range position with commas and cuts the trailing comma.
	 * For example, checked rows holding seqnos 7 and 9 give "7,9", in the map's iteration order.
	 * Multiple mode stays on only while some flag is true, because onItemClick leaves it when the
	 * last one is cleared, so the buffer normally holds at least one seqno.
	 */
	private void requestDeleteItems() {
		StringBuffer sb = new StringBuffer();
		for (Iterator<Integer> iterator = mCheckedStates.keySet().iterator(); iterator
				.hasNext();) {
			int key = iterator.next();
			if (mCheckedStates.get(key) && key >= 0
					&& key < mMessageData.size()) {
				MessageVar msg = mMessageData.get(key);
				sb.append(msg.seqno + ",");
			}
		}
		
		String deteleSeqno = sb.substring(0, sb.length() -1);
		Parser parser = new OperateCalendarParser();
		DelMessageEntity entity = new DelMessageEntity(this, parser,
				new DelMessageReceiverListener());
		entity.setRequestObj(new DelMessageRequest(deteleSeqno));
		CalendarProxy CalendarProxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		CalendarProxy.sendRequest(entity);
	}
	
	/**
	 * Runs only after the server confirms the deletion. The checked messages are collected as
	 * objects first and then removed with removeAll, so removing one does not shift the positions
	 * still to be read.
	 */
	private void deleteItems(){
		Set<Integer> keys = mCheckedStates.keySet();
		EvtLog.d(TAG, "选中状态："+mCheckedStates);
		List<MessageVar> tempMessages = new ArrayList<MessageListResponse.MessageVar>();
		for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
			int key = iterator.next();
			if (mCheckedStates.get(key)) {
				tempMessages.add(mMessageData.get(key));
			}
		}
		mMessageData.removeAll(tempMessages);
		backDefaultMode();
	}

	/**
	 * Leaves mCheckedStates unchanged; the next long press rebuilds it from scratch.
	 */
	private void backDefaultMode() {
		mIsMultipleMode = false;
		mIsSelectedAll = false;
		mDeleteImgView.setVisibility(View.GONE);
		mTriangleIcon.setVisibility(View.INVISIBLE);
		mCheckAllView.setVisibility(View.INVISIBLE);
		mShareAdapter.notifyDataSetChanged();
	}

	private void requestData(int pageIndex) {
		EvtLog.d(TAG, "requestData: "+pageIndex);
		// Each call shows a new cancelable loading dialog and stores it in mProgressDialog for
		// mHandler to dismiss.
		mProgressDialog = CustomProgressDialog
				.createDialog(mContext)
				.show("",
						getString(PackageUtil.getIdentifierString(
								mContext,
								"cx_dialog_loading")));
		mProgressDialog.setCancelable(true);
		Parser parser = new MessageListParser();
		MessageListEntity entity = new MessageListEntity(this, parser,
				new MessageListReceiverListener());
		entity.setRequestObj(new MessageListRequest(pageIndex));
		CalendarProxy CalendarProxy = CalendarSDK.getInstance(mContext)
				.getCalendarProxy();
		CalendarProxy.sendRequest(entity);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In multiple mode, back only leaves that mode; otherwise the usual back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && mIsMultipleMode) {
			backDefaultMode();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		EvtLog.d(TAG, position + "");
		if ( mFootView != view ) {
			if (mIsMultipleMode) {
				CheckBox cb = (CheckBox) view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_share_checkbox"));
				cb.toggle();
				// The map is flipped alongside the visible checkbox; a position with no entry
				// counts as unchecked and becomes true.
				mCheckedStates.put(position, !Boolean.TRUE.equals(mCheckedStates.get(position)));
				// Unchecking the last item leaves multiple mode; otherwise select-all becomes true
				// only when no false entry remains.
				if(!mCheckedStates.containsValue(true)){
					backDefaultMode();
				}else{
					mIsSelectedAll = mCheckedStates.containsValue(false) ? false : true;
				}
			} else {
				final MessageVar msg = mMessageData.get(position);
				// The message is marked read locally before opening. The position doubles as the
				// request code, so onActivityResult knows which row to drop.
				msg.status = READED;
				Intent intent = new Intent(this,ScheduleShareDetailActivity.class);
				intent.putExtra("MessageVar", msg);
				startActivityForResult(intent, position);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Example: opening row 4 uses request code 4, and a result whose delete_event is true
		// removes row 4. The adapter is refreshed in every case so that the read colour set in
		// onItemClick shows.
		if(data != null){
			boolean deleteSuccess = data.getBooleanExtra(DELETE_KEY, false);
			if(deleteSuccess){
				if(requestCode >= 0 && requestCode < mMessageData.size()){
					mMessageData.remove(requestCode);
				}
			}
		}
		mShareAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (mFootView != view) {
			// Starts multiple mode with only the pressed row checked and every other position
			// false; returning true consumes the press. Long presses on the footer are consumed as
			// well.
			if (!mIsMultipleMode) {
				mIsMultipleMode = true;
				mCheckedStates.clear();
				for (int i = 0; i < mMessageData.size(); i++) {
					if (i == position) {
						mCheckedStates.put(i, true);
					} else {
						mCheckedStates.put(i, false);
					}
				}
				mDeleteImgView.setVisibility(View.VISIBLE);
				mCheckAllView.setVisibility(View.VISIBLE);
				mShareAdapter.notifyDataSetChanged();
				return true;
			}
			return false;
		}
		return true;
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBtnLoadMore) {
				// mPageIndex is already the page after the last one loaded, so it is requested as
				// is.
				requestData( mPageIndex);
			}
		}
	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every code, including the delete results and MSG_NO_MORE.
			mProgressDialog.dismiss();
			if (msg.what == RESPONSE_SUCCESS) {
				mShareAdapter.notifyDataSetChanged();
				// Refresh trace with mPageIndex 3 (pages 1 and 2 loaded): page 1 arrives and
				// mTempIndex becomes 2; since 2 < 3, page 2 is requested. Page 2 arrives and
				// mTempIndex becomes 3, so the refresh ends and mPageIndex stays 3.
				if(mIsRefreshing && mTempIndex < mPageIndex){ //刷新过程中
					requestData(mTempIndex);
				}else if(mIsRefreshing){
					mIsRefreshing = false;
					mPageIndex = mTempIndex;
				}
			}else if( msg.what == RESPONSE_FAILED ){
				// A failed page during a refresh ends it. mPageIndex takes mTempIndex, the next
				// page after those reloaded so far.
				if(mIsRefreshing){
					mIsRefreshing = false;
					mPageIndex = mTempIndex;
				}
				ToastUtils.showToast(ScheduleShareListActivity.this, PackageUtil.getIdentifierString(mContext, "cx_loading_failed"));
			}else if(msg.what == MSG_DEL_SUCCESS){
				deleteItems();
				ToastUtils.showToast(ScheduleShareListActivity.this, PackageUtil.getIdentifierString(mContext, "cx_del_success"));
			}else if(msg.what == MSG_DEL_FAILURE){
				ToastUtils.showToast(ScheduleShareListActivity.this, PackageUtil.getIdentifierString(mContext, "cx_del_failure"));
			}else if( msg.what == MSG_NO_MORE ){
				// Hidden once a page comes back shorter than Constants.PAGE_SIZE.
				mBtnLoadMore.setVisibility(View.INVISIBLE);
			}
		}
	};

	private class MessageListReceiverListener implements IReceiverListener {

		@Override
		public void onReceive(AEntity entity) {
			MessageListEntity messageListEntity = (MessageListEntity) entity;
			// The counters move and the messages are appended before mHandler is told, so the
			// handler sees the advanced page number. A short page also posts MSG_NO_MORE after
			// RESPONSE_SUCCESS.
			if (messageListEntity.success && messageListEntity.mType != null) {
				MessageListResponse response = (MessageListResponse) messageListEntity.mType;
				EvtLog.d(TAG, response.toString());
				List<MessageVar> msgs = response.vars;
				if (msgs != null) {
					if(mIsRefreshing){
						// During a refresh only mTempIndex advances; mPageIndex keeps the page
						// count to reload up to.
						mTempIndex++;
					}else{
						mPageIndex += 1;
					}
					mMessageData.addAll(msgs);
					mHandler.sendEmptyMessage(RESPONSE_SUCCESS);
					if(msgs.size() < Constants.PAGE_SIZE){ //无更多消息
						mHandler.sendEmptyMessage(MSG_NO_MORE);
					}
				}
			} else {
				mHandler.sendEmptyMessage(RESPONSE_FAILED);
			}
		}
	}
	
	private class DelMessageReceiverListener implements IReceiverListener {

		@Override
		public void onReceive(AEntity entity) {
			DelMessageEntity delMessageEntity = (DelMessageEntity) entity;
			if (delMessageEntity.success && delMessageEntity.mType != null) {
				EvtLog.d(TAG, ((OperateCalendarResponse) delMessageEntity.mType).toString());
				// The rows are removed locally only on success, through deleteItems on mHandler.
				mHandler.sendEmptyMessage(MSG_DEL_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(MSG_DEL_FAILURE);
			}
		}
	}
	
	private class LoginReceiver implements INotifyInterface{
		@Override
		public void update(Observable observable, Object data) {
			// Both login codes are subscribed, but only MSG_LOGIN_SUCCEED triggers a reload.
			final Message msg = (Message) data; 
			if(msg.what == Constants.MSG_LOGIN_SUCCEED){
				EvtLog.d(TAG, "登录回调....");
				refreshData();
			}
		}

		@Override
		public void addObserver() {
			MessageManager.getInstance(mContext).addOberver(Constants.MSG_LOGIN_SUCCEED, this);
			MessageManager.getInstance(mContext).addOberver(Constants.MSG_LOGIN_FAILURED, this);
		}

		@Override
		public void deleteObserver() {
			MessageManager.getInstance(mContext).deleteOberver(Integer.valueOf(Constants.MSG_LOGIN_SUCCEED), this);
			MessageManager.getInstance(mContext).deleteOberver(Integer.valueOf(Constants.MSG_LOGIN_FAILURED), this);
		}
	}
	
	/**
	 * Clears the list and starts again at page 1; the mIsRefreshing check ignores a login that
	 * arrives while a refresh is still running.
	 */
	private void refreshData() {
		if(!mIsRefreshing){
			mMessageData.clear();
			mTempIndex = 1;
			mIsRefreshing = true;
			requestData(mTempIndex);
		}
	}

}
