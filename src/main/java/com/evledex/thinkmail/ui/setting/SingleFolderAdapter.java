/*
 * Binds folder rows to views for the AccountFolders screen; each row is a map keyed by uuid,
 * title, foldername, checked, color and parentFolder. Each row shows a visibility checkbox, which
 * writes the folder's display class or the account's hide flag, and an icon chosen by folder kind
 * or label color. Non-system folders also get a more button that opens a rename/delete popup.
 * Tapping a row hands that folder's name and display name back to AccountFolders as its result and
 * finishes it. A rename or delete picked in the popup records its row in the tag fields, which the
 * mListener callbacks later read to show a toast and post a new folder listing through mHandler.
 */
package com.evledex.thinkmail.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.ActivityListener;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SingleFolderAdapter extends BaseAdapter {
	Context context;
	/**
	 * Backing rows, held by reference: the checkbox handler writes the checked entry in place and
	 * the rename callback writes foldername and title, so the caller's list changes with this
	 * adapter.
	 */
	List<Map<String, Object>> listItems;
	private LayoutInflater listContainer;

	/**
	 * Label color resources, 35 entries, indexed by a row's numeric color string; getView maps an
	 * index at or above 35 to entry 0, so "40" shows label_color1 and "4" shows label_color5.
	 */
	public static int[] LabelColors = { R.color.label_color1, R.color.label_color2, R.color.label_color3,
			R.color.label_color4, R.color.label_color5, R.color.label_color6, R.color.label_color7,
			R.color.label_color8, R.color.label_color9, R.color.label_color10, R.color.label_color11,
			R.color.label_color12, R.color.label_color13, R.color.label_color14, R.color.label_color15,
			R.color.label_color16, R.color.label_color17, R.color.label_color18, R.color.label_color19,
			R.color.label_color20, R.color.label_color21, R.color.label_color22, R.color.label_color23,
			R.color.label_color24, R.color.label_color25, R.color.label_color26, R.color.label_color27,
			R.color.label_color28, R.color.label_color29, R.color.label_color30, R.color.label_color31,
			R.color.label_color32, R.color.label_color33, R.color.label_color34, R.color.label_color35 };

	public Folder mExpectFolder;
	PopupWindow mPopupWindow;
	private ListView mPopupWindowListView;

	/**
	 * Holder for the child views of one single_folder_info row, stored as the row view's tag so a
	 * recycled row skips findViewById.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView title;
		public ImageView checkBtn;
		public ImageView foldericon;
		public CheckBox iconCk;
		public RelativeLayout singlfolderlayout;
		public RelativeLayout rl_custome_folder;
	}

	private int totalSize;

	public static int ACTION_SHOW_ALL_FOLDER = 0;
	public static int ACTION_CHOOSE_FOLDER = 1;
	public int mDoWhatAction = ACTION_SHOW_ALL_FOLDER;

	private AccountFolders accountFloders;
	private TextView tv_show_hide;
	private TextView tv_rename;
	private TextView tv_delete;
	private String currentFoledername;

	private int topFolderCount = 0;
	/**
	 * Row, folder name and title of the pending rename or delete, set when a popup entry is picked
	 * and read by the mListener callbacks; -1 and empty strings mean nothing is pending.
	 */
	int tagPosition = -1;
	String tagFoldername = "";
	String tagTitle = "";

	public SingleFolderAdapter(Context context, List<Map<String, Object>> listItems, AccountFolders accountFloders,
			String folderName) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.accountFloders = accountFloders;
		this.currentFoledername = folderName;
	}

	@Override
	public int getCount() {
		totalSize = listItems.size();
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row's own uuid picks the account, and the trash, sent and drafts names compared
		// below come from that account.
		final Preferences pref = Preferences.getPreferences(context);
		final Map<String, Object> folderinfo = listItems.get(position);
		final Account mAccount = pref.getAccount((String) folderinfo.get("uuid"));
		ListItemView listItemView = null;
		// Views are inflated and cached only for a new row; a recycled view reuses its holder, so
		// each visibility, check state and icon below must be set on every bind or the previous
		// row's state would show.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.single_folder_info, null);
			listItemView.iconCk = (CheckBox) convertView.findViewById(R.id.iconimage);
			listItemView.singlfolderlayout = (RelativeLayout) convertView.findViewById(R.id.singlfolderlayout);
			listItemView.rl_custome_folder = (RelativeLayout) convertView.findViewById(R.id.rl_custome_folder);
			listItemView.foldericon = (ImageView) convertView.findViewById(R.id.folder_icon);
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			listItemView.checkBtn = (ImageView) convertView.findViewById(R.id.checkBtn);
			convertView.setTag(listItemView); // 设置控件集到convertView
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// The title is passed through LibCommon.replaceFolderNameFor139Folder for display only;
		// the raw title stays in the map and is what the popup hands on for rename.
		final String title = (String) listItems.get(position).get("title");
		String titleNameString = LibCommon.replaceFolderNameFor139Folder(title);
		listItemView.title.setText(titleNameString);
		final String strChecked = (String) listItems.get(position).get("checked");
		final String foldername = (String) listItems.get(position).get("foldername");// 获取文件目录名称
		// 判断是不是系统文件夹
		if (foldername != null && !foldername.equals("") && (foldername.equals("STAR_FOLDER")
				|| foldername.equals(mAccount.getTrashFolderName()) || foldername.equals(mAccount.getSentFolderName())
				|| foldername.equals(mAccount.getDraftsFolderName()) || foldername.equals("VIP_FOLDER")
				|| foldername.equals(Accounts.ATTACHMENT_FOLDER_NAME) || foldername.equals("待办任务")
				|| foldername.equals("INBOX"))) {
			listItemView.checkBtn.setVisibility(View.GONE);
			// The custom-folder header under a system row is shown only when the next row is not a
			// system folder, marking where the system group ends; for rows INBOX, STAR_FOLDER,
			// Work it shows on STAR_FOLDER only.
			if (position + 1 < listItems.size()) {
				String foldername2 = (String) listItems.get(position + 1).get("foldername");
				if (foldername2 != null && !foldername2.equals("") && (foldername2.equals("STAR_FOLDER")
						|| foldername2.equals(mAccount.getTrashFolderName())
						|| foldername2.equals(mAccount.getSentFolderName())
						|| foldername2.equals(mAccount.getDraftsFolderName())
						|| foldername2.equals("VIP_FOLDER")
						|| foldername2.equals(Accounts.ATTACHMENT_FOLDER_NAME) || foldername2.equals("待办任务")
						|| foldername2.equals("INBOX"))) {
					listItemView.rl_custome_folder.setVisibility(View.GONE);
				} else {
					listItemView.rl_custome_folder.setVisibility(View.VISIBLE);
				}
			}
		} else {
			listItemView.checkBtn.setVisibility(View.VISIBLE);
			listItemView.rl_custome_folder.setVisibility(View.GONE);
		}

		// Clears any image left by a recycled label row, since label rows draw their color with
		// setImageResource while the other kinds use a background resource.
		listItemView.foldericon.setImageDrawable(null);
		if (foldername.equals(Accounts.ATTACHMENT_FOLDER_NAME)) {
			if (mAccount.isHideAttachmentFolder(pref) == 0) {
				listItemView.iconCk.setChecked(true);
			} else {
				listItemView.iconCk.setChecked(false);
			}
			listItemView.foldericon.setBackgroundResource(R.drawable.folder_icon_attachment);
		} else if (foldername.equals("待办任务")) {
			if (mAccount.isHideTodoFolder(pref) == 0) {
				listItemView.iconCk.setChecked(true);
			} else {
				listItemView.iconCk.setChecked(false);
			}
			listItemView.foldericon.setBackgroundResource(R.drawable.folder_icon_todo);
		} else if (foldername.equals("STAR_FOLDER")) {
			// The remaining kinds are checked when the row's checked string equals "true",
			// ignoring case.
			if (strChecked.equalsIgnoreCase("true")) {
				listItemView.iconCk.setChecked(true);
			} else {
				listItemView.iconCk.setChecked(false);
			}
			listItemView.foldericon.setBackgroundResource(R.drawable.folder_icon_star);
		} else if (foldername.equals(mAccount.getTrashFolderName())) { // 回收站
			if (strChecked.equalsIgnoreCase("true")) {
				listItemView.iconCk.setChecked(true);
			} else {
				listItemView.iconCk.setChecked(false);
			}
			listItemView.foldericon.setBackgroundResource(R.drawable.folder_icon_delete);
		} else if (foldername.equals(mAccount.getDraftsFolderName())) { // 草稿
			if (strChecked.equalsIgnoreCase("true")) {
				listItemView.iconCk.setChecked(true);
			} else {
				listItemView.iconCk.setChecked(false);
			}
			listItemView.foldericon.setBackgroundResource(R.drawable.folder_icon_draft);
		} else if (foldername.equals(mAccount.getSentFolderName())) { // 已发送
			if (strChecked.equalsIgnoreCase("true")) {
				listItemView.iconCk.setChecked(true);
			} else {
				listItemView.iconCk.setChecked(false);
			}
			listItemView.foldericon.setBackgroundResource(R.drawable.folder_icon_sended);
		} else {
			// 其余，也就是自定义文件夹了
			if (strChecked.equalsIgnoreCase("true")) {
				listItemView.iconCk.setChecked(true);
			} else {
				listItemView.iconCk.setChecked(false);
			}

			// A missing color, an empty one or "-1" marks a plain folder; any other value is
			// parsed as a label color index.
			String color = (folderinfo.get("color") == null) ? "" : folderinfo.get("color").toString();
			if (TextUtils.isEmpty(color) || color.equals("-1")) {
				listItemView.foldericon.setBackgroundResource(R.drawable.folder_icon_folder);

			} else {
				listItemView.foldericon.setImageResource(LabelColors[Integer.parseInt(color) >= LabelColors.length ? 0
						: Integer.parseInt(color)]);
			}
		}

		// Toggles visibility and stores the new state both in the local folder and in the row map,
		// so the rebind from notifyDataSetChanged shows the new check state.
		listItemView.iconCk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalStore localStore;
				try {
					localStore = mAccount.getLocalStore();
					String name = (String) folderinfo.get("foldername");
					LocalStore.LocalFolder newfolder = localStore.getFolder(name);
					if (name.equals(Accounts.ATTACHMENT_FOLDER_NAME)) {
						if (mAccount.isHideAttachmentFolder(pref) == 0) {
							newfolder.setDisplayClass(Folder.FolderClass.FIRST_CLASS);
							folderinfo.put("checked", "false");
							mAccount.setIsHideAttachmentFolder(1, pref);
						} else {
							newfolder.setDisplayClass(Folder.FolderClass.FIRST_CLASS);
							folderinfo.put("checked", "true");
							mAccount.setIsHideAttachmentFolder(0, pref);
						}
					} else if (name.equals("待办任务")) {
						if (mAccount.isHideTodoFolder(pref) == 0) {
							newfolder.setDisplayClass(Folder.FolderClass.FIRST_CLASS);
							folderinfo.put("checked", "false");
							mAccount.setIsHideTodoFolder(1, pref);
						} else {
							newfolder.setDisplayClass(Folder.FolderClass.FIRST_CLASS);
							folderinfo.put("checked", "true");
							mAccount.setIsHideTodoFolder(0, pref);
						}
					} else {
						// strChecked was captured when the row was bound; since each click ends in
						// a rebind, the next click sees the updated value. "false" becomes
						// FIRST_CLASS and checked, any other value becomes HIDE and unchecked.
						if (strChecked.equalsIgnoreCase("false")) {
							newfolder.setDisplayClass(Folder.FolderClass.FIRST_CLASS);
							folderinfo.put("checked", "true");
						} else {
							newfolder.setDisplayClass(Folder.FolderClass.HIDE);
							folderinfo.put("checked", "false");
						}
					}
					// Persists the display class before the list refreshes; a MessagingException
					// from the store skips both the save and the refresh and is only printed.
					newfolder.save();
					notifyDataSetChanged();
				} catch (MessagingException e) {
					e.printStackTrace();
				}
			}
		});

		listItemView.checkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the pressed more icon while the popup is open; the popup's dismiss
				// listener restores the normal one.
				setImgBackground((ImageView) v, true, context);
				initPopuptWindow(v, position);
			}
		});

		listItemView.singlfolderlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each branch below compares the folder name with a fixed literal, so a system row
				// closes the screen only when its name equals one of those literals; VIP_FOLDER
				// has no branch.
				if (foldername != null && !foldername.equals("")
						&& (foldername.equals("STAR_FOLDER")
								|| foldername.equals(mAccount.getTrashFolderName())
								|| foldername.equals(mAccount.getSentFolderName())
								|| foldername.equals(mAccount.getDraftsFolderName())
								|| foldername.equals("VIP_FOLDER")
								|| foldername.equals(Accounts.ATTACHMENT_FOLDER_NAME) || foldername.equals("待办任务")
								|| foldername.equals("INBOX"))) {
					// When no holder matches, the result intent carries no extras and the screen
					// still finishes.
					FolderInfoHolder folder = getFolderInfoHolderByName(foldername);
					if ("STAR_FOLDER".equals(foldername)) {
						Intent it = new Intent();
						if (folder != null) {
							Bundle bundle = new Bundle();
							bundle.putString("name", folder.name);
							bundle.putString("displayName", folder.displayName);
							it.putExtras(bundle);
						}
						LogUtil.i("SingleFolderAdapter",
								"星标邮件 ------ " + accountFloders.getNewFolders().size());
						accountFloders.setResult(AccountFolders.RESULT_CODE, it);
						accountFloders.finish();
					}

					if ("INBOX".equals(foldername)) {
						Intent it = new Intent();
						if (folder != null) {
							Bundle bundle = new Bundle();
							bundle.putString("name", folder.name);
							bundle.putString("displayName", folder.displayName);
							it.putExtras(bundle);
						}
						LogUtil.i("SingleFolderAdapter", "收件箱 ------ ");
						accountFloders.setResult(AccountFolders.RESULT_CODE, it);
						accountFloders.finish();
					}

					if ("草稿箱".equals(foldername)) {
						Intent it = new Intent();
						if (folder != null) {
							Bundle bundle = new Bundle();
							bundle.putString("name", folder.name);
							bundle.putString("displayName", folder.displayName);
							it.putExtras(bundle);
						}
						LogUtil.i("SingleFolderAdapter", "草稿箱 ------ ");
						accountFloders.setResult(AccountFolders.RESULT_CODE, it);
						accountFloders.finish();
					}

					if ("已发送".equals(foldername)) {
						Intent it = new Intent();
						if (folder != null) {
							Bundle bundle = new Bundle();
							bundle.putString("name", folder.name);
							bundle.putString("displayName", folder.displayName);
							it.putExtras(bundle);
						}
						LogUtil.i("SingleFolderAdapter", "已发送 ------- ");
						accountFloders.setResult(AccountFolders.RESULT_CODE, it);
						accountFloders.finish();
					}

					if ("已删除".equals(foldername)) {
						Intent it = new Intent();
						if (folder != null) {
							Bundle bundle = new Bundle();
							bundle.putString("name", folder.name);
							bundle.putString("displayName", folder.displayName);
							it.putExtras(bundle);
						}
						LogUtil.i("SingleFolderAdapter", "已删除 ------- ");
						accountFloders.setResult(AccountFolders.RESULT_CODE, it);
						accountFloders.finish();
					}

					if ("附件夹".equals(foldername)) {
						Intent it = new Intent();
						if (folder != null) {
							Bundle bundle = new Bundle();
							bundle.putString("name", folder.name);
							bundle.putString("displayName", folder.displayName);
							it.putExtras(bundle);
						}
						LogUtil.i("SingleFolderAdapter", "附件夹 ------");
						accountFloders.setResult(AccountFolders.RESULT_CODE, it);
						accountFloders.finish();
					}

					if ("待办任务".equals(foldername)) {
						FolderInfoHolder todoFolder = getFolderInfoHolderByName("TODO_FOLDER");
						Intent it = new Intent();
						if (todoFolder != null) {
							Bundle bundle = new Bundle();
							bundle.putString("name", todoFolder.name);
							bundle.putString("displayName", todoFolder.displayName);
							it.putExtras(bundle);
						}
						LogUtil.i("SingleFolderAdapter", "待办任务 ------ ");
						accountFloders.setResult(AccountFolders.RESULT_CODE, it);
						accountFloders.finish();
					}
				} else {
					// Any other non-null folder name returns that folder as the result and closes
					// AccountFolders.
					if (foldername != null) {
						FolderInfoHolder folder = getFolderInfoHolderByName(foldername);
						Intent it = new Intent();
						if (folder != null) {
							Bundle bundle = new Bundle();
							bundle.putString("name", folder.name);
							bundle.putString("displayName", folder.displayName);
							it.putExtras(bundle);
						}
						LogUtil.i("SingleFolderAdapter", foldername + " ------ ");
						accountFloders.setResult(AccountFolders.RESULT_CODE, it);
						accountFloders.finish();
					}
				}
			}
		});

		return convertView;
	}

	// 依次在普通文件夹、标签和顶层文件夹中按名称查找
	private FolderInfoHolder getFolderInfoHolderByName(String foldername) {
		// Returns the first holder whose name equals foldername, searching new folders, then
		// labels, then top folders; a null list ends the search with null even if a later list
		// would match. foldername must not be null.
		if (accountFloders.getNewFolders() == null) {
			return null;
		}
		List<FolderInfoHolder> folders = accountFloders.getNewFolders();
		for (FolderInfoHolder holder : folders) {
			if (foldername.equals(holder.name)) {
				return holder;
			}
		}
		if (accountFloders.getLabelFolders() == null) {
			return null;
		}
		List<FolderInfoHolder> mlabelFolder = accountFloders.getLabelFolders();

		for (FolderInfoHolder holder : mlabelFolder) {
			if (foldername.equals(holder.name)) {
				return holder;
			}
		}
		if (accountFloders.getTopFolders() == null) {
			return null;
		}
		List<FolderInfoHolder> mTopFolders = accountFloders.getTopFolders();
		for (FolderInfoHolder holder : mTopFolders) {
			if (foldername.equals(holder.name)) {
				return holder;
			}
		}
		return null;
	}

	/**
	 * Builds a fresh popup on each tap of the more button, with two entries, rename and delete,
	 * anchored below the button and 150 dp wide.
	 */
	private void initPopuptWindow(final View view, final int position) {
		Preferences pref = Preferences.getPreferences(context);
		final Account mAccount = pref.getAccount((String) listItems.get(position).get("uuid"));

		mPopupWindowListView = new ListView(context);
		mPopupWindowListView.setDivider(context.getResources().getDrawable(R.color.divide_color));
		mPopupWindowListView.setDividerHeight(1);

		List<String> dataList = new ArrayList<String>();

		dataList.add("重命名");
		dataList.add("删除");

		String checked = (String) listItems.get(position).get("checked");

		mPopupWindowListView.setAdapter(
				new ArrayAdapter<String>(context, R.layout.message_view_spinner_dropdown_item, R.id.content, dataList));

		mPopupWindowListView.setFocusable(true);
		mPopupWindowListView.setFocusableInTouchMode(true);
		mPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// iconId comes from the row color: a plain folder gets folder_icon_folder. For a
				// label, index is set to the literal "1", so the digit check always passes and
				// iconId becomes 1 whatever the color; color "12" gives 1. The starting value
				// R.drawable.icon is replaced in both branches.
				String colorString = (String) listItems.get(position).get("color");
				String index = colorString;
				int iconId = R.drawable.icon;
				if (!TextUtils.isEmpty(colorString) && !colorString.equals("-1")) {
					index = "1";
					boolean isNumber = true;
					for (int i = 0; i < index.length(); i++) {
						if (!Character.isDigit(index.charAt(i))) {
							isNumber = false;
							break;
						}
					}
					if (isNumber) {
						int tempIndex = Integer.parseInt(index);
						iconId = (tempIndex >= LabelColors.length ? 1 : tempIndex);
					}
				} else {
					iconId = R.drawable.folder_icon_folder;
				}
				// Both entries hand the row's title, folder name and parent to AccountFolders with
				// mode FOLDER_RENAME or FOLDER_DELETE and open its custom-folder dialog. They then
				// record the row in the tag fields for the later callback.
				switch (pos) {
				case 0:
					SingleFolderAdapter.this.accountFloders.setCurrentRenameFolderName((String) listItems.get(position).get("title"),
							(String) listItems.get(position).get("foldername"),
							(String) listItems.get(position).get("parentFolder"), iconId, "0", UICommon.FOLDER_RENAME);

					SingleFolderAdapter.this.accountFloders.showDialog(AccountFolders.DIALOG_CUSTOME_FOLDER);

					tagPosition = position;
					tagFoldername = (String) listItems.get(position).get("foldername");
					tagTitle = (String) listItems.get(position).get("title");
					break;
				case 1:
					SingleFolderAdapter.this.accountFloders.setCurrentRenameFolderName((String) listItems.get(position).get("title"),
							(String) listItems.get(position).get("foldername"),
							(String) listItems.get(position).get("parentFolder"), iconId, "0",
							UICommon.FOLDER_DELETE);
					SingleFolderAdapter.this.accountFloders.showDialog(AccountFolders.DIALOG_CUSTOME_FOLDER);

					tagPosition = position;
					tagFoldername = (String) listItems.get(position).get("foldername");
					tagTitle = (String) listItems.get(position).get("title");
					break;
				}

				// Dismissing here also fires the dismiss listener, which restores the normal more
				// icon.
				mPopupWindow.dismiss();
			}

		});
		// The last argument makes the popup focusable so its list takes input; together with
		// outside touch, a tap outside the popup dismisses it.
		mPopupWindow = new PopupWindow(mPopupWindowListView, UICommon.dip2px(context, 150.0F),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_message_view_popup));

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setImgBackground((ImageView) view, false, context);
			}
		});

		mPopupWindow.showAsDropDown(view);
	}

	/**
	 * Callbacks for remote rename and delete; each reads the row at tagPosition, so a popup action
	 * must have set it before the controller reports back.
	 */
	public ActivityListener mListener = new ActivityListener() {

		@Override
		public void renameRemoteFolderFinished(Account account) {
			// Writes the remembered name and title back into the row only when all three tag
			// fields are set.
			if (tagPosition >= 0 && !tagFoldername.equals("") && !tagTitle.equals("")) {
				listItems.get(tagPosition).put("foldername", tagFoldername);
				listItems.get(tagPosition).put("title", tagTitle);
			}

			// The folder relisting and refresh run later through mHandler; tagPosition stays set
			// here because that runnable still reads the row's uuid.
			mHandler.post(new Runnable() {
				public void run() {
					try {
						Preferences pref = Preferences.getPreferences(context);
						Log.e("tagPosition", tagPosition + "");
						String uuid = (String) listItems.get(tagPosition).get("uuid");
						final Account mAccount = pref.getAccount(uuid);
						if (mAccount != null) {
							IMessagingController mc = IMessagingControllerFactory.create(mAccount,
									(ThinkMailSDKManager.instance.getApplication()));
							if (mc == null) {
								return;
							}
							// The fresh list goes to accountFloders.mListener; a null controller
							// returns from run early, which also skips the notifyDataSetChanged
							// below.
							mc.listFolders(mAccount, true, accountFloders.mListener);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					notifyDataSetChanged();
				}
			});
			// The color picks the folder or label success message, with the same empty or "-1"
			// rule as getView.
			String color = listItems.get(tagPosition).get("color").toString();
			if (TextUtils.isEmpty(color) || color.equals("-1")) {
				UICommon.showShortToast(TipType.info,
						context.getString(R.string.remote_folder_rename_success), 0);
			} else {
				UICommon.showShortToast(TipType.info,
						context.getString(R.string.remote_label_rename_success), 0);
			}
			// Only name and title are cleared; tagPosition is kept for the posted runnable.
			tagFoldername = "";
			tagTitle = "";
			super.renameRemoteFolderFinished(account);
		}

		@Override
		public void renameRemoteFolderFailed(Account account, String errorMessage) {
			// A plain folder shows the server's error text, while a label shows a fixed failure
			// message.
			String color = listItems.get(tagPosition).get("color").toString();
			if (TextUtils.isEmpty(color) || color.equals("-1")) {
				UICommon.showShortToast(TipType.error, errorMessage, 0);
			} else {
				UICommon.showShortToast(TipType.error, context.getString(R.string.remote_label_rename_fail), 0);
			}
			tagFoldername = "";
			tagTitle = "";
			super.renameRemoteFolderFailed(account, errorMessage);
		}

		@Override
		public void deleteRemoteFolderFinished(Account account, long folderId, int folderType) {
			// Folder type 5 removes that label from the local messages by its id; any failure
			// there is ignored so the success path continues.
			if (5 == folderType) {
				try {
					LocalStore localStore = account.getLocalStore();
					localStore.removeMessagesLabel(folderId);
				} catch (Exception e) {
				}
			}
			// The color is read now, before posting, because the posted runnable resets
			// tagPosition to -1 once it has asked for the folder list.
			String color = listItems.get(tagPosition).get("color").toString();
			mHandler.post(new Runnable() {
				public void run() {
					Preferences pref = Preferences.getPreferences(context);
					String uuid = (String) listItems.get(tagPosition).get("uuid");
					final Account mAccount = pref.getAccount(uuid);
					if (mAccount != null) {
						IMessagingController mc = IMessagingControllerFactory.create(mAccount,
								(ThinkMailSDKManager.instance.getApplication()));
						if (mc == null) {
							return;
						}
						mc.listFolders(mAccount, true, accountFloders.mListener);
					}
					tagPosition = -1;
				}
			});

			if (TextUtils.isEmpty(color) || color.equals("-1")) {
				UICommon.showShortToast(TipType.info,
						context.getString(R.string.remote_folder_delete_success), 0);
			} else {
				UICommon.showShortToast(TipType.info,
						context.getString(R.string.remote_label_delete_success), 0);
			}
			super.deleteRemoteFolderFinished(account, folderId, folderType);
		}

		@Override
		public void deleteRemoteFolderFailed(Account account, String errorMessage) {
			// Acts only while a delete is pending; with tagPosition at -1 the callback shows
			// nothing and does not call super.
			if (tagPosition != -1) {
				String color = listItems.get(tagPosition).get("color").toString();
				if (TextUtils.isEmpty(color) || color.equals("-1")) {
					UICommon.showShortToast(TipType.error, errorMessage, 0);
				} else {
					UICommon.showShortToast(TipType.error,
							context.getString(R.string.remote_label_delete_failed), 0);
				}
				tagPosition = -1;
				super.deleteRemoteFolderFailed(account, errorMessage);
			}
		}
	};

	class FolderListHandler extends Handler {
	}

	/**
	 * Created during construction with the default Handler constructor, so posted work runs on the
	 * looper of the thread that built the adapter.
	 */
	FolderListHandler mHandler = new FolderListHandler();

	/**
	 * Returns false and shows a warning when the name contains a slash, comma, percent, double
	 * quote, semicolon, bar, ampersand, dot, asterisk, backslash, or ASCII or full-width
	 * parenthesis; any other name returns true, an empty one included. A null name throws.
	 */
	final boolean chechInputFolerName(String inputString) {
		boolean isSeccess = true;
		if (inputString.contains("/") || inputString.contains(",") || inputString.contains("%")
				|| inputString.contains("\"") || inputString.contains(";") || inputString.contains("|")
				|| inputString.contains("&") || inputString.contains(".") || inputString.contains("*")
				|| inputString.contains("\\") || inputString.contains("(") || inputString.contains("（")
				|| inputString.contains(")") || inputString.contains("）")) {

			String sign = "\" , % ' ; | & . * \\ （） ()";
			UICommon.showShortToast(TipType.warn,
					String.format(context.getString(R.string.valid_folder_name_input), sign), 0);
			isSeccess = false;

		}

		return isSeccess;
	}

	/**
	 * Opens the named local folder read-only just long enough to build a FolderInfoHolder from it,
	 * and the finally block closes the folder on both paths; any exception yields null.
	 */
	final FolderInfoHolder getFolder(Context context, String folder, Account account) {
		LocalStore.LocalFolder lFolder = null;
		try {
			LocalStore localStore = account.getLocalStore();
			lFolder = localStore.getFolder(folder);
			lFolder.open(Folder.OpenMode.READ_ONLY);
			return new FolderInfoHolder(context, lFolder, account);
		} catch (Exception e) {
		} finally {
			if (lFolder != null) {
				lFolder.close();
			}
		}
		return null;
	}

	/**
	 * 设置按钮背景
	 * 
	 * @param view
	 */
	private void setImgBackground(ImageView view, boolean selected, Context context) {
		if (selected) {
			view.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_more_press));
		} else {
			view.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_more));
		}
	}

	/**
	 * Gives a row view full width and a height of the given dp converted to pixels, using
	 * AbsListView params so a list accepts them.
	 */
	private void setContainerViewHeight(int height, View view, Context context) {
		AbsListView.LayoutParams cv_layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cv_layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		cv_layoutParams.height = UICommon.dip2px(context, height);
		view.setLayoutParams(cv_layoutParams);
	}

}
