/*
 * Binds a list of corporate contact groups, loaded from CorpContactDBManager for one host mailbox,
 * into list rows for a PinnedSectionListView. refresh or getData replaces the shared corpList, and
 * getView draws each group's name, icon and a download or update control that depends on its
 * modify sequence numbers. setProgress and getIsDownload work on a row's ViewHolder from outside
 * the adapter to show and detect an in-progress download through the label text of that control.
 */
package com.evledex.thinkmail.ui.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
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
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactCorp;
import com.evledex.thinkmail.lib.manager.CorpContactDBManager;
import com.evledex.thinkmail.lib.provider.AddressManager;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleProgressView;
import com.evledex.thinkmail.ui.view.PinnedSectionListView;
import com.evledex.thinkmail.ui.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactCorpAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
	/**
	 * Holds the inflated row's child views so a recycled row is rebound without repeated
	 * findViewById calls.
	 */
	static class ViewHolder {
		private LinearLayout container;
		private RelativeLayout	contentContainer;
		private RoundImageView mContact_icon;
		private ImageView	mCorp_icon;
		private CircleProgressView mLoadingProgressView;
		private TextView			mOrgNameTextView;
		private TextView 			mNameTextView;
		private TextView			mPositionTextView;
		private CheckBox			checkBox;
		private ImageView tagImageView;
		private TextView downloadBtn;
		private ImageView moreImage;
	}
	/**
	 * Package-visible and replaced wholesale by getData, so callers holding the old reference do
	 * not see later loads.
	 */
	List<ContactCorp> corpList;
	private Context mContext;
	private Account mAccount;
	private AddressManager mDatabaseManager;
	private String mHostMail;
	/**
	 * When true, getView also shifts the group name's left margin, by 12 or 40 dip depending on
	 * Common.IS_HEAD.
	 */
	private boolean mIsForSelectUser;

	public ContactCorpAdapter(Context context, Account account, boolean isForSelectUser, String mHostMail) {
		super();
		corpList=new ArrayList<ContactCorp>();
		this.mHostMail = mHostMail;
		mContext = context;
		mAccount = account;
		mIsForSelectUser = isForSelectUser;
		// mDatabaseManager is still null at this point in the constructor, so this branch runs for
		// every new adapter.
		if (mDatabaseManager == null) {
		    mDatabaseManager = AddressManager.getInstance(ThinkMailSDKManager.instance.getApplication());
		}


	}

	/**
	 * Reloads with the host mail given at construction; getData already notifies the list, so this
	 * second notify only repeats the redraw.
	 */
	public void refresh(QueryDatabaseHandler resultHandler){
		getData(mHostMail, resultHandler);
		notifyDataSetChanged();
	}


	/**
	 * Runs the database query synchronously on the calling thread, then signals resultHandler,
	 * which may be null, after the list has been notified.
	 */
	public void getData(String hostMail, QueryDatabaseHandler resultHandler) {
		corpList.clear();

		CorpContactDBManager ccdm = new CorpContactDBManager(mContext, mAccount);
		// The result of getAllCorps becomes corpList directly; getCount treats a null result as
		// zero rows.
		corpList = ccdm.getAllCorps(hostMail);
        Log.e("ContactCorpAdapter", "ContactCorpAdapter--->[End get Data]");
		notifyDataSetChanged();
        if (resultHandler != null) {
            resultHandler.onQueryFinish();
        }
	}

	@Override
	public int getCount() {
		return corpList != null ? corpList.size() : 0;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// getItemViewType returns 0 for every position, so no row here is reported as pinned.
		return viewType == 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public ContactCorp getItem(int position) {
		return corpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({"NewApi", "InflateParams", "ResourceAsColor"})
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view whose tag is not a ViewHolder is discarded and a fresh row is inflated.
		if (convertView == null||  !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_contact_company_group_item,
					parent, false);
			holder.container = (LinearLayout) convertView.findViewById(R.id.container);
			holder.contentContainer = (RelativeLayout) convertView.findViewById(R.id.contentContainer);
			holder.mContact_icon= (RoundImageView)convertView.findViewById(R.id.contact_icon);
			holder.mCorp_icon =(ImageView)convertView.findViewById(R.id.corp_icon);
			holder.mLoadingProgressView = (CircleProgressView)convertView.findViewById(R.id.loading_icon_progress);;
			holder.mOrgNameTextView = (TextView) convertView.findViewById(R.id.org_name);
			holder.mNameTextView= (TextView) convertView.findViewById(R.id.email_name);
			holder.mPositionTextView =(TextView) convertView.findViewById(R.id.position);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox_head);
			holder.tagImageView = (ImageView) convertView.findViewById(R.id.tagImageView);
			holder.downloadBtn= (TextView) convertView.findViewById(R.id.downloadView);
			holder.moreImage= (ImageView) convertView.findViewById(R.id.moreImageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every visibility, text and checked state below is set on each bind because the holder
		// may still carry a previous group's state.
		ContactCorp corp =corpList.get(position);

		holder.mOrgNameTextView.setTypeface(Typeface.DEFAULT);
		holder.mNameTextView.setTypeface(Typeface.DEFAULT);

		if (Common.IS_HEAD) {
			holder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_big_check, R.drawable.btn_big_check_purple));
		} else {
			holder.checkBox.setButtonDrawable(Common.getDrawable(R.drawable.btn_check, R.drawable.btn_check_purple));
		}


		String title = corp.getName();
		try {
			if (Common.IS_HEAD) {
				holder.mCorp_icon.setVisibility(View.VISIBLE);
				// Only these two ids get a specific icon; any other id keeps whatever image the
				// recycled view had.
				if(corp.getId().equals("1001")) {
					holder.mCorp_icon.setImageResource(R.drawable.sf_suyun_corp_icon);
				} else if(corp.getId().equals("1025")) {
					holder.mCorp_icon.setImageResource(R.drawable.sf_kefu_corp_icon);
				}

				if (mIsForSelectUser) {
					setMarginsLeft(12, holder.mOrgNameTextView);
				}
			} else {
				holder.mCorp_icon.setVisibility(View.GONE);
				if (mIsForSelectUser) {
					setMarginsLeft(40, holder.mOrgNameTextView);
				}
			}
			holder.mContact_icon.setVisibility(View.INVISIBLE);
			holder.mOrgNameTextView.setVisibility(View.VISIBLE);
			holder.mNameTextView.setVisibility(View.GONE);
			holder.mOrgNameTextView.setTextColor(Color.parseColor("#000000"));
			holder.mOrgNameTextView.setTextSize(18);

			holder.mOrgNameTextView.setText(TextUtils.isEmpty(title) ? "" : title);

			// Example: local 0 and struct 5 shows the first-download label, local 3 and struct 5
			// shows the update label, and local 5 and struct 5 hides the button and shows the tag.
			long localstartSeq = corp.getLocal_modify_seq();
			if (corp.getStruct_modify_seq() > localstartSeq) {
				if (localstartSeq == 0) {
					holder.downloadBtn.setText("下载");
				} else {
					holder.downloadBtn.setText("更新");
				}
 				// Accounts whose email contains this domain string never see the button, and get
 				// the tag instead even when a newer structure exists.
 				if(!mAccount.getEmail().contains("carrier-mail.example")){
					holder.downloadBtn.setVisibility(View.VISIBLE);
					holder.tagImageView.setVisibility(View.GONE);
				} else {
					holder.downloadBtn.setVisibility(View.GONE);
					holder.tagImageView.setVisibility(View.VISIBLE);
				}

			} else {
				holder.downloadBtn.setVisibility(View.GONE);
				holder.tagImageView.setVisibility(View.VISIBLE);
			}


			// The checkbox stays hidden and unchecked for every group row, whatever drawable was
			// chosen above.
			holder.checkBox.setVisibility(View.GONE);
			holder.mPositionTextView.setText("");
			holder.mPositionTextView.setVisibility(View.GONE);
			holder.contentContainer.setBackgroundResource(R.drawable.bg_list_sel);
			holder.checkBox.setChecked(false);
			holder.moreImage.setImageResource(R.drawable.ic_right);
			setContainerViewHeight(50, holder);
		} catch (Exception e) {

		}
		// Runs outside the try block, so the row still gets its left padding even if binding threw
		// and the exception was swallowed.
		int paddingLeft = UICommon.dip2px(mContext, 10);
		holder.contentContainer.setPadding(paddingLeft, 0, 0, 0);
		return convertView;
	}
	/**
	 * Returns true only while the button is visible on screen with all its ancestors and carries
	 * the label that setProgress writes during loading.
	 */
	public boolean getIsDownload(ViewHolder holder) {
		String strFlag = holder.downloadBtn.getText().toString();
		boolean flag = holder.downloadBtn.isShown() && strFlag.equals("正在下载");
		return flag;
	}
	/**
	 * While loading, only the progress view and label change and the button's visibility is left
	 * as is; finishing hides both the progress view and the button and shows the tag.
	 */
	public void setProgress(ViewHolder holder,boolean isloading,int progress) {
		if (isloading) {
			holder.mLoadingProgressView.setVisibility(View.VISIBLE);
			holder.mLoadingProgressView.progress(progress);
			holder.downloadBtn.setText("正在下载");

		} else {
			holder.mLoadingProgressView.setVisibility(View.GONE);
			holder.downloadBtn.setVisibility(View.GONE);
			holder.tagImageView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Replaces the container's layout params with full width and a fixed height, converted from
	 * dip by UICommon.dip2px; getView passes 50.
	 */
	private void setContainerViewHeight(int dipHeight,ViewHolder holder) {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
		layoutParams.height = UICommon.dip2px(mContext, dipHeight);
		holder.container.setLayoutParams(layoutParams);
		holder.container.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Expects the view to already hold RelativeLayout.LayoutParams, and keeps its top, right and
	 * bottom margins while replacing the left one.
	 */
	private void setMarginsLeft(float leftPxDip, View view) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.setMargins(UICommon.dip2px(mContext, leftPxDip), lp.topMargin, lp.rightMargin, lp.bottomMargin);
		view.setLayoutParams(lp);
	}
}
