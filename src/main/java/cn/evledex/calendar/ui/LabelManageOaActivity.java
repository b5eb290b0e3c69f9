/*
 * Shows the signed-in account's calendars (labels) in a grouped list and offers a drop-down menu
 * for creating new ones. onCreate requests the labels from the server over CalDAV or the plain
 * protocol. A receiver then replaces the account's stored labels with the response and starts a
 * worker thread that turns them into a list of section headers and labels. That list reaches the
 * UI only through mHandler, which also reacts to delete and unsubscribe results and asks the bound
 * sync service to sync. mLabels is shared by the adapter, the receivers, the worker thread and the
 * handler.
 */
package cn.evledex.calendar.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.calendar.R;
import cn.evledex.calendar.app.CalendarProxy;
import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.dao.LabelDao;
import cn.evledex.calendar.database.model.Label;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.framework.net.IReceiverListener;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.CancelSubscribeLabelEntity;
import cn.evledex.calendar.net.entity.LabelsDavEntity;
import cn.evledex.calendar.net.entity.LabelsEntity;
import cn.evledex.calendar.net.model.request.LabelsDavRequest;
import cn.evledex.calendar.net.model.request.LabelsRequest;
import cn.evledex.calendar.net.model.response.LabelsResponse;
import cn.evledex.calendar.parsers.LabelsDavParser;
import cn.evledex.calendar.parsers.LabelsParser;
import cn.evledex.calendar.sync.ServiceManager;
import cn.evledex.calendar.sync.ServiceManagerCallBack;
import cn.evledex.calendar.sync.ServiceRequest;
import cn.evledex.calendar.sync.ServiceUtil;
import cn.evledex.calendar.ui.widget.CustomProgressDialog;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.calendar.utils.OperateLabelUtil;
import cn.evledex.calendar.utils.ToastUtils;
import cn.evledex.library.database.DaoManagerFactory;
import cn.evledex.library.parsers.Parser;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.lib.commonutil.LibCommon;

import java.util.ArrayList;
import java.util.List;

/**
* @Description: 日历管理
*/
public class LabelManageOaActivity extends BaseActivtiy implements  AdapterView.OnItemClickListener, View.OnClickListener{
	private static final String TAG = "LabelManageActivity";
	/**
	 * What codes mHandler can receive; the list is rebuilt only on LABEL_DATA_SUCCESS.
	 */
	private static final int LABEL_DATA_SUCCESS = 0;
	private static final int LABEL_DATA_FAILED = 1;
	
	/**
	 * Delete and unsubscribe results, posted by mOnOperateListener or onActivityResult.
	 */
	private static final int DEL_LABEL_SUCCESS = 10; 
	private static final int DEL_LABEL_FAILDED = 11;
	private static final int CANCEL_SUB_LABEL_FAILDED = 12;
	
	public static final String LABEL = "LABEL_ID";
	
	private ListView mLabelsView;
	private LabelAdapterOA mLabelAdapter;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the create screen from the
	 * detail screen by these values.
	 */
	public static final int CREATE_LABEL_CODE = 0;
	public static final int LABEL_DETAIL_CODE = 1;
	
	
	/**
	 * Holds Label rows and, once grouped, String section headers too, so readers must check types.
	 * The adapter is built on this same instance, which is why it is cleared and refilled and
	 * never reassigned.
	 */
	private final List<Object> mLabels = new ArrayList<Object>();
	private Context mContext;
	private View mLeftView;
	private ProgressDialog mProgressDialog;
	private String mAccount;
	private RelativeLayout title;
	private ImageView btnRight;
	private PopupWindow pop;
	private View divider;
	private View mCreatView;
	private View mCreatGroupView;
	/**
	 * Label whose removal DEL_LABEL_SUCCESS applies to; set by mOnOperateListener or by callers
	 * through setDealingLabel.
	 */
	private Label mDealingLabel;
	
	private ServiceManager mServiceManager;
	/**
	 * Stays null until the sync service connects, so syncNow does nothing before then.
	 */
	private ServiceRequest mServiceRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		
		// setContentView calls onContentChanged, so the list view and adapter exist before
		// requestLabels can deliver data.
		setContentView(PackageUtil.getIdentifierLayout(mContext, "cx_label_manage_layout_oa"));
		mAccount = CalendarSDK.getInstance(mContext).getCalAccount().getAccount();
		
		// Binding starts before the request so that the service may already be connected when a
		// delete later calls syncNow.
		registerSyncServiceManager();
		requestLabels();
		UiHelper.changeSTHeitiLightFonts(this,(ViewGroup)getWindow().getDecorView());
	}
	
	@Override
	protected void onDestroy() {      		
		// The manager is released here to match the binding made in registerSyncServiceManager.
		if(mServiceManager != null){
			mServiceManager.close();
		}
		super.onDestroy();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		
		initTitle();
		
		mLabelsView = (ListView)findViewById(PackageUtil.getIdentifierId(mContext, "cx_label_listview"));
		// The adapter shares mLabels, so a later notifyDataSetChanged is all it needs to show
		// changes.
		mLabelAdapter = new LabelAdapterOA(this, mLabels);
		mLabelsView.setAdapter(mLabelAdapter);
		mLabelsView.setOnItemClickListener(this);
		
		mLeftView = findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_left"));
		mLeftView.setOnClickListener(this);
		
		
	}

	private void initTitle() {
		title = (RelativeLayout) findViewById(PackageUtil.getIdentifierId(mContext, "cx_title"));
		divider = findViewById(PackageUtil.getIdentifierId(mContext, "cx_vertical_divider"));
		TextView titleView = (TextView)findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_textview"));
		titleView.setText(PackageUtil.getIdentifierString(mContext, "cx_manage_calendar"));
		btnRight = (ImageView) findViewById(PackageUtil.getIdentifierId(mContext, "cx_title_btn_right"));
		btnRight.setImageResource(R.drawable.bg_down);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
	}
	
	private void requestLabels(){
		// The dialog is shown before any response can come, so mHandler can call isShowing on it
		// without a null check. Being cancelable, the user can dismiss it while the request still
		// runs.
		mProgressDialog =  CustomProgressDialog.createDialog(mContext).show("", getString(PackageUtil.getIdentifierString(mContext, "cx_dialog_loading")));
		mProgressDialog.setCancelable(true);
		// CalDAV accounts are asked with a PROPFIND request and LabelsDavReceiverListener; others
		// with a normal request and LabelsReceiverListener. Both listeners store and group the
		// result the same way.
		if(LibCommon.isSupportCalDav(mContext, mAccount)){
			Parser parser = new LabelsDavParser();
			LabelsDavEntity entity = new LabelsDavEntity(mContext, parser, new LabelsDavReceiverListener());
			entity.setRequestObj(new LabelsDavRequest());
			CalendarProxy proxy = CalendarSDK.getInstance(mContext).getCalendarProxy();
			proxy.sendPropfindSyncRequest(entity);
		}else{
			Parser parser = new LabelsParser();
			LabelsEntity entity = new LabelsEntity(this, parser,new LabelsReceiverListener());
			entity.setRequestObj(new LabelsRequest());
			CalendarProxy proxy=CalendarSDK.getInstance(mContext).getCalendarProxy();
			proxy.sendRequest(entity);
		}
	}
	
	private void removeLocalLabels(String account){
		LabelDao dao =   DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
		// Deletes the records stored for mAccount, so the insert that follows replaces the
		// account's label set instead of adding duplicates.
		dao.deleteLabelRecord(mAccount);			//同一个账号的日历信息做覆盖更新操作
	}
	
	private void addLabelsOnLocal(List<LabelsResponse.LabelVar> collection,String account) throws Exception{
		List<Label> list = ServiceUtil.converToLabelCollection(mContext, collection, account);
		// An empty response inserts nothing but still empties mLabels below, so the grouped list
		// ends up empty.
		if(list != null && list.size() != 0){
			LabelDao dao =   DaoManagerFactory.getDaoManager().getDataHelper(LabelDao.class, Label.class);
			dao.batchInsert(list);
		}
		// mLabels now holds only Label objects, which is what mDealLabelRunnable sorts.
		mLabels.clear();
		mLabels.addAll(list);
	}

	/**返回按钮及右上角按钮单击处理*/
	@Override
	public void onClick(View v) {
		if(v == mLeftView){
			finish();
		}else if(v== btnRight){
			showPopMenu();
		}
	}

	private class LabelsReceiverListener implements IReceiverListener{

		@Override
		public void onReceive(AEntity entity) {
			LabelsEntity labelsEntity = (LabelsEntity)entity;
			// Success needs a transport success, a parsed response and the code S_OK; any other
			// case posts LABEL_DATA_FAILED.
			if(labelsEntity.success && labelsEntity.mType != null){
				LabelsResponse type = (LabelsResponse)labelsEntity.mType;
				if("S_OK".equals(type.code)){
					// Removal happens before the insert; if the insert throws, the error is only
					// logged and grouping still runs on whatever reached mLabels.
					removeLocalLabels(mAccount);
					try {
						addLabelsOnLocal(type.labels,mAccount);
					} catch (Exception e) {
						EvtLog.e(TAG, e);
					}
					
					//处理标签
					new Thread(mDealLabelRunnable).start();
					return;
				}else{
					mHandler.sendEmptyMessage(LABEL_DATA_FAILED);
				}
			}
			mHandler.sendEmptyMessage(LABEL_DATA_FAILED);
		}
	}
	
	/**dav协议版本监听器*/
	private class LabelsDavReceiverListener implements IReceiverListener{
		@Override
		public void onReceive(AEntity entity) {
			// Same steps as LabelsReceiverListener, for the CalDAV response.
			LabelsDavEntity labelsEntity = (LabelsDavEntity)entity;
			if(labelsEntity.success && labelsEntity.mType != null){
				LabelsResponse type = (LabelsResponse)labelsEntity.mType;
				if("S_OK".equals(type.code)){
					EvtLog.i(TAG, "request labels and parse end.");
					removeLocalLabels(mAccount);
					try {
						addLabelsOnLocal(type.labels,mAccount);
					} catch (Exception e) {
						EvtLog.e(TAG, e);
					}
					EvtLog.i(TAG, "batchInsert labels to db end.");
					//处理标签
					new Thread(mDealLabelRunnable).start();
				}else{
					mHandler.sendEmptyMessage(LABEL_DATA_FAILED);
				}
			}else{
				mHandler.sendEmptyMessage(LABEL_DATA_FAILED);
			}
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	
	/**
	 * Gets the result of a delete or unsubscribe for a label. On S_OK it first deletes that
	 * label's events through the calendar controller, keyed by user id and sequence number, then
	 * records the label so the handler can drop it from the list.
	 */
	OperateLabelUtil.OnOperateListener mOnOperateListener  = new OperateLabelUtil.OnOperateListener() {

		@Override
		public void onOperate(AEntity entity, Label label) {
			BaseEntity baseEntity = (BaseEntity)entity;
			if(baseEntity.success && "S_OK".equals(baseEntity.code)){				//删除日程同步到本地
				CalendarSDK.getInstance(mContext).getCalendarController().deleteEventByLabel(label.getUser_id(),label.getSeq_no());
				mDealingLabel = label;
				mHandler.sendEmptyMessage(DEL_LABEL_SUCCESS);
			}else{
				// The entity's class tells which operation failed, so the matching message is
				// shown.
				if(entity instanceof CancelSubscribeLabelEntity){
					mHandler.sendEmptyMessage(CANCEL_SUB_LABEL_FAILDED);
				}else{
					mHandler.sendEmptyMessage(DEL_LABEL_FAILDED);
				}
			}
		}
		
	};
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Every message closes the loading dialog first, including delete results that come
			// long after loading.
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			if(msg.what == LABEL_DATA_FAILED){
				ToastUtils.showToast(LabelManageOaActivity.this, PackageUtil.getIdentifierString(mContext, "cx_loading_failed"));
			}else if(msg.what == LABEL_DATA_SUCCESS){
				mLabels.clear();
				// The grouped list from mDealLabelRunnable replaces the plain labels; the
				// container is made visible only after a successful load.
				mLabels.addAll((List<Object>) msg.obj);
				LabelManageOaActivity.this.findViewById(PackageUtil.getIdentifierId(mContext, "cx_container")).setVisibility(View.VISIBLE);
				mLabelAdapter.notifyDataSetChanged();
			}else if(msg.what == DEL_LABEL_FAILDED){
				ToastUtils.showToast(LabelManageOaActivity.this, PackageUtil.getIdentifierString(mContext, "cx_del_lable_failed"));
			}else if(msg.what == DEL_LABEL_SUCCESS){
				// A sync is asked for before the row is removed; remove drops the first element
				// equal to mDealingLabel and changes nothing if it is absent.
				syncNow();
				mLabels.remove(mDealingLabel);
				mLabelAdapter.notifyDataSetChanged();
			}else if(msg.what == CANCEL_SUB_LABEL_FAILDED){				//退订标签
				ToastUtils.showToast(LabelManageOaActivity.this, PackageUtil.getIdentifierString(mContext, "cx_cancel_lable_failed"));
			}
		}	
	};	
	
	/**
	 * Lets other code name the label the next DEL_LABEL_SUCCESS removes, such as one handed to the
	 * detail screen.
	 */
	public void setDealingLabel(Label label){
		mDealingLabel = label;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A created label triggers a full reload, which shows the loading dialog again.
		if(requestCode == CREATE_LABEL_CODE && resultCode == RESULT_OK){
			requestLabels();									//需要重新请求获取label
		}else if(requestCode == LABEL_DETAIL_CODE && resultCode == RESULT_OK){
			// An OK result from the detail screen is treated as a deletion of mDealingLabel.
			mHandler.sendEmptyMessage(DEL_LABEL_SUCCESS);
		}
	}
	
	private void registerSyncServiceManager(){
		mServiceManager = new ServiceManager(this, new ServiceManagerCallBack() {
			@Override
			public void serviceConnected(ServiceRequest serviceRequest) {
				mServiceRequest = serviceRequest;
			}
		});
	}
	
	private void syncNow(){
		if(mServiceRequest != null){
			mServiceRequest.syncNow();
		}
	}
	
	/**
	 * Runs on a worker thread started after the labels are stored. It groups mLabels into a mixed
	 * list of String section headers and Label rows, which is why mLabels holds Object. That list
	 * replaces mLabels, and the adapter is told to redraw, only through LABEL_DATA_SUCCESS on the
	 * handler.
	 */
	private final Runnable mDealLabelRunnable = new Runnable() {
		public void run() {
			List<Label> myLabels = new ArrayList<Label>();
			List<Label> subscribedLabels = new ArrayList<Label>();
			List<Label> shareLabels = new ArrayList<Label>();
			List<Label> personLabels = new ArrayList<Label>();
			List<Label> groupLabels = new ArrayList<Label>();
			List<Label> leaderLabels = new ArrayList<Label>();
			//划分标签
			for(int i = 0 ; i < mLabels.size(); i++){
				if(!(mLabels.get(i) instanceof Label)){
					continue;
				}
				Label l = (Label) mLabels.get(i);
				// Checks run in order, so a label matching an earlier type never reaches a later
				// one. Only a cal_type of 2 with label_type 0 counts as a personal sub-calendar;
				// any type not listed falls into myLabels.
				if(l.getCal_type() == Constants.CALENDAR_TYPE_SHARE){
					shareLabels.add(l);
				}else if(l.getCal_type() == Constants.CALENDAR_TYPE_SUBSCRIBED){
					subscribedLabels.add(l);
				}else if(l.getCal_type()== 2 && l.getLabel_type() == 0){
					personLabels.add(l);
				}else if (l.getCal_type()== Constants.CALENDAR_GROUPS){
					groupLabels.add(l);
				}else if (l.getCal_type()==Constants.CALENDAR_LEADER){
					leaderLabels.add(l);  //领导日历
				}else{
					myLabels.add(l);
				}
			}
			//加入主标签
			List<Object> grouped = new ArrayList<Object>();
				 // The leader header is added only when there are leader labels, so an empty
				 // section shows no header.
				 if(leaderLabels.size()!=0){
					 grouped.add(LabelManageOaActivity.this.getString(PackageUtil.getIdentifierString(mContext, "cx_leader_label")));
				 }
				 grouped.addAll(leaderLabels); //领导日历
			// The personal header appears if either personal list has entries. Shared labels
			// follow the personal ones with no header of their own. For example, one leader, two
			// own and one shared label give: leader header, leader, personal header, own, own,
			// shared.
			if((personLabels.size() != 0 || myLabels.size() !=0)){
				grouped.add(LabelManageOaActivity.this.getString(PackageUtil.getIdentifierString(mContext, "cx_person_label")));
			}
			
			grouped.addAll(myLabels);								//个人日历
			grouped.addAll(personLabels);							//个人子日历
			grouped.addAll(shareLabels);
			
			// The message carries the new list to the UI thread; mLabels is not changed on this
			// thread.
			mHandler.obtainMessage(LABEL_DATA_SUCCESS, grouped).sendToTarget();
		}

	};
	
	
	private void showPopMenu() {
		// The menu is built once, on first use, and reused.
		if(pop == null){
			initPopMenu();
		}
		// Toggles the menu and swaps the title icon to match the open or closed state.
		if(pop.isShowing()){
			pop.dismiss();
			btnRight.setImageResource(R.drawable.bg_down);
		}else{
			pop.showAsDropDown(divider, 0, 0);
			btnRight.setImageResource(R.drawable.cx_btn_more_selector);
		}
	}

	/**
	 * 初始化右上角pop menu
	 */
	private void initPopMenu() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(PackageUtil.getIdentifierLayout(mContext, "cx_create_calendar_menu"), null);
		View crePerson=view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_creat_person"));
		View creGroup= view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_creat_group"));
		View creLeader= view.findViewById(PackageUtil.getIdentifierId(mContext, "cx_creat_leader"));
		// Each menu item opens LabelCreateOaActivity in create mode with its calendar type and
		// CREATE_LABEL_CODE, so an OK result reloads the list.
		crePerson.setOnClickListener(new View.OnClickListener() {   //个人日历创建
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LabelCreateOaActivity.class);
				intent.putExtra("LABELTYPE", Constants.CALENDAR_TYPE_PERSON);
				intent.putExtra("isEditeMode",false);
				startActivityForResult(intent, CREATE_LABEL_CODE);
			pop.dismiss();
			}
		});
		creGroup.setOnClickListener(new View.OnClickListener() {    //群组日历创建
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, LabelCreateOaActivity.class);
						intent.putExtra("LABELTYPE", Constants.CALENDAR_TYPE_GROUP);
						intent.putExtra("isEditeMode",false);
						startActivityForResult(intent, CREATE_LABEL_CODE);
					pop.dismiss();
					}
				});
		creLeader.setOnClickListener(new View.OnClickListener() {  //领导日程创建
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LabelCreateOaActivity.class);
				intent.putExtra("LABELTYPE", Constants.CALENDAR_TYPE_LEADER);
				intent.putExtra("isEditeMode",false);
				startActivityForResult(intent, CREATE_LABEL_CODE);
			pop.dismiss();
			}
		});
		
		pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
		// A background drawable is set so that outside touches can dismiss the window.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setTouchable(true);
		// The content view must take focus to get key events, which lets the MENU key close the
		// menu.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					switch(keyCode){
					case KeyEvent.KEYCODE_MENU:
						if(pop != null && pop.isShowing()){
							pop.dismiss();
						}
					}
				}
				// Returning false leaves the key event free for other handlers.
				return false;
			}
		});
	}

	
}
