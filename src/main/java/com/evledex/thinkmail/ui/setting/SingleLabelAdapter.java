/*
 * Adapts a list of label rows for a ListView and runs rename and delete of remote labels from each
 * row's popup menu. Each row is a Map whose "uuid", "checked", "foldername" and "title" values are
 * read as Strings, and check toggles write "true"/"false" straight back into that map. The more
 * button opens a two-item popup; rename, after an input dialog and a name check, and delete both
 * go through IMessagingController with mListener as the callback. Those callbacks use tagPosition,
 * which is set when a menu item is chosen, to find the account. They then post a folder re-list to
 * mHandler, reported to accountFloders.mListener, and set changeFlag, which callers read through
 * isDataChanged.
 */
package com.evledex.thinkmail.ui.setting;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.ActivityListener;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SingleLabelAdapter extends BaseAdapter {
	/**
	 * Index into listItems of the row whose rename or delete is in flight; the callbacks read it
	 * to look up the account uuid and then set it back to -1.
	 */
	private int tagPosition = -1;//重命名或者删除标签的位置
	private String tagFoldername = "";//重命名或者删除标签的名字
	private String tagTitle = "";
	// 可串到调用类里的flag
	private boolean changeFlag = false;
	public static int ACTION_SHOW_ALL_FOLDER = 0;
	public static int ACTION_CHOOSE_FOLDER = 1;
	public int mDoWhatAction = ACTION_SHOW_ALL_FOLDER; 
	public Folder mExpectFolder;
	private Context context;
	private ListView mPopupWindowListView;
	private LayoutInflater listContainer; // 视图容器
	private List<Map<String, Object>> listItems; // 数据集合
	private PopupWindow mPopupWindow;
	private AccountLabels accountFloders;
	private int totalSize;
	private TextView tv_delete;
	private TextView tv_rename;
	private TextView tv_show_hide;
	private int topFolderCount = 0;
	/**
	 * Keeps the caller's list itself, so check toggles made by the rows change the caller's maps
	 * and are also returned by getItemDatas.
	 */
	public SingleLabelAdapter(Context context,
			List<Map<String, Object>> listItems, AccountLabels accountFloders) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.accountFloders = accountFloders;
		changeFlag = false;
	}

	public List<Map<String, Object>> getItemDatas() {
		return listItems;
	}

	@Override
	public int getCount() {
		// Also caches the size in totalSize on each call.
		totalSize = listItems.size();
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read by position from listItems directly, so getItem and getItemId are not used
		// to fetch data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Preferences pref = Preferences.getPreferences(context);
		final Map<String, Object> folderinfo = listItems.get(position);
		Account mAccount = pref.getAccount((String) folderinfo.get("uuid"));
		// listItemView is a field that getView reuses, so it only ever holds the holder of the row
		// being bound.
		listItemView = null;
		// On a new row, the view is inflated once and its children are cached in a holder stored
		// as the view tag; recycled rows get the holder back from the tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.single_label_info,
					null);
			listItemView.iconimage = (CheckBox) convertView
					.findViewById(R.id.iconimage);
			listItemView.singlfolderlayout = (RelativeLayout) convertView
					.findViewById(R.id.singlfolderlayout);
			listItemView.title = (TextView) convertView.findViewById(R.id.title);

			listItemView.checkBtn = (ImageView) convertView
					.findViewById(R.id.checkBtn);
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		String strChecked = (String) listItems.get(position).get("checked");
		final String foldername = (String) listItems.get(position).get(
				"foldername");
		listItemView.title.setText((String) listItems.get(position).get("title"));
		final CheckBox iconimage = listItemView.iconimage;
		// A tap on the row flips "checked": "false" becomes "true", and any other value becomes
		// "false". The checkbox is set by hand because the tap did not hit it. The map must hold a
		// non-null "checked" value.
		listItemView.singlfolderlayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
                    public void onClick(View v) {
						if (((String) folderinfo.get("checked"))
								.equalsIgnoreCase("false")) {
							folderinfo.put("checked", "true");
							iconimage.setChecked(true);
						} else {
							folderinfo.put("checked", "false");
							iconimage.setChecked(false);
						}
					}
				});
		// A tap on the checkbox has already toggled the widget itself, so only the map value is
		// flipped here.
		listItemView.iconimage.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				if (((String) folderinfo.get("checked"))
						.equalsIgnoreCase("false")) {
					folderinfo.put("checked", "true");
				} else {
					folderinfo.put("checked", "false");
				}
			}
		});
		// Resets the checkbox from the map on every bind, because a recycled view still shows the
		// state of the row it last displayed.
		if (strChecked.equalsIgnoreCase("true")) {
			listItemView.iconimage.setChecked(true);
		} else {
			listItemView.iconimage.setChecked(false);
		}

		listItemView.checkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the pressed icon while the popup is open; the popup's dismiss listener
				// puts the normal icon back.
				setImgBackground((ImageView) v, true, context);
				initPopuptWindow(v, position);
			}

		});
		return convertView;
	}

	private void initPopuptWindow(final View view, final int position) {
		Preferences pref = Preferences.getPreferences(context);
		final Account mAccount = pref.getAccount((String) listItems.get(
				position).get("uuid"));
		mPopupWindowListView = new ListView(context);
		mPopupWindowListView.setDivider(context.getResources().getDrawable(
				R.color.divide_color));
		mPopupWindowListView.setDividerHeight(1);
		List<String> dataList = new ArrayList<String>();
		// The order of these entries fixes the switch cases below: index 0 is rename and index 1
		// is delete.
		dataList.add("重命名");
		dataList.add("删除");

		String checked = (String) listItems.get(position).get("checked");
		final String foldername = (String) listItems.get(position).get(
				"foldername");

		mPopupWindowListView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.message_view_spinner_dropdown_item, R.id.content,
				dataList));
		// 为视图添加焦点，默认popuptWindow不自动获取焦点
		mPopupWindowListView.setFocusable(true);
		mPopupWindowListView.setFocusableInTouchMode(true);

		mPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private CustomInputDialog ccd;
			private String foldername = "";

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position2, long id) {
				// position2 is the index of the tapped menu entry, while position is the label row
				// captured from initPopuptWindow.
				mPopupWindow.dismiss();
				switch (position2) {
				case 0:
					tagPosition = position;
					ccd = new CustomInputDialog(context,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ccd.dismiss();
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// If the input is empty, a warning is shown and the dialog
									// stays open. Otherwise the dialog is closed before the name
									// check, so an illegal name closes it and shows only the
									// toast.
									String inputText = ccd.getInputText();
									foldername = (String) listItems.get(

									position).get("foldername");
									if (TextUtils.isEmpty(inputText)) {
										UICommon.showShortToast(TipType.warn,
												R.string.empty_folder_name, 0);
									} else {
										ccd.dismiss();
										boolean legal = chechInputFolerName(inputText);
										if (!legal) {
											return;
										}
										// Saves the new name for the rename callbacks;
										// renameRemoteFolderFailed clears these again.
										tagFoldername = inputText;
										tagTitle = inputText;
										IMessagingController mc = IMessagingControllerFactory
												.create(mAccount,
														ThinkMailSDKManager.instance
																.getApplication());
										if (mc == null) {
											return;
										}
										// Renames the row's current foldername to the input, for
										// example "work" to "projects"; the outcome arrives
										// through mListener.
										mc.renameRemoteFolder(mAccount,
												mListener, foldername,
												inputText);
									}
								}
							},
							context.getString(R.string.please_input_label_name),
							context.getString(R.string.cancel_action),
							context.getString(R.string.okay_action), 10, true);

					ccd.show();
					// Posted to the handler so the soft keyboard is forced open on a later loop
					// pass, after the dialog has been shown.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							((InputMethodManager) ThinkMailSDKManager.instance
									.getApplication().getSystemService(
											Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(0,
											InputMethodManager.SHOW_FORCED);

						}

					});
					mPopupWindow.dismiss();
					break;
				case 1:
					foldername = (String) listItems.get(position).get(
							"foldername");

					tagPosition = position;
					IMessagingController mc = IMessagingControllerFactory
							.create(mAccount, ThinkMailSDKManager.instance
									.getApplication());
					if (mc == null) {
						mPopupWindow.dismiss();
						return;
					}
					// Type 5 marks a custom label; deleteRemoteFolderFinished checks the same
					// value to also strip the label from local messages.
					mc.deleteRemoteFolder(mAccount, mListener, foldername,
							5);
					mPopupWindow.dismiss();
					break;
				default:
					break;
				}
			}
		});
		// The popup is 150dp wide, sized to its content in height, and focusable, so the list can
		// take the item taps.
		mPopupWindow = new PopupWindow(mPopupWindowListView,
				UICommon.dip2px(context, 150), ViewGroup.LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.bg_message_view_popup));
		// Runs on every dismissal, whether from an item tap or an outside touch, so the more icon
		// always returns to normal.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setImgBackground((ImageView) view, false, context);
			}
		});
		mPopupWindow.showAsDropDown(view);
	}

	/**
	 * Empty subclass used only to post runnables. It is created when the adapter is built, so the
	 * posts run on that thread's Looper.
	 */
	class FolderListHandler extends Handler {

	}

	private FolderListHandler mHandler = new FolderListHandler();
	ListItemView listItemView = null;

	// 事件响应类
	public ActivityListener mListener = new ActivityListener() {

		// ////////////////////////////////////////////////////////////////////
		// 重命名远程文件夹-begin
		public void renameRemoteFolderFinished(Account account) {
			// The re-list and the tagPosition reset run later on mHandler, while the flag and the
			// toast below happen at once in the callback.
			mHandler.post(new Runnable() {
				public void run() {
					Preferences pref = Preferences.getPreferences(context);
					Account mAccount = pref.getAccount((String) listItems.get(
							tagPosition).get("uuid"));

					if (mAccount != null) {
						IMessagingController mc = IMessagingControllerFactory
								.create(mAccount, ThinkMailSDKManager.instance
										.getApplication());
						if (mc == null) {
							return;
						}
						mc.listFolders(mAccount, true,
								SingleLabelAdapter.this.accountFloders.mListener);
					}
					tagPosition = -1;
				}
			});
			// Marks the labels as changed for isDataChanged even though the re-list may not have
			// finished yet.
			changeFlag = true;
			UICommon.showShortToast(TipType.info, context.getString(R.string.remote_label_rename_success), 0);
			super.renameRemoteFolderFinished(account);
		}

		public void renameRemoteFolderFailed(Account account, String reason) {
			// Clears all in-flight rename state so a later menu action starts fresh.
			tagPosition = -1;
			tagFoldername = "";
			tagTitle = "";
			UICommon.showShortToast(TipType.info, context.getString(R.string.remote_label_create_failed), 0);
			super.renameRemoteFolderFailed(account, reason);
		}
		// 重命名远程标签-end
		// ////////////////////////////////////////////////////////////////////

		//////////////////////////////////////////////////////////////////////
		// 删除远程标签-begin
		public void deleteRemoteFolderFinished(Account account, long tagId,
				int tagType) {
			// 类型5为自定义标签，需同时清除本地邮件上的该标签
			if (5 == tagType) {
				// Removing the label from local messages is best effort: any exception is ignored,
				// and the remote re-list below still runs.
				try {
					LocalStore localStore = account.getLocalStore();
					localStore.removeMessagesLabel(tagId);
				} catch (Exception exception) {}
			}
			mHandler.post(new Runnable() {
				public void run() {
					Preferences pref = Preferences.getPreferences(context);
					Account mAccount = pref.getAccount((String) listItems.get(
							tagPosition).get("uuid"));

					if (mAccount != null) {
						IMessagingController mc = IMessagingControllerFactory
								.create(mAccount, ThinkMailSDKManager.instance
										.getApplication());
						if (mc == null) {
							return;
						}
						mc.listFolders(mAccount, true,
								SingleLabelAdapter.this.accountFloders.mListener);
					}
					tagPosition = -1;
				}
			});
			changeFlag = true;
			UICommon.showShortToast(TipType.info, context.getString(R.string.remote_label_delete_success), 0);
			super.deleteRemoteFolderFinished(account, tagId, tagType);
		}

		public void deleteRemoteFolderFailed(Account account, String reason) {
			// Only the position is cleared here, because a delete never sets tagFoldername or
			// tagTitle.
			tagPosition = -1;
			UICommon.showShortToast(TipType.info, context.getString(R.string.remote_label_delete_failed), 0);
			super.deleteRemoteFolderFailed(account, reason);
		}
		// 删除远程标签-end
		// ////////////////////////////////////////////////////////////////////

	};

	/**
	 * View holder stored in each row's tag so the children are looked up only once per inflated
	 * view.
	 */
	public final class ListItemView { // 自定义控件集合
		public CheckBox iconimage;
		public RelativeLayout singlfolderlayout;
		public TextView title;
		public ImageView checkBtn;
		

	}

	/** 检查输入的文件夹名是否合法，文件夹不允许带特殊符号 */
    private boolean chechInputFolerName(String text){
        // Rejects any name that contains one of the tested ASCII or full-width characters, showing
        // the formatted warning. For example, "a.b" and "x（y" fail, while "work" passes.
        String errinfo = String.format(context.getString(R.string.valid_folder_name_input), "\" , % ' ; | & . * \\ （）()");
        if (text.contains("/") 
                || text.contains(",")
                || text.contains("%")
                || text.contains("\"")
                || text.contains(";")
                || text.contains("|")
                || text.contains("&")
                || text.contains(".")
                || text.contains("*")
                || text.contains("\\") 
                || text.contains("(")
                || text.contains("（") 
                || text.contains(")")
                || text.contains("）")){
        	UICommon.showShortToast(TipType.warn, errinfo, 0);
            return false;
        }
        return true;
    }
	

	/**
	 * Opens the named local folder read-only, wraps it in a FolderInfoHolder, and closes it in
	 * finally. Any exception, including a failed lookup, returns null.
	 */
	private FolderInfoHolder getFolder(Context context, String folder,
			Account account) {
		LocalStore.LocalFolder localFolder = null;
		try {
			LocalStore localStore = account.getLocalStore();
			localFolder = localStore.getFolder(folder);
			localFolder.open(Folder.OpenMode.READ_ONLY);
			return new FolderInfoHolder(context, localFolder, account);
		} catch (Exception e) {
			return null;
		} finally {
			if (localFolder != null) {
				localFolder.close();
			}
		}
	}

	/** 设置更多按钮背景 */
	private void setImgBackground(ImageView img, boolean pressed,
			Context context) {
		// Swaps between the pressed and the normal more icon.
		if (pressed) {
			img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_btn_more_press));
		} else {
			img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_btn_more));
		}
	}
	
	/** 标签是否已经改变过 */
	public boolean isDataChanged() {
		// Stays true once any rename or delete has succeeded, for the life of this adapter.
		return changeFlag;
	}
}
