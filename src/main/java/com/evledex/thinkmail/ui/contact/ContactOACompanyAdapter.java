/*
 * Shows one department of an organisation's contact directory as a list with pinned section
 * headers: a header and the child departments, then a header and the members. loadData picks the
 * department. It either renders a reply already stored in allDatasMap or asks
 * OAContactDeptAndUserControl for one. Replies come back through the load listener into
 * dataHandler, which files them and calls finishRequest to render them or to chase a department
 * the user moved to meanwhile. refreshData flattens a reply into dataSouces, the single list that
 * getCount, getItem and getView read, and switchGroupOpenState folds a section by moving its rows
 * to hideDataList.
 */
package com.evledex.thinkmail.ui.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.OAContactDeptAndUserControl;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.OAContactDept;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.OAContactDeptAndUserBean;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.OAContactUser;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.CommonUtils;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleTextImageView;
import com.evledex.thinkmail.ui.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows come in three kinds, told apart by runtime class: a String is a section header (view type
 * 1, pinned), an OAContactDept opens a sub-department and an OAContactUser is a member.
 */
public class ContactOACompanyAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter
{
	/**
	 * The department on screen; loadData replaces it, and finishRequest compares each finished
	 * request against its id.
	 */
	private OAContactDept currentdept = new OAContactDept();

	private static final int REQUEST_SUCCESSED = 0;
	private static final int REQUEST_FAILED = -1;
	/**
	 * Maps section key to header text in insertion order, so the department section "0" is rebuilt
	 * before the member section "1"; a key is present only when its section had rows at the last
	 * refresh.
	 */
	final LinkedHashMap<String, String> groupMap = new LinkedHashMap<String, String>();

	/**
	 * Flat list of the visible rows, headers included; the positions passed to getItem and getView
	 * index into it.
	 */
	ArrayList<Object> dataSouces = new ArrayList<Object>();

	/**
	 * Rows of folded sections, held here so that opening the section can put them back.
	 */
	ArrayList<Object> hideDataList = new ArrayList<Object>();

	/**
	 * Keys of folded sections; refreshData empties it, so every section of a newly shown
	 * department starts open.
	 */
	final HashSet<String> hideGroupSet = new HashSet<String>();

	final HashSet<String> selectedGroupIdSet = new HashSet<String>();

	private Context mContext;
	private Account mAccount;
	private boolean mIsForSelectUser;
	private OAContactDeptAndUserControl oADataControl;
	private LocalContactAdapter.SeleteStatusChangeListener listener;
	private ILoadFinishListener loadFinishListener;
	/**
	 * Replies keyed by department id; nothing here removes entries, so going back to a department
	 * shows it without a new request.
	 */
	private Map<String, OAContactDeptAndUserBean> allDatasMap = new HashMap<String, OAContactDeptAndUserBean>();
	/**
	 * Id of the department whose request is in flight, or null when none is; while it is set,
	 * loadData sends nothing.
	 */
	private String requestingDeptId;
	private int currentCorpId;

	/**
	 * Built with the no-argument constructor, so it delivers on the looper of the thread that
	 * created the adapter, and the listener's callbacks change the list data only on that thread.
	 */
	Handler dataHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message what) 
		{
			switch (what.what) 
			{
				case REQUEST_SUCCESSED:
				{
					// The id is read and cleared before finishRequest runs, so that finishRequest
					// is free to send the next request.
					String deptId = requestingDeptId;
					requestingDeptId = null;
					if (what.obj != null && deptId != null) 
					{
						OAContactDeptAndUserBean data = (OAContactDeptAndUserBean) what.obj;
						
						// The reply carries no department id, so only one request is outstanding
						// at a time and the reply is filed under the department it was made for.
						allDatasMap.put(deptId, data);
					}
					finishRequest(deptId);
					break;
				}
				case REQUEST_FAILED:
				{
					// A failure with no request outstanding (the control can report one twice)
					// is ignored.
					if (requestingDeptId == null)
					{
						break;
					}
					String deptId = requestingDeptId;
					requestingDeptId = null;
					finishRequest(deptId);
					break;
				}
			}
		}
	};

	/**
	 * Same singleton the check box handlers edit; getView reads it to set each member's checked
	 * state.
	 */
	private MailContactCache cache = MailContactCache.getInstance();

	/**
	 * Runs once a request ends. If it was for the department still on screen, the stored reply is
	 * rendered; after a failure nothing was stored, so nothing is drawn. If the user moved on and
	 * the new department has no reply yet, its request goes out now. Example: loadData(A) sends A;
	 * loadData(B) arrives before the reply and only records B; A's reply is filed under A, A
	 * differs from B, so B is requested here.
	 */
	private void finishRequest(String deptId)
	{
		if (TextUtils.equals(currentdept.getId(), deptId))
		{
			if (getDeptAndUserFromCache(deptId) != null)
			{
				refreshData(deptId);
			}
		}
		else if (getDeptAndUserFromCache(currentdept.getId()) == null)
		{
			requestingDeptId = currentdept.getId();
			oADataControl.requestListSmapDeptAndUser(currentCorpId, requestingDeptId);
		}
	}

	/**
	 * The control is created at once, so loadData can be called as soon as the adapter exists.
	 */
	public ContactOACompanyAdapter(Context context,Account account,boolean isForSelectUser)
	{
		mContext = context;
		mAccount = account;
		mIsForSelectUser = isForSelectUser;
		initDataControl(context,account);
	}

	/**
	 * 从缓存中取出部门对应的人员信息
	 */
	private OAContactDeptAndUserBean getDeptAndUserFromCache(String deptId)
	{
		return allDatasMap.get(deptId);
	}

	/**
	 * Detaches the control's listener so later replies no longer reach dataHandler.
	 */
	public void destroyDataControl()
	{
		oADataControl.clearManagerListener();
	}
	public OAContactDeptAndUserControl getoADataControl()
	{
		return oADataControl;

	}

	private void initDataControl(Context context, Account account)
	{
		oADataControl = new OAContactDeptAndUserControl(context, account,new OAContactDeptAndUserControl.OAContactLoadListener()
		{
			@Override
			public void requestSucceed(Object object)
			{
				Message message = new Message();
				message.what = REQUEST_SUCCESSED;
				message.obj = object;
				dataHandler.sendMessage(message);
			}

			@Override
			public void requestFailed()
			{
				Message message = new Message();
				message.what = REQUEST_FAILED;
				dataHandler.sendMessage(message);
			}

		});
	}

	public void setSeleteStatusChangeListener(LocalContactAdapter.SeleteStatusChangeListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * The corp id is kept so finishRequest can request this department later. A stored department
	 * renders at once; otherwise a request goes out only when none is in flight.
	 */
	public void loadData(int corpId,OAContactDept dept)
	{
		currentdept = dept;
		currentCorpId = corpId;
		if(getDeptAndUserFromCache(dept.getId()) == null)
		{
			if (requestingDeptId == null)
			{
				requestingDeptId = dept.getId();
				oADataControl.requestListSmapDeptAndUser(corpId, dept.getId());
			}
		}
		else
		{
			refreshData(dept.getId());
		}
	}
	
	/**
	 * Called only after allDatasMap holds deptId, because data is dereferenced unchecked. It works
	 * on new lists, so the moves below leave the bean's own lists untouched. It also resets the
	 * fold state and calls the load-finish listener before the list is redrawn.
	 */
	private void refreshData(String deptId)
	{
		System.gc();

		groupMap.clear();
		dataSouces.clear();
		hideDataList.clear();
		hideGroupSet.clear();

		OAContactDeptAndUserBean data = allDatasMap.get(deptId);
		List<OAContactDept> depts = new ArrayList<OAContactDept>();
		List<OAContactUser> users = new ArrayList<OAContactUser>();

		depts.addAll(data.getDeptList());
		users.addAll(data.getUserList());
		
		Log.e("ContactOACompanyAdapter", "[depts size]" + depts.size());
		Log.e("ContactOACompanyAdapter", "[user size]" + users.size());

		if (depts != null && depts.size() > 0)
		{
			groupMap.put("0", "组织");
			
			// The department whose name equals the marker string is taken out and added back at
			// the end, so it follows the other departments.
			OAContactDept dept = null;
			for(int i=0; i<depts.size(); i++)
			{
				if(depts.get(i).getName().equals("未分组"))
				{
					dept = depts.get(i);
					depts.remove(i);
				}
			}
			if(dept != null)
			{
				depts.add(dept);
			}
			
			dataSouces.add(groupMap.get("0"));
			dataSouces.addAll(depts);
		}
		
		// In select mode, a department with a mail group id gets a synthetic member from
		// formatSpecialUserFromDept, placed first in the member section.
		if(mIsForSelectUser && !TextUtils.isEmpty(currentdept.getMail_group_id()))
		{
			users.add(0,formatSpecialUserFromDept(currentdept));
		}
		if (users != null && users.size() > 0)
		{
			groupMap.put("1", "成员");
			dataSouces.add(groupMap.get("1"));
			dataSouces.addAll(users);
		}
		if(loadFinishListener != null){
		loadFinishListener.onLoadFinish();
		}
		notifyDataSetChanged();
	}
	/**
	 * 把部门信息格式化为群邮箱人员
	 */
	private OAContactUser formatSpecialUserFromDept(OAContactDept dept)
	{
		OAContactUser user = new OAContactUser();
		user.setUid("-1");
		user.setName(dept.getName());
		user.setEmail(dept.getMail_group_id());
		return user;
	}
	/**
	 * Rebuilds dataSouces after a section is folded or opened. extraListData gathers every row,
	 * visible or hidden, by type. Each header in groupMap is then re-added whatever its state, so
	 * a folded section can still be tapped open, and its rows go either to dataSouces or to
	 * hideDataList. Example: with both sections present and "1" folded, dataSouces becomes header
	 * 0, the departments, header 1, and the members move to hideDataList.
	 */
	private void buildViewListData()
	{
		synchronized (dataSouces) 
		{
			HashMap<String, List<Object>> dataMap = extraListData();
			Iterator<Map.Entry<String, String>> iter = groupMap.entrySet().iterator();

			while (iter.hasNext()) 
			{
				Map.Entry<String, String> entry = iter.next();
				String typeId = entry.getKey();
				String typevalue = entry.getValue();
				dataSouces.add(typevalue);

				if (!hideGroupSet.contains(typeId)) 
				{
					List<Object> users = dataMap.get(typeId);
					if (users != null)
					{
						dataSouces.addAll(users);
					}
				} 
				else 
				{
					List<Object> users = dataMap.get(typeId);
					if (users != null)
					{
						hideDataList.addAll(users);
					}
				}
			}

			dataMap.clear();
		}

		notifyDataSetChanged();
	}
	/**
	 * Empties both row lists and returns their rows split by class, departments under "0" and
	 * members under "1". Header Strings match neither class and are dropped, since
	 * buildViewListData re-adds them from groupMap. Order within each class is kept, so the
	 * synthetic group row stays first among members.
	 */
	private HashMap<String, List<Object>> extraListData()
	{
		Log.e("tag", "userList"+ dataSouces.size());
		List<Object> list = new ArrayList<Object>();
		list.addAll(dataSouces);
		list.addAll(hideDataList);
		dataSouces.clear();
		hideDataList.clear();

		HashMap<String, List<Object>> dataMap = new HashMap<String, List<Object>>();

		List<Object> depts = new ArrayList<Object>();
		List<Object> userInfos = new ArrayList<Object>();

		for (int i = 0; i < list.size(); i++) 
		{
			Object object = list.get(i);
			if (object instanceof OAContactDept) 
			{
				depts.add(object);
			}
			else if(object instanceof OAContactUser)
			{
				userInfos.add(object);
			}
		}

		dataMap.put("0", depts);
		dataMap.put("1", userInfos);

		return dataMap;
	}

	/**
	 * groupId is a groupMap key, "0" or "1"; a folded section opens and an open one folds.
	 */
	public void switchGroupOpenState(String groupId)
	{
		if (hideGroupSet.contains(groupId)) 
		{
			openGroup(groupId);

		} 
		else 
		{
			closeGroup(groupId);
		}
	}

	public void closeGroup(String groupId) 
	{
		hideGroupSet.add(groupId);
		buildViewListData();
		notifyDataSetChanged();
	}

	public void openGroup(String groupId) 
	{
		hideGroupSet.remove(groupId);
		buildViewListData();
		notifyDataSetChanged();
	}
	/**
	 * True while the member section "1" is not folded.
	 */
	public boolean isUserGroupOpen()
	{
		return !hideGroupSet.contains("1");
	}
	public String getCurrentDeptId()
	{
		return currentdept.getId();
	}
	@Override
	public int getCount()
	{
		return dataSouces != null ? dataSouces.size() : 0;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) 
	{
		// Only header rows, view type 1, stay pinned at the top while scrolling.
		return(viewType == 1);
	}

	@Override
	public int getViewTypeCount() 
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Any exception in the lookup, such as an out-of-range position, falls back to the
		// ordinary row type 0.
		int result = 0;
		try 
		{
			result = (getItem(position) instanceof String) ? 1 : 0;
		} 
		catch (Exception e)
		{
		}
		return result;
	}

	@Override
	public Object getItem(int position)
	{
		return dataSouces.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever the list is rebuilt.
		return position;
	}

	@SuppressLint({ "NewApi", "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		final OAContactUser user;
		ViewHolder viewHolder = null;

		View view = convertView;

		// A recycled view is reused only if its tag is a ViewHolder. Each branch below sets the
		// visibility and text of the children it shows, because the view may last have shown
		// another kind of row.
		if (view != null && view.getTag() instanceof ViewHolder)
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		else
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			view = inflater.inflate(R.layout.ri_contact_company_item, null);
			viewHolder = new ViewHolder();

			viewHolder.container = (LinearLayout) view.findViewById(R.id.container);
			viewHolder.contentContainer = (RelativeLayout)view.findViewById(R.id.contentContainer);
			viewHolder.mContact_icon = (CircleTextImageView) view.findViewById(R.id.contact_icon);
			viewHolder.mOrgNameTextView = (TextView) view.findViewById(R.id.org_name);
			viewHolder.mNameTextView = (TextView) view.findViewById(R.id.email_name);
			viewHolder.mPositionTextView = (TextView) view.findViewById(R.id.position);
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_head);
			viewHolder.tagImageView = (ImageView) view.findViewById(R.id.tagImageView);
			viewHolder.moreImageView = (ImageView) view.findViewById(R.id.moreImageView);
			view.setTag(viewHolder);
		}		
		
		Object dataObject = dataSouces.get(position);
		viewHolder.mOrgNameTextView.setTypeface(Typeface.DEFAULT);
		viewHolder.mNameTextView.setTypeface(Typeface.DEFAULT);
		
		// The check box drawable is chosen from the skin flag Common.IS_HEAD, the same flag that
		// decides whether icons show below.
		if(Common.IS_HEAD)
		{
			viewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_big_check, R.drawable.btn_big_check_purple));
		}
		else
		{
			viewHolder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_check, R.drawable.btn_check_purple));
		}
		
		if(dataObject instanceof String)//分类标签
		{
			viewHolder.moreImageView.setVisibility(View.GONE);

			String title = (String)dataObject;
			viewHolder.mContact_icon.setVisibility(View.GONE);
			viewHolder.tagImageView.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);

			viewHolder.mPositionTextView.setVisibility(View.GONE);
			viewHolder.mOrgNameTextView.setVisibility(View.GONE);
			viewHolder.mNameTextView.setVisibility(View.VISIBLE);

			viewHolder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.ri_gray_66));
			viewHolder.mNameTextView.setTextSize(12);
			viewHolder.mNameTextView.setText(title);
			
			viewHolder.mNameTextView.setGravity(Gravity.CENTER_VERTICAL);
			CommonUtils.setMarginTopByRelativeLayout(mContext,0, viewHolder.mNameTextView);
			CommonUtils.setContentInCenerByRelativeLayout(Gravity.CENTER_VERTICAL, viewHolder.mNameTextView);								
			setMarginsLeft(5,viewHolder.mNameTextView);
			
			// Header rows are 28 dp tall against 52 dp for the other rows, with small grey text
			// and no icon, check box or arrow.
			setContainerViewHeight(28,viewHolder);
			
			viewHolder.contentContainer.setBackgroundResource(R.color.activity_color);
		}
		else if(dataObject instanceof OAContactDept)//组织
		{	
			viewHolder.moreImageView.setVisibility(View.VISIBLE);
			viewHolder.moreImageView.setImageResource(R.drawable.ic_right);

			try
			{	
				OAContactDept dept = (OAContactDept)dataObject;

				if(Common.IS_HEAD)
				{
					viewHolder.mContact_icon.setVisibility(View.VISIBLE);
					viewHolder.mContact_icon.setImageResource(R.drawable.user_dept);

					if(mIsForSelectUser)
					{
						setMarginsLeft(12,viewHolder.mOrgNameTextView);
					}
				}
				else
				{
					viewHolder.mContact_icon.setVisibility(View.GONE);
					
					if(mIsForSelectUser)
					{
						setMarginsLeft(40,viewHolder.mOrgNameTextView);
					}
				}
				// Clears any letter a member row left in the recycled icon.
				viewHolder.mContact_icon.setText("");

				// The check box is hidden on department rows; replacing its listener stops a
				// recycled member row's toggle from firing here.
				viewHolder.checkBox.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View view) 
					{

					}
				});


				viewHolder.mOrgNameTextView.setVisibility(View.VISIBLE);
				viewHolder.mNameTextView.setVisibility(View.GONE);
				viewHolder.mOrgNameTextView.setTextColor(Color.parseColor("#000000"));
				viewHolder.mOrgNameTextView.setTextSize(17);
				viewHolder.mOrgNameTextView.setText(TextUtils.isEmpty(dept.getName()) ? "" : dept.getName());

				viewHolder.tagImageView.setVisibility(View.GONE);
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.mPositionTextView.setText("");
				viewHolder.mPositionTextView.setVisibility(View.GONE);
				viewHolder.contentContainer.setBackgroundResource(R.drawable.bg_list_sel);
				viewHolder.checkBox.setChecked(false);
				setContainerViewHeight(52,viewHolder);
			}
			catch(Exception e)
			{

			}
		}
		else//人员
		{							
			viewHolder.moreImageView.setVisibility(View.VISIBLE);
			viewHolder.moreImageView.setImageResource(R.drawable.ic_right);
			try
			{
				user = (OAContactUser)dataObject;
				
				if(Common.IS_HEAD)
				{
					viewHolder.mContact_icon.setVisibility(View.VISIBLE);
					if(mIsForSelectUser)
					{
						viewHolder.mContact_icon.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					viewHolder.mContact_icon.setVisibility(View.INVISIBLE);
					if(mIsForSelectUser)
					{
						setMarginsLeft(12,viewHolder.mNameTextView);
					}
				}

				if(user !=null)
				{
					// The icon colour comes from the email's length, and the icon text is the
					// first character of the name.
					String email = user.getEmail() != null ? user.getEmail() : "";

					if(email != null && !email.isEmpty())
					{
						long number = email.length();
						CommonUtils.setHeaderColorByEmailLength(mContext, viewHolder.mContact_icon, number);
					}
					
					if(user.getName() !=null && !user.getName().isEmpty())
					{
						viewHolder.mContact_icon.setText(user.getName().substring(0,1));
					}
				}

				// A tap toggles the member in the shared selection cache, matched through
				// formatMailCantact; a member without email only gets an error toast. Either way
				// the list is redrawn and the selection listener is told.
				viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						if (TextUtils.isEmpty(user.getEmail())) {
							UICommon.showShortToast(TipType.error, R.string.invalid_address, 0);

						} else {
							final MailContactCache cache = MailContactCache
									.getInstance();
							final MailContact contact = user.formatMailCantact();

							if (cache.contains(contact)) {
								cache.remove(contact);
							} else {
								cache.add(contact);
							}
						}
						notifyDataSetChanged();
						
						if(listener!=null)
						{
							listener.onSeleteStatusChangeListener();
						}
					}
				});

				viewHolder.mOrgNameTextView.setVisibility(View.INVISIBLE);
				viewHolder.mNameTextView.setVisibility(View.VISIBLE);

				// The synthetic group row from formatSpecialUserFromDept gets its own text colour.
				if(user.getUid().equals("-1"))
				{
					viewHolder.mNameTextView.setTextColor(Color.parseColor("#0eb1ff"));
					viewHolder.mNameTextView.setTextSize(17);
				}
				else
				{
					viewHolder.mNameTextView.setTextColor(Color.parseColor("#000000"));
					viewHolder.mNameTextView.setTextSize(17);
				}
				viewHolder.mNameTextView.setText(user.getName() == null ? "" : user.getName());			
				viewHolder.mPositionTextView.setVisibility(View.VISIBLE);
				viewHolder.tagImageView.setVisibility(View.GONE);

				if(mIsForSelectUser)
				{
					viewHolder.checkBox.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.checkBox.setVisibility(View.GONE);
				}


				viewHolder.mPositionTextView.setText(user.getEmail() == null ? "" : user.getEmail());
				viewHolder.mPositionTextView.setVisibility(TextUtils.isEmpty(user.getEmail()) ? View.GONE : View.VISIBLE);
				viewHolder.contentContainer.setBackgroundResource(R.drawable.bg_list_sel);
				// The checked state is read from the cache, not the view, so a recycled view shows
				// the state of the member it now holds.
				viewHolder.checkBox.setChecked(cache.contains(user.formatMailCantact())); 


				
				viewHolder.tagImageView.setImageResource(R.drawable.ic_down);
				setContainerViewHeight(52,viewHolder);
			}
			catch(Exception e)
			{

			}

		}
		// Every row kind gets 10 dp of left padding.
		viewHolder.contentContainer.setPadding(UICommon.dip2px(mContext, 10),0,0,0);
		return view;
	}
	
	/**
	 * height is in dp and is converted with UICommon.dip2px, then set as list item layout params
	 * on the outer container.
	 */
	private void setContainerViewHeight(int height,ViewHolder viewHolder)
	{
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		int width = AbsListView.LayoutParams.MATCH_PARENT;
		lp.width = width;
		lp.height = UICommon.dip2px(mContext, height);
		viewHolder.container.setLayoutParams(lp);
		
		viewHolder.container.setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * Casts the view's layout params to RelativeLayout.LayoutParams, so the view must sit in a
	 * RelativeLayout. Only the left margin changes, given in dp; the other margins are kept.
	 */
	private void setMarginsLeft(float leftMargins,View view)
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		layoutParams.setMargins(UICommon.dip2px(mContext, leftMargins), layoutParams.topMargin, layoutParams.rightMargin,
				layoutParams.bottomMargin);
		view.setLayoutParams(layoutParams);
	}

	static class ViewHolder
	{
		private LinearLayout container;
		private RelativeLayout contentContainer;
		private CircleTextImageView mContact_icon;
		private TextView mOrgNameTextView;
		private TextView mNameTextView;
		private TextView mPositionTextView;
		private CheckBox checkBox;
		private ImageView tagImageView;
		private ImageView moreImageView;
	}
	/**
	 * Called at the end of each refreshData, before the list is told that its data changed.
	 */
	public interface ILoadFinishListener{
		void onLoadFinish();
		}
	public void setLoadFinishListener(ILoadFinishListener loadFinishListener){
		this.loadFinishListener = loadFinishListener;
	}
}
