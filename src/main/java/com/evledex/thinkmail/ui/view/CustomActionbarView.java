package com.evledex.thinkmail.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.search.DataItem;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar that shows either a plain title or a clickable spinner text, depending on
 * ActionbarType. The spinner opens a ListView popup, or an all/unread popup for
 * TYPE_HOME_TITLE_ACCOUNT.
 */
public class CustomActionbarView extends RelativeLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout mSpinnerLayout;

	private TextView mTitleText, mSpinnerText;

	private TextView mSendText;

	private ImageButton mHomeButton, mChooseButton;

	private ImageView mSpinnerImage;

	private String mContent;

	private SpinnerAdapter mAdapter;

	private PopupWindow mPopupWindow;

	private List<DataItem> mDataItems;

	private ListView mListView;

	private ActionbarType mType;

	private AdapterView.OnItemClickListener mListener;

	private int mSelectPosition = DEFAULT_SELECTPOSITION;

	private static final int DEFAULT_SELECTPOSITION = 0;

	private View.OnClickListener mTopLayoutClickListen;

	private String mTitle;

	public enum ActionbarType {
		/* 通用，例如首页和邮件设置列表 */
		TYPE_HOME_TITLE,
		/* 邮件大类的信息 */
		TYPE_HOME_TITLE_ACCOUNT,
		/* 邮箱账户，联系人，写邮件界面 */
		TYPE_HOME_SPINNER_ACCOUNT,
		TYPE_HOME_SPINNER_COMPOSE,
		TYPE_HOME_SPINNER_CONTACT,
		TYPE_HOME_SPINNER_ATTACH
	};

	public RelativeLayout getmSpinnerLayout() {
		return mSpinnerLayout;
	}

	public void setmSpinnerLayout(RelativeLayout mSpinnerLayout) {
		this.mSpinnerLayout = mSpinnerLayout;
	}

	/**
	 * The type is set before init() so that initPopupWindow() and initType() both see it.
	 */
	public CustomActionbarView(Context context, ActionbarType type) {
		super(context);

		this.mType = type;
		init();
	}

	/**
	 * With no type, mType stays null, so every type check fails and the non-title branches apply.
	 */
	public CustomActionbarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		View topLayout = LayoutInflater.from(getContext()).inflate(
				R.layout.actionbar_view_layout, null);

		mHomeButton = (ImageButton) topLayout.findViewById(R.id.home); // 关闭写邮件，回到首页
		mChooseButton = (ImageButton) topLayout.findViewById(R.id.choose_type); // 下拉框
		mTitleText = (TextView) topLayout.findViewById(R.id.title);	// 标题栏
		mSpinnerLayout = (RelativeLayout) topLayout.findViewById(R.id.spinner); // 邮箱配置栏
		mSendText = (TextView) topLayout.findViewById(R.id.text_send); // 写信发送按钮
		mSpinnerText = (TextView) topLayout.findViewById(R.id.text);	// 邮箱账号标题栏
		mSpinnerImage = (ImageView) topLayout.findViewById(R.id.img);	// 下拉三角标
		// The popup is built before initType() and is never rebuilt. Its width is fixed by the
		// type at construction, and setActionBarType() does not change it.
		initPopupWindow();
		initType();

		addView(topLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Root clicks reach onClick and are forwarded only when the root's id is top_layout.
		topLayout.setOnClickListener(this);
		mSpinnerLayout.setOnClickListener(this);
		mChooseButton.setOnClickListener(this);

	}

	/**
	 * 根据不同的ActionBar类型配置控件
	 */
	private void initType() {
		if (ActionbarType.TYPE_HOME_TITLE == mType) { // 首页
			mHomeButton.setVisibility(View.VISIBLE);
			mTitleText.setVisibility(View.VISIBLE);
			mSpinnerLayout.setVisibility(View.GONE);
			mChooseButton.setVisibility(View.GONE);
			mSpinnerLayout.setClickable(true);
		} else {
			// This assumes the arrow image sits in a RelativeLayout parent, as the cast requires.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSpinnerImage
					.getLayoutParams();
			if (ActionbarType.TYPE_HOME_SPINNER_ACCOUNT == mType
					|| ActionbarType.TYPE_HOME_SPINNER_CONTACT == mType
					|| ActionbarType.TYPE_HOME_TITLE_ACCOUNT == mType) {
				layoutParams.bottomMargin = UICommon.dip2px(getContext(), 10);
			} else if (ActionbarType.TYPE_HOME_SPINNER_COMPOSE == mType) {
				layoutParams.bottomMargin = UICommon.dip2px(getContext(), 5);
			}

			// TYPE_HOME_TITLE_ACCOUNT hides the arrow but leaves the home button visibility as it
			// was.
			if (ActionbarType.TYPE_HOME_TITLE_ACCOUNT == mType) {
				mSpinnerImage.setVisibility(View.GONE);
			} else {
				mHomeButton.setVisibility(View.VISIBLE);
			}
			mSpinnerImage.setLayoutParams(layoutParams);
			mTitleText.setVisibility(View.GONE);
			mSpinnerLayout.setVisibility(View.VISIBLE);

			// For the attach type, the choose button opens the list, because the spinner area no
			// longer takes clicks.
			if (ActionbarType.TYPE_HOME_SPINNER_ATTACH == mType) {
				mSpinnerLayout.setClickable(false); // 无点击事件
				mChooseButton.setVisibility(View.VISIBLE);
			} else {
				mSpinnerLayout.setClickable(true);
				mChooseButton.setVisibility(View.GONE);
			}
			// 写邮件页显示发送按钮
			if (ActionbarType.TYPE_HOME_SPINNER_COMPOSE == mType)
				mSendText.setVisibility(View.VISIBLE);
			else
				mSendText.setVisibility(View.GONE);
		}

	}

	private void initPopupWindow() {
		mListView = new ListView(getContext());
		mListView.setDivider(getResources().getDrawable(
				R.drawable.bg_spinner_divider));
		mListView.setDividerHeight(UICommon.dip2px(getContext(), 2));

		mAdapter = new SpinnerAdapter();
		mListView.setAdapter(mAdapter);

		mListView.setFocusable(true);
		mListView.setFocusableInTouchMode(true); // Touch模式下是否能够获取到焦点

		mListView.setOnItemClickListener(this);

		// The 150dp width applies to the account, contact and title-account types and to any other
		// non-compose type. Compose uses the full width.
		int registLength = UICommon.dip2px(getContext(), 150);
		if (ActionbarType.TYPE_HOME_SPINNER_ACCOUNT == mType
				|| ActionbarType.TYPE_HOME_SPINNER_CONTACT == mType
				|| ActionbarType.TYPE_HOME_TITLE_ACCOUNT == mType) {
			registLength = UICommon.dip2px(getContext(), 150);
			// The final true makes the popup focusable, so it takes key and touch focus while
			// open.
			mPopupWindow = new PopupWindow(mListView, registLength,
					LayoutParams.WRAP_CONTENT, true);
		} else if (ActionbarType.TYPE_HOME_SPINNER_COMPOSE == mType) {
			mPopupWindow = new PopupWindow(mListView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		} else {
			mPopupWindow = new PopupWindow(mListView, registLength,
					LayoutParams.WRAP_CONTENT, true);
		}

		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_spinner_dropdown));
	}

	public void setDataItem(List<DataItem> items) {
		mDataItems = items;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Only TYPE_HOME_TITLE_ACCOUNT is updated. The same count is written to both the all item and
	 * the unread item.
	 */
	public void setUnreadCount(int count) {
		if (mType == ActionbarType.TYPE_HOME_TITLE_ACCOUNT
				&& mDataItems != null && mDataItems.size() >= 1) {
			mDataItems.get(0).count = count;
			mDataItems.get(1).count = count;

			// For index 0, the item content is used as a format string with mTitle. For example,
			// content "%s", title "Inbox" and count 3 give "Inbox • 3". A count of 0 or less adds
			// no suffix.
			if (mCurrentTitlteAccountClickIndex == 0) {
				mSpinnerText
						.setText(String.format(
								mDataItems.get(mCurrentTitlteAccountClickIndex).content,
								mTitle)
								+ (mDataItems.get(mCurrentTitlteAccountClickIndex).count <= 0 ? ""
										: (" • " + mDataItems
												.get(mCurrentTitlteAccountClickIndex).count)));
			} else {
				mSpinnerText
						.setText(mDataItems.get(mCurrentTitlteAccountClickIndex).content);
			}
		}
	}

	public void setOnItemListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * 主界面中Spinner调用到的方法
	 * @param dataList	账户列表数据源
	 */
	public void setData(List<String> dataList) {
		// A null list is ignored and the current items stay. Otherwise the existing list is
		// refilled in place.
		if (dataList != null) {
			if (mDataItems == null)
				mDataItems = new ArrayList<DataItem>(dataList.size());
			else {
				mDataItems.clear();
			}

			for (String text : dataList) {
				mDataItems.add(new DataItem(text));
			}
			//获取当前设备邮箱账户
			if (mDataItems != null && !mDataItems.isEmpty()) {
				// The entry equal to the current account's email becomes the selection. If none
				// matches, mSelectPosition keeps its old value.
				String curEmail = Preferences.getPreferences(getContext())
						.getCurrentAccount().getEmail();
				//匹配成功
				for (int i = 0; i < mDataItems.size(); i++) {
					if (mDataItems.get(i).content.equals(curEmail)) {
						//设置View
						setText(mDataItems.get(i).content, i);
						mSelectPosition = i;
						//邮箱账户切换的回调函数
						if (mListener != null) {
							// The listener is called as if an item was clicked, with null parent
							// and view and the position as id.
							mListener.onItemClick(null, null, i, i);
						}
						break;
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public List<String> getData() {
		if (mDataItems == null)
			return null;

		List<String> dataList = new ArrayList<String>(mDataItems.size());
		for (DataItem item : mDataItems) {
			dataList.add(item.content);
		}

		return dataList;
	}

	public String getTitle() {
		return mContent;
	}

	/**
	 * This resets the all/unread index to 0 and remembers the text as mTitle. At position 0,
	 * mTitle then takes priority over the item text.
	 */
	public void setText(String text) {
		this.mCurrentTitlteAccountClickIndex = 0;
		this.mTitle = text;
		setText(text, 0);
	}

	public void setText(String text, int position) {
		mContent = text;

		if (ActionbarType.TYPE_HOME_SPINNER_ACCOUNT == mType
				|| ActionbarType.TYPE_HOME_SPINNER_ATTACH == mType
				|| ActionbarType.TYPE_HOME_TITLE_ACCOUNT == mType) {
			// Position 0 shows the stored title when there is one, falling back to the given text.
			if (position == 0) {
				if (!TextUtils.isEmpty(mTitle)) {
					mSpinnerText.setText(mTitle);
				} else {
					mSpinnerText.setText(text);
				}
			} else {
				mSpinnerText.setText(text);
			}
		} else {
			mSpinnerText.setText(text);
		}
	}

	public void setTitleLength(int length) {
		mTitleText.setMaxEms(length);
	}

	public void setTitle(String title) {
		mTitleText.setText(title);
	}

	public Drawable getHomeDrawable() {
		return mHomeButton.getDrawable();
	}

	public void setHomeDrawable(int resId) {
		mHomeButton.setImageResource(resId);
	}

	public void setHomeDrawable(Drawable dr) {
		mHomeButton.setImageDrawable(dr);
	}

	public void setHomeClickListener(OnClickListener clickListener) {
		mHomeButton.setOnClickListener(clickListener);
	}

	public void setTopLayoutClicklisten(OnClickListener topLayoutClickLiten) {
		this.mTopLayoutClickListen = topLayoutClickLiten;
	}

	public void setActionBarType(ActionbarType actionbarType) {
		this.mType = actionbarType;
		initType();
	}

	public void setTextRightDrawable() {
		Drawable mRightPic = getResources().getDrawable(R.drawable.ic_down);
		// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
		mRightPic.setBounds(0, 0, mRightPic.getMinimumWidth(),
				mRightPic.getMinimumHeight());
		mSpinnerText.setCompoundDrawables(null, null, mRightPic, null);
	}

	public void setTextRightNullDrawable() {
		mSpinnerText.setCompoundDrawables(null, null, null, null);
	}

	/** 0：全部邮件，1：未读邮件 */
	public int mCurrentTitlteAccountClickIndex = 0;

	public int getmCurrentTitlteAccountClickIndex() {
		return mCurrentTitlteAccountClickIndex;
	}

	public void setmCurrentTitlteAccountClickIndex(
			int mCurrentTitlteAccountClickIndex) {
		this.mCurrentTitlteAccountClickIndex = mCurrentTitlteAccountClickIndex;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The spinner and the choose button share one popup.
		switch (v.getId()) {
		case R.id.top_layout:
			if (mTopLayoutClickListen != null) {
				mTopLayoutClickListen.onClick(v);
			}
			break;
		case R.id.choose_type:
			// 显示下拉框
			mPopupWindow.showAsDropDown(v, -10, 0);
			break;
		case R.id.spinner:
			if (mType == ActionbarType.TYPE_HOME_TITLE_ACCOUNT) {
				showEmailStatusPopwindow();
			} else {
				// The down arrow is removed while the list is open. Only setTextRightDrawable()
				// puts it back.
				mSpinnerText.setCompoundDrawables(null, null, null, null);
				mPopupWindow.showAsDropDown(v, -10, 0);
			}
			break;
		default:
			break;
		}
	}

	private void hiddenEmailStatusPopwindow() {
		if (emailStausPopupWindow != null) {
			if (emailStausPopupWindow.isShowing()) {
				emailStausPopupWindow.dismiss();
			}
		}
	}

	private PopupWindow emailStausPopupWindow = null;
	private LinearLayout allClick = null;
	private LinearLayout unreadClick = null;
	private LinearLayout emptyLayout = null;
	private ImageView allImg = null;
	private ImageView unreadImg = null;
	private String mailtext = null;

	// 设置窗口背景透明度
	public void setBackgroundAlpha(Context mContext, float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		((Activity) mContext).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	/**
	 * 未读邮件弹窗
	 */
	private void showEmailStatusPopwindow() {
		// The popup and its views are created once and reused on later calls. Only the check
		// marks, colours and listeners are refreshed below.
		if (emailStausPopupWindow == null) {

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.isread_layout, null);

			/**
			 * 初始化控件
			 */
			allClick = (LinearLayout) layout.findViewById(R.id.ll_email_all);
			unreadClick = (LinearLayout) layout
					.findViewById(R.id.ll_email_unread);
			emptyLayout = (LinearLayout) layout.findViewById(R.id.emptyLayout);

			// Tapping the empty area of the full-screen layout closes the popup.
			emptyLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					emailStausPopupWindow.dismiss();
				}
			});

			allImg = (ImageView) layout.findViewById(R.id.iv_email_all);
			unreadImg = (ImageView) layout.findViewById(R.id.iv_email_unread);
			unreadText = (TextView) layout.findViewById(R.id.unReadText);
			allText = (TextView) layout.findViewById(R.id.allText);

			emailStausPopupWindow = new PopupWindow(layout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			// A non-null background lets outside touches and the back key dismiss the popup.
			emailStausPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			emailStausPopupWindow.setOutsideTouchable(true);
			emailStausPopupWindow.setFocusable(true);
			emailStausPopupWindow.setAnimationStyle(R.style.popwin_anim_style); // 设置动画
			emailStausPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
		}

		// Index 1 marks "unread". Any other value shows "all" as selected.
		allImg.setVisibility(mCurrentTitlteAccountClickIndex == 1 ? View.INVISIBLE
				: View.VISIBLE);
		allText.setTextColor(mCurrentTitlteAccountClickIndex == 1 ? getResources()
				.getColor(R.color.mail_pop_compose_color_nomal) : getResources()
				.getColor(R.color.mail_pop_compose_color));
		unreadImg.setVisibility(mCurrentTitlteAccountClickIndex == 1 ? View.VISIBLE
				: View.INVISIBLE);
		unreadText.setTextColor(mCurrentTitlteAccountClickIndex == 1 ? getResources()
				.getColor(R.color.mail_pop_compose_color) : getResources()
				.getColor(R.color.mail_pop_compose_color_nomal));

		// 弹出列表的点击事件

		allClick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				hiddenEmailStatusPopwindow();
				mCurrentTitlteAccountClickIndex = 0;
				mOnTitleAccountSwitchClickListener
						.onSwitch(mCurrentTitlteAccountClickIndex);
			}
		});

		unreadClick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				hiddenEmailStatusPopwindow();
				mCurrentTitlteAccountClickIndex = 1;
				mOnTitleAccountSwitchClickListener
						.onSwitch(mCurrentTitlteAccountClickIndex);
			}
		});

		if (!emailStausPopupWindow.isShowing()) {
			// 以下拉方式显示popupwindow
			emailStausPopupWindow.showAsDropDown(this);
		}

	}

	private TextView unreadText = null;
	private TextView allText = null;

	/**
	 * The position indexes mDataItems directly. The item is shown as the spinner text and
	 * forwarded to the outer listener after the popup closes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mSelectPosition = position;
		setText(mDataItems.get(position).content, position);
		mPopupWindow.dismiss();

		if (mListener != null) {
			mListener.onItemClick(parent, view, position, id);
		}
	}

	private class SpinnerAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(getContext());

		@Override
		public int getCount() {
			return mDataItems != null ? mDataItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The item layout is inflated each time instead of reusing convertView.
			View view = inflater.inflate(R.layout.spinner_dropdown_item,
					parent, false);
			DataItem dataItem = mDataItems.get(position);
			TextView txtContent = (TextView) view.findViewById(R.id.content);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.img);
			TextView count = (TextView) view.findViewById(R.id.count);

			txtContent.setText(dataItem.content);

			if (ActionbarType.TYPE_HOME_SPINNER_ACCOUNT == mType) {
				// Account rows: row 0 is text only, row 1 gets the unread icon and row 2 the flag
				// icon. Counts appear in full-width parentheses, for example "（5）". Rows past 2
				// keep the layout defaults.
				switch (position) {
				case 0:
					txtContent.setVisibility(View.VISIBLE);
					imgIcon.setVisibility(View.INVISIBLE);
					count.setVisibility(View.GONE);
					break;
				case 1:
				case 2:
					txtContent.setVisibility(View.VISIBLE);
					imgIcon.setVisibility(View.VISIBLE);
					count.setVisibility(View.VISIBLE);
					imgIcon.setImageResource((1 == position) ? R.drawable.ic_unread
							: R.drawable.ic_flag);
					count.setText("（" + dataItem.count + "）");
				default:
					break;
				}
			} else if (ActionbarType.TYPE_HOME_SPINNER_COMPOSE == mType) {
				txtContent.setVisibility(View.VISIBLE);
				// The icon follows the purple theme but stays hidden until a row marks it as
				// selected.
				if(Common.THEME_COLOR == R.style.theme_purple) {
					imgIcon.setBackgroundResource(R.drawable.ic_actionbar_home_press_purple);
				} else {
					imgIcon.setBackgroundResource(R.drawable.ic_actionbar_home_press);
				}
				imgIcon.setVisibility(View.INVISIBLE); // 默认隐藏选中图标
				count.setVisibility(View.GONE);
			} else if (ActionbarType.TYPE_HOME_SPINNER_CONTACT == mType) {
				txtContent.setVisibility(View.VISIBLE);
				imgIcon.setVisibility(View.GONE);
				count.setVisibility(View.GONE);
			} else if (ActionbarType.TYPE_HOME_SPINNER_ATTACH == mType) {
				txtContent.setVisibility(View.VISIBLE);
				imgIcon.setVisibility(View.GONE);
				count.setVisibility(View.VISIBLE);
				count.setText("（" + dataItem.count + "）");
			}
			return view;
		}

	}

	/**
	 * 在邮件列表中切换未读邮件全部邮件操作
	 */
	public interface OnTitleAccountSwitchClickListener {
		/**
		 * 切换UI 操作
		 */
		public void onSwitch(int index);
	}

	/** 在邮件列表中切换未读邮件全部邮件操作 */
	private OnTitleAccountSwitchClickListener mOnTitleAccountSwitchClickListener = null;

	public void setOnTitleAccountSwitchClickListener(
			OnTitleAccountSwitchClickListener listener) {
		mOnTitleAccountSwitchClickListener = listener;
	}

	public int getSelectPosition() {
		return mSelectPosition;
	}

	/**
	 * 换肤功能
	 */
	public void updateUI() {
		mChooseButton.setImageResource(Common
				.getDrawable(R.drawable.ic_actionbar_choose_selector,
						R.drawable.ic_actionbar_choose_selector_purple));
		setHomeDrawable(Common.getDrawable(R.drawable.ic_actionbar_home_selector, R.drawable.ic_actionbar_home_selector_purple));
		mSpinnerLayout.setBackgroundResource(Common
				.getDrawable(R.color.bg_actionbar_selector,
						R.color.bg_actionbar_selector_purple));
	}

}
