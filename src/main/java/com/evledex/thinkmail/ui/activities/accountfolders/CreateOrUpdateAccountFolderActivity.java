/*
 * Edits a single folder or label. Intent extras choose create or update mode and folder or label
 * wording, the name is validated here, and the presenter performs the create, rename or delete.
 * Each presenter success callback shows a toast, sets a RESULT_CODE_* value and finishes, and
 * AccountFoldersActivity reads that value in onActivityResult. Failures only show a toast and
 * leave the screen open. The loading indicator is switched on before each presenter call and off
 * in every callback.
 */
package com.evledex.thinkmail.ui.activities.accountfolders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.util.StringUtil;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.dialog.ColorSelectAdapter;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;

/**
 * 创建/修改文件夹界面
 */
public class CreateOrUpdateAccountFolderActivity extends ThinkMailBaseActivity implements View.OnClickListener,CreateOrUpdateAccountFolderContract.View{
	private static final String TAG = CreateOrUpdateAccountFolderActivity.class.getSimpleName();
	/**
	 * Both launchers use this request code, and the parent checks it before reading the result
	 * code.
	 */
	public static final int RESULT_CODE = 101;
	public static final int RESULT_CODE_DELETE_SUCCESS = 102;
	public static final int RESULT_CODE_CREATE_SUCCESS = 103;
	public static final int RESULT_CODE_RENAME_SUCCESS = 104;
	/**
	 * Mode values for the "TYPE" extra. A missing extra falls back to TYPE_CREATE.
	 */
	public static final int TYPE_CREATE = 1001;
	public static final int TYPE_UPDATE = 1002;
	/**
	 * This value in the operate_object extra makes the screen work on a label; any other value, or
	 * none, means a folder.
	 */
	public static final String OPERATE_OBJECT_LABEL = "object_label";
	private static final String EXTRA_OPERATE_OBJECT = "operate_object";

	private EditText folderEditText;
	private TextView navTitle, editTextButton;
	private LinearLayout navButton;
	private GridView gridView;
	private Button deleteButton;

	private int type;
	private Context mContext;
	private String curFolderName;
	private ArrayList<String> folderNames;
	private CreateOrUpdateAccountFolderContract.Presenter presenter;

	private ColorSelectAdapter colorSelectAdapter;
	private String operateObject;

	/**
	 * Folder variant: it adds no operate_object extra, so the screen runs in folder mode. The
	 * "FOLDERAME" key must match the one read in initIntentData.
	 */
	public static void actionCreateOrUpdateAccountFolder(Activity mContext,
			int type, String folderName, ArrayList<String> folders) {
		Intent intent = new Intent(mContext,
				CreateOrUpdateAccountFolderActivity.class);
		intent.putExtra("TYPE", type);
		intent.putExtra("FOLDERAME", folderName);
		intent.putStringArrayListExtra("FOLDERNAMES", folders);
		mContext.startActivityForResult(intent, RESULT_CODE);
	}

	/**
	 * Stores operateObject as the operate_object extra; passing OPERATE_OBJECT_LABEL switches the
	 * screen to label mode.
	 */
	public static void actionCreateOrUpdateLabel(Activity mContext,
			String operateObject, int type, String folderName,
			ArrayList<String> folders) {
		Intent intent = new Intent(mContext,
				CreateOrUpdateAccountFolderActivity.class);
		intent.putExtra("TYPE", type);
		intent.putExtra("FOLDERAME", folderName);
		intent.putExtra(EXTRA_OPERATE_OBJECT, operateObject);
		intent.putStringArrayListExtra("FOLDERNAMES", folders);
		mContext.startActivityForResult(intent, RESULT_CODE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_update_accountfolder);
		mContext = this;
		// Intent data is read first because initData picks texts and visibility from type and
		// operateObject.
		initIntentData();
		initView();
		initData();
	}

	private void initIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("TYPE", TYPE_CREATE);
			curFolderName = intent.getStringExtra("FOLDERAME");
			folderNames = intent.getStringArrayListExtra("FOLDERNAMES");
			operateObject = intent.getStringExtra(EXTRA_OPERATE_OBJECT);
			if (folderNames != null)
				LogUtil.e("folderNames=" + folderNames.toString());
		}
	}

	private void initView() {
		folderEditText = (EditText) findViewById(R.id.folder_name_text);

		navTitle = (TextView) findViewById(R.id.navTitle);
		navButton = (LinearLayout) findViewById(R.id.navButton);
		navButton.setOnClickListener(this);
		editTextButton = (TextView) findViewById(R.id.folderEditText);
		editTextButton.setOnClickListener(this);

		deleteButton = (Button) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gridView);
	}

	private void initData() {
		getSupportActionBar().hide();
		presenter = new CreateOrUpdateAccountFolderPresenter(mContext, this);
		// The delete button is shown only in update mode, where an existing entry is being edited.
		deleteButton.setVisibility(type == TYPE_UPDATE ? View.VISIBLE
				: View.GONE);
		editTextButton.setText(R.string.completed);
		if (OPERATE_OBJECT_LABEL.equals(operateObject)) {
			navTitle.setText(type == TYPE_UPDATE ? R.string.edit_label
					: R.string.new_label);
			deleteButton.setText(R.string.delete_label);
			folderEditText.setHint(R.string.please_input_label_name);
		} else {
			folderEditText.setHint(R.string.please_input_folder_name);
			deleteButton.setText(R.string.delete_folder);
			navTitle.setText(type == TYPE_UPDATE ? R.string.edit_folder
					: R.string.new_folder);
		}

		// Update mode pre-fills the current name; create mode starts empty.
		if (type == TYPE_UPDATE && !TextUtils.isEmpty(curFolderName)) {
			folderEditText.setText(curFolderName);
		}
		// The color grid starts with position 0 selected, and each tap moves the selection and
		// redraws the grid.
		colorSelectAdapter = new ColorSelectAdapter(this,
				FolderList.LabelColors, 0);
		gridView.setAdapter(colorSelectAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long l) {
				colorSelectAdapter.setPosition(pos);
				colorSelectAdapter.notifyDataSetChanged();
			}
		});
		// 新建标签
		if (OPERATE_OBJECT_LABEL.equals(operateObject) && type == TYPE_CREATE) {
			gridView.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteButton:
			showDeleteialog();
			break;
		case R.id.navButton:
			finish();
			break;
		case R.id.folderEditText:
			doAddOrUpdateComplete();
			break;
		default:
			break;
		}
	}

	/**
	 * Kept as a field so the cancel listener, which is built before the dialog is assigned, can
	 * dismiss it.
	 */
	private CustomContentDialog ccd;

	@Override
	public void deteleFolderSuccess() {
		setLoading(false);
		if (OPERATE_OBJECT_LABEL.equals(operateObject)) {
			UICommon.showShortToast(TipType.info, mContext
					.getString(R.string.remote_label_delete_success), 0);
		} else {
			UICommon.showShortToast(TipType.info, mContext
					.getString(R.string.remote_folder_delete_success), 0);
		}
		setResult(RESULT_CODE_DELETE_SUCCESS);
		finish();
	}

	@Override
	public void deteleFolderFail(String msg) {
		setLoading(false);
		UICommon.showShortToast(TipType.error, msg, 0);
	}

	@Override
	public void createFolderSuccess(String newFolderName) {
		setLoading(false);
		if (OPERATE_OBJECT_LABEL.equals(operateObject)) {
			UICommon.showShortToast(TipType.info, mContext
					.getString(R.string.remote_label_create_success), 0);
		} else {
			UICommon.showShortToast(TipType.info, mContext
					.getString(R.string.remote_folder_create_success), 0);
		}
		setResult(RESULT_CODE_CREATE_SUCCESS);
		finish();
	}

	@Override
	public void createFolderFail(String msg) {
		setLoading(false);
		UICommon.showShortToast(TipType.error, msg, 0);
	}

	@Override
	public void renameFolderSuccess(String oldFolderName, String newFolderName) {
		setLoading(false);
		if (OPERATE_OBJECT_LABEL.equals(operateObject)) {
			UICommon.showShortToast(TipType.info, mContext
					.getString(R.string.remote_label_rename_success), 0);
		} else {
			UICommon.showShortToast(TipType.info, mContext
					.getString(R.string.remote_folder_rename_success), 0);
		}
		setResult(RESULT_CODE_RENAME_SUCCESS);
		finish();
	}

	@Override
	public void renameFolderFail(String msg) {
		setLoading(false);
		UICommon.showShortToast(TipType.error, msg, 0);
	}

	/**
	 * Checks run in order and stop at the first failure: empty name, forbidden characters (the
	 * toast lists them), a name already in folderNames, then the action for the mode. The
	 * duplicate check is an exact, case-sensitive match, so in update mode an unchanged name is
	 * reported as already existing.
	 */
	private void doAddOrUpdateComplete() {
		String inputText = folderEditText.getText().toString();
		if (TextUtils.isEmpty(inputText)) {
			UICommon.showShortToast(TipType.warn, R.string.empty_folder_name, 0);
		} else if (!StringUtil.chechInputFolerName(inputText)) {
			UICommon.showShortToast(TipType.warn, String.format(
					getString(R.string.valid_folder_name_input),
					"\" , % ' ; | & . * \\ \uff08\uff09 ()"), 0);
		} else {
			boolean isSame = false;
			if (folderNames != null && folderNames.size() > 0) {
				for (int i = 0; i < folderNames.size(); i++) {
					if (inputText.equals(folderNames.get(i))) {
						isSame = true;
					}
				}
			}
			if (isSame) {
				UICommon.showShortToast(TipType.warn, R.string.input_name_exists, 0);
				return;
			}
			switch (type) {
			case TYPE_CREATE:
				// The limit counts folder and label names together because the parent passes both.
				// For example, 10 folders and 5 labels already make 15 and block creation.
				if (folderNames != null && folderNames.size() >= 15) {
					UICommon.showShortToast(TipType.warn,
							R.string.folder_limitted_15, 0);
				} else {
					setLoading(true);
					// Folders always send 0xFF; labels send the selected grid position instead.
					int colorId = 0xFF;
					if (OPERATE_OBJECT_LABEL.equals(operateObject)) {
						colorId = colorSelectAdapter.getPosition();
					}
					presenter.createFolder(inputText, colorId);
				}
				break;
			case TYPE_UPDATE:
				setLoading(true);
				// The name received in the intent is used as the old name for the rename.
				presenter.renameFolder(curFolderName, inputText);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Cancel only dismisses the dialog. Confirm turns on loading and asks the presenter to delete
	 * curFolderName, and the success callback then finishes the screen.
	 */
	private void showDeleteialog() {
		String deleteConfirm = getString(R.string.is_delete_folder);
		if (OPERATE_OBJECT_LABEL.equals(operateObject)) {
			deleteConfirm = getString(R.string.is_delete_label);
		}
		ccd = new CustomContentDialog(
				mContext,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ccd.dismiss();
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setLoading(true);
						presenter.deleteFolder(curFolderName);
					}
				}, deleteConfirm, getString(R.string.cancel_action),
				getString(R.string.okay_action));
		ccd.show();
	}

}
