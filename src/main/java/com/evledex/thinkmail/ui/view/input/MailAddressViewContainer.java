/*
 * Lays out recipient address chips and a trailing AutoCompleteTextView in a wrapping flow, and
 * turns typed text into MailContact chips. Typing is debounced: each text change reschedules a 500
 * ms TimerTask whose message reaches the Handler, which splits or commits the text and asks the
 * adapter to query and filter suggestions. mContactList and mChildViewList stay index-parallel,
 * and each chip is inserted at the child index equal to its list index, ahead of the input, so one
 * index serves the views and both lists. The input is looked up in onFinishInflate, so chips can
 * only be added after inflation; the delete key removes chips through flags on the static, shared
 * SearchRemoteHelper.
 */
package com.evledex.thinkmail.ui.view.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.provider.AddressProvider;
import com.evledex.thinkmail.lib.search.SearchRemoteHelper;
import com.evledex.thinkmail.ui.contact.QueryDatabaseHandler;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 邮件地址
 *
 */
public class MailAddressViewContainer extends LinearLayout implements MailAddressItemLayout.OnAddressItemChangeListener {
    public static String TAG = "MailAddressViewContainer";

    /**
     * Separators compared with the character just before the caret in searchContactInfo; a colon
     * is handled there only as a split separator, never as one of these commit characters.
     */
    private static final char COMMIT_CHAR_SEMICOLON = ';';
    private static final char COMMIT_CHAR_COMMA = ',';
    private static final char COMMIT_CHAR_SPACE = ' ';

    // 输入地址框
    private AutoCompleteTextView mAutoCompleTextView;

    // 上一个选择的item,默认为-1,表示没有选择
    private int mLastSelIndex = -1;

    // 地址框的横竖间距
    private int mVerticalSpace;
    private int mHoritazolSpace;

    // 所有地址联系人信息
    private ArrayList<MailContact> mContactList = new ArrayList<MailContact>();
    ;

    // 所有地址子View集合
    private List<MailAddressItemLayout> mChildViewList = new ArrayList<MailAddressItemLayout>();
    ;

    private Context mContext;

    /**
     * Each listener is created once per container and attached to the input in initAutoTextView.
     */
    private final TextView.OnEditorActionListener onEditorActionListener = new MailAddressOnEditorActionListener();
    private final OnKeyListener onKeyListener = new MailAddressOnKeyListener();
    private final AdapterView.OnItemClickListener onItemClickListener = new MailAddressOnItemClickListener();
    private final OnClickListener onClickListener = new MailAddressOnClickListener();

    private TextWatcher mTextWatcher;

    public MailAddressAdapter mAdapter;

    /**
     * 获取联系人初始化
     */
    public static SearchRemoteHelper mLoadRemoteHelper = new SearchRemoteHelper();

    private boolean delete_tag1 = true;
    private boolean delete_tag2 = true;

    /**
     * A daemon timer, so its thread does not keep the process alive; it only runs the debounce
     * tasks, which hand the real work to the handler.
     */
    private Timer timer = new Timer(true);
    /**
     * The live Editable of the input from the last text change; the handler reads it when the
     * timer fires, so it sees the text as it is then.
     */
    private Editable mPendingEditable;
    /**
     * Debounce delay in milliseconds: a search runs only once 500 ms pass with no further text
     * change.
     */
    private long distanceTime = 500L;
    private TimerTask task = null;

    public MailAddressViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styled spacing is read only here, so a container built with the context-only constructor
        // keeps both spacings at 0.
        initAttr(context, attrs);

        mContext = context;
    }

    public MailAddressViewContainer(Context context) {
        super(context);
        mContext = context;
    }

    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MailAddressView);
        // getDimension returns pixels, so the defaults 5 and 3 are raw pixels; index 0 is the
        // vertical spacing, index 1 the horizontal.
        mVerticalSpace = (int) a.getDimension(0, 5);
        mHoritazolSpace = (int) a.getDimension(1, 3);
        a.recycle();
    }

    /**
     * 删除联系人信息
     */
    private void removeContact(int index) {

        // Out-of-range indexes, including -1 from getItemIndex for an unknown contact, are
        // ignored. The child view, list entry and cache entry are removed at the same index, which
        // holds because chips occupy children 0..n-1 in list order.
        if (index >= 0 && index < mChildViewList.size()) {
            removeViewAt(index);
            mChildViewList.remove(index);
            MailContact mc = mContactList.remove(index);
            MailContactCache.getInstance().remove(mc);
        }
    }

    private void addMailContact(String address) {
        if (!TextUtils.isEmpty(address)) {
            // Surrounding whitespace is stripped so the duplicate check compares bare addresses.
            String address1 = address.trim();
            MailContact mc = new MailContact(address1);
            addMailContactItem(mc);
        }

    }

    public void addMailContact(MailContact mc) {
        if (mc != null) {
            addMailContactItem(mc);
        }

    }

    public void addMailContact(ArrayList<MailContact> mcs) {
        if (mcs != null) {
            // Each entry goes through the null check and duplicate rejection of
            // addMailContactItem, so an address repeated in the list yields one chip.
            for (MailContact msc : mcs) {
                addMailContact(msc);
            }
        }
    }

    public void setSelUnvalidContact() {
        if (!mAutoCompleTextView.hasFocus()) {
            mAutoCompleTextView.hasFocus();
        }
        // Every invalid contact's chip is selected, and mLastSelIndex ends on the last of them;
        // unSelectLastItem later deselects only that chip.
        for (int i = 0; i < mContactList.size(); i++) {
            // 标记不合法地址
            MailContact item = mContactList.get(i);
            if (!item.isValid()) {
                mChildViewList.get(i).setSelected(true);
                mLastSelIndex = i;
            }
        }
    }

    @SuppressLint("NewApi")
    public void creatMailContact() {

        // Nothing typed means nothing to commit; otherwise the whole text becomes one contact,
        // with no splitting on separators, and the input is cleared.
        if (mAutoCompleTextView == null || mAutoCompleTextView.getText().toString().isEmpty()) {
            return;
        }
        addMailContact(mAutoCompleTextView.getText().toString());
        mAutoCompleTextView.getText().clear();
    }

    /**
     * 判断地址是否已存在（忽略大小写）
     */
    private boolean hasContactItem(String address) {
        boolean isExist = false;
        for (int i = 0; i < mContactList.size(); i++) {
            MailContact obj = mContactList.get(i);
            if (obj.getAddress().equalsIgnoreCase(address)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    private void setDropDownOffset() {
        if (mAutoCompleTextView != null) {
            int[] a = new int[2];
            // Shifts the suggestion dropdown left by the input's x position in the window, e.g. an
            // input at x=240 gets offset -240, so the dropdown starts at the window's left edge
            // rather than under the input.
            mAutoCompleTextView.getLocationInWindow(a);
            mAutoCompleTextView.setDropDownHorizontalOffset(-a[0]);
        }
    }

    private boolean deleteSelItem() {
        boolean handled = false;
        // 控制EditText文本框的光标是否显示
        if (TextUtils.isEmpty(mAutoCompleTextView.getEditableText())) {
            int index = mContactList.size() - 1;
            if (index >= 0) {
                // With the change flag set, the last chip is removed and that flag reset; with the
                // delete flag set, the last chip is removed and the flag stays set, so each
                // further press removes another chip; otherwise the flag is only set, so this
                // press removes nothing and the next one does. The flags live on the static
                // helper, so every container shares them.
                if (mLoadRemoteHelper.isChangeTag()) {
                    removeContact(index);
                    mAutoCompleTextView.setCursorVisible(true);
                    mLoadRemoteHelper.setChangeTag(false);
                    return true;
                } else if (mLoadRemoteHelper.isDeleteTag()) {
                    removeContact(index);
                    mAutoCompleTextView.setCursorVisible(true);
                    return true;
                } else {
                    mLoadRemoteHelper.setDeleteTag(true);
                }

            }
        }
        // handled is never changed, so reaching here returns false and lets the key event
        // continue.
        return handled;
    }

    private void unSelectLastItem() {
        // The range check also covers -1, the no-selection value.
        if (mLastSelIndex >= 0 && mLastSelIndex < mChildViewList.size()) {
            mChildViewList.get(mLastSelIndex).setSelected(false);
            if (mAutoCompleTextView.isFocused()) {
                mAutoCompleTextView.setCursorVisible(true);
            }
            mLastSelIndex = -1;
        }
    }

    /**
     * 弹出软键盘
     */
    public void showSoftInput(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mAutoCompleTextView, 0);
    }

    /**
     * 移除无效地址并放回输入框重新编辑
     */
    private void clickUnVailItem(MailContact mc) {
        // Looks the contact up by identity; if found, the chip is removed first, then its address
        // replaces the input text for editing and the keyboard is requested.
        int index = getItemIndex(mc);
        if (index > -1) {
            removeContact(index);
            mAutoCompleTextView.requestFocus();
            mAutoCompleTextView.getEditableText().clear();
            mAutoCompleTextView.getEditableText().append(mc.getAddress());
            showSoftInput(mContext);
            if (mAutoCompleTextView.isFocused()) {
                mAutoCompleTextView.setCursorVisible(true);
            }
        }
    }

    private int getItemIndex(MailContact mc) {
        for (int i = 0; i < mContactList.size(); i++) {
            // Compares references, not addresses, so only the exact MailContact instance held by a
            // chip matches.
            if (mc == mContactList.get(i)) {
                return i;
            }
        }
        return -1;
    }

    private void delItem(MailContact mc) {
        // 从列表中删除
        int index = getItemIndex(mc);
        removeContact(index);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The input must be found here before any add call, because addMailContactItem and the key
        // handling dereference it.
        initAutoTextView();
    }

    private void initAutoTextView() {
        // The input is a child declared in this container's layout and found by id; without that
        // id the field stays null and no listeners are attached.
        mAutoCompleTextView = (AutoCompleteTextView) findViewById(R.id.mailcompose_auto_text);
        if (mAutoCompleTextView != null) {
            // 增加筛选过条件后的联系人集合供搜索

            Uri uri = AddressProvider.CONTENT_URI_USER_FILTER;

            getContext().getContentResolver().query(uri, null, null, null, null);
            mAdapter = new MailAddressAdapter(getContext(), null);
            // The adapter gets null as its second argument; its contents come from the
            // queryAllUserList calls in searchContactInfo followed by getFilter().filter.
            mAutoCompleTextView.setAdapter(mAdapter);
            mAutoCompleTextView.setDropDownBackgroundResource(R.color.compose_dropdown_bg_color);
            mAutoCompleTextView.addTextChangedListener(new MailAddressTextWatch());
            mAutoCompleTextView.setOnClickListener(onClickListener);
            mAutoCompleTextView.setOnKeyListener(onKeyListener);
            mAutoCompleTextView.setOnEditorActionListener(onEditorActionListener);
            mAutoCompleTextView.setOnItemClickListener(onItemClickListener);
            // 设置光标是存在的
            mAutoCompleTextView.setCursorVisible(true);
        }

    }

    public void setTextWatch(TextWatcher mTxtWatch) {
        mTextWatcher = mTxtWatch;
    }

    /**
     * 添加地址信息
     */
    private boolean addMailContactItem(MailContact mc) {
        // Returns false for a null contact or address and for a case-insensitive duplicate; true
        // means a chip was added.
        if (mc == null || mc.getAddress() == null) {
            return false;
        }
        if (hasContactItem(mc.getAddress())) {
            return false;
        }

        MailAddressItemLayout mailAddress;
        mailAddress = (MailAddressItemLayout) View.inflate(mContext, R.layout.mail_address_item_layout, null);

        mailAddress.setContact(mc);
        mailAddress.setOnAddressItemDelListener(this);
        // Inserting at index size() places the chip after existing chips and before the input,
        // keeping child index equal to list index.
        addView(mailAddress, mChildViewList.size());

        mContactList.add(mc);
        mChildViewList.add(mailAddress);

        // 设置光标
        mAutoCompleTextView.setCursorVisible(true);
        return true;
    }

    public boolean clearSelect() {

        // Moves the caret to the end of the text, then focuses the input and asks for the
        // keyboard; the result is whether focus was taken.
        mAutoCompleTextView.setSelection(mAutoCompleTextView.getText().length());
        // 设置光标
        mAutoCompleTextView.setCursorVisible(true);
        boolean isPop = mAutoCompleTextView.requestFocus();
        showSoftInput(mContext);
        return isPop;
    }

    public boolean inPopupShowing() {
        return mAutoCompleTextView.isPopupShowing();
    }

    @Override
    public void clearFocus() {
        if (mAutoCompleTextView == null) {
            return;
        }
    }

    /**
     * 自动补全地址校验器
     *
     */
    public class MailAddressValidator implements AutoCompleteTextView.Validator {

        @Override
        public CharSequence fixText(CharSequence invalidText) {
            return null;
        }

        @Override
        public boolean isValid(CharSequence text) {
            return false;
        }

    }

    /**
     * 获取邮件地址List<MailContact>
     */
    public ArrayList<MailContact> getAddressList() {
        return mContactList;
    }

    /**
     * 获取邮件地址输入框
     */
    public AutoCompleteTextView getInputView() {
        return mAutoCompleTextView;
    }

    /**
     * 获取EditText中的内容
     */
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < mContactList.size(); i++) {
            if (i != 0) {
                text.append(", ");
            }
            text.append(mContactList.get(i).getAddress());
        }
        if (mAutoCompleTextView != null) {
            if (mAutoCompleTextView.getText().length() > 0) {
                text.append(", ").append(mAutoCompleTextView.getText());
            }
        }
        return text.toString();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are placed left to right and wrap to a new line when the next one would pass
        // the container width r - l.
        final int width = r - l;
        int childCount = getChildCount();
        int currentLineTop = getPaddingTop() + mVerticalSpace;
        int currentLineLeft = getPaddingLeft();
        int currentViewHeight = 0;
        boolean isFistline = true;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (child != mAutoCompleTextView) {
                    // The wrap step uses the height of the last chip placed, not the input's, so
                    // each line advances by chip height plus vertical spacing.
                    currentViewHeight = child.getMeasuredHeight();
                }
                int childwidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // Example: width 600, no padding, spacing 3, chips 300 and 320 wide: the first
                // sits at left 0; the second would end at 303 + 320 = 623 > 600, so it moves to
                // left 0 on the next line.
                if (currentLineLeft + childwidth > width) {
                    // 换行处理
                    currentLineTop += currentViewHeight + mVerticalSpace;
                    currentLineLeft = getPaddingLeft();
                    isFistline = false;
                }
                // Until the first wrap, chips are shifted down one pixel while the input keeps the
                // line top.
                if (isFistline) {
                    if (child != mAutoCompleTextView) {
                        // 第一行的地址项向下偏移一个像素
                        child.layout(currentLineLeft, currentLineTop + 1, currentLineLeft + childwidth,
                                currentLineTop + childHeight);
                    } else {
                        child.layout(currentLineLeft, currentLineTop, currentLineLeft + childwidth, currentLineTop
                                + childHeight);
                    }

                } else {
                    // 非第一行顶部
                    child.layout(currentLineLeft, currentLineTop, currentLineLeft + childwidth, currentLineTop
                            + childHeight);
                }
                currentLineLeft += childwidth + mHoritazolSpace;
            }
        }
        // Reapplied after every layout so the dropdown offset follows the input's current
        // position.
        setDropDownOffset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Children get an AT_MOST spec of the content width, so no chip measures wider than a
        // line.
        int width = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        int height = (MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
        int childWidthMeasureSpec;
        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int childHeightMeasureSpec;
        // An AT_MOST parent passes the content height as a cap; EXACTLY and UNSPECIFIED parents
        // let children choose their height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int currentLineHeight = 0;// 当前行的高度
        int childCount = this.getChildCount();
        int currentLineTop = getPaddingTop() + mVerticalSpace;
        int currentLineLeft = getPaddingLeft();
        for (int i = 0; i < childCount; i++) {
            // 获取View实例
            View childView = this.getChildAt(i);
            if (childView.getVisibility() != GONE) {
                // 计算childView实际需要的高宽
                childView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

                int childwidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();
                // Line height is the tallest child so far plus vertical spacing; it is not reset
                // on wrap, so every later line advance uses that tallest value.
                currentLineHeight = Math.max(currentLineHeight, childHeight + mVerticalSpace);
                // 如果超过一行，则重新计算各个变量
                if (currentLineLeft + childwidth > width) {
                    currentLineTop += currentLineHeight;
                    currentLineLeft = getPaddingLeft();
                }
                currentLineLeft += childwidth + mHoritazolSpace;
            }
        }
        if (mAutoCompleTextView != null) {

            // Resizes the input to fill the rest of the final line. Example: content width 600,
            // spacing 3, chips 200 and 150, input first measured 100: currentLineLeft ends at 203
            // + 153 + 103 = 459, so lastWidth = 600 - 456 + 100 = 244, exactly the space after the
            // second chip (600 - 356). This relies on the input being the last child; its height
            // is fixed at 30 dp.
            int lastWidth = width - (currentLineLeft - mHoritazolSpace)
                    + mAutoCompleTextView.getMeasuredWidth();
            int widthSpec = MeasureSpec.makeMeasureSpec(lastWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(UICommon.dip2px(getContext(), 30),
                    MeasureSpec.EXACTLY);
            mAutoCompleTextView.measure(widthSpec, heightSpec);
            currentLineHeight = Math.max(currentLineHeight, mAutoCompleTextView.getMeasuredHeight()
                    + mVerticalSpace);
        }

        // UNSPECIFIED takes the content height; AT_MOST takes it only when smaller than the limit;
        // EXACTLY keeps the given height less padding.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = currentLineTop + currentLineHeight;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            if (currentLineTop + currentLineHeight < height) {
                height = currentLineTop + currentLineHeight;
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void removeAllViews() {
        // Removes chips only, so the input stays a child; both lists are cleared, but
        // MailContactCache entries are left as they are.
        int len = mChildViewList.size();
        for (int i = 0; i < len; i++) {
            View child = mChildViewList.get(i);
            this.removeView(child);
        }
        mChildViewList.clear();
        mContactList.clear();
    }

    private class queryTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread, so it only sends message 1; view and adapter work happen
            // in handleMessage.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The search is skipped only when the adapter has an account and LibCommon.is139Server
            // reports true for it; with no account it always runs.
            Account mAccount = mAdapter.getAccount();
            if (mAccount != null) {
                if (!LibCommon.is139Server(mAccount)) {
                    searchContactInfo(mPendingEditable);
                }
            } else {
                searchContactInfo(mPendingEditable);
            }
        }

    };

    private void searchContactInfo(Editable editable) {
        // Nothing happens with the caret at position 0 or with whitespace-only text; clearing the
        // input below fires the watcher again, and that later run stops here.
        int startIndex = Selection.getSelectionEnd(editable);
        if (startIndex > 0) {
            char currentChar = editable.charAt(startIndex - 1);
            String inputStr = editable.toString().trim();
            if (inputStr.equals("")) {
                return;
            }
            if (currentChar != COMMIT_CHAR_COMMA && currentChar != COMMIT_CHAR_SEMICOLON
                    && currentChar != COMMIT_CHAR_SPACE
                    || inputStr.contains(",") || inputStr.contains(" ") || inputStr.contains(";") || inputStr
                    .contains(":")) {
                if (inputStr.indexOf(",") != -1) {
                    strSplit(",", inputStr);
                } else if (inputStr.indexOf(" ") != -1) {
                    strSplit(" ", inputStr);
                } else if (inputStr.indexOf(";") != -1) {
                    strSplit(";", inputStr);
                } else if (inputStr.indexOf(":") != -1) {
                    strSplit(":", inputStr);
                }
            } else {
                addMailContact(inputStr.toString());
                mAutoCompleTextView.getEditableText().clear();
                mAutoCompleTextView.requestFocus();
            }
            // Uses the selected account, falling back to the current one.
            Account mActivatedAccount = Preferences.getPreferences(mContext).getSelectAccount();
            if (mActivatedAccount == null) {
                mActivatedAccount = Preferences.getPreferences(mContext).getCurrentAccount();
            }
            // Accounts whose address contains this domain string use the OA query, all others the
            // select query; both filter the adapter with the trimmed text once their query
            // finishes.
            if (mActivatedAccount.getEmail().contains("carrier.example")) {
                mAdapter.queryAllUserListForOA(mActivatedAccount.getEmail(), editable.toString(),
                        new QueryDatabaseHandler() {

                            @Override
                            public void onQueryFinish() {
                                mAdapter.getFilter().filter(editable.toString().trim());

                            }
                        });
            } else {
                mAdapter.queryAllUserListForSelect(mActivatedAccount.getEmail(), editable.toString(),
                        new QueryDatabaseHandler() {

                            @Override
                            public void onQueryFinish() {
                                mAdapter.getFilter().filter(editable.toString().trim());

                            }
                        });
            }

        }

    }

    private class MailAddressTextWatch implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Cancelling the pending task before scheduling a new one means only the last
                // change within 500 ms triggers a search.
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                task = new queryTimerTask();
                mPendingEditable = s;
                timer.schedule(task, distanceTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // Inserting a single character at position 0 clears the change flag read by
            // deleteSelItem.
            if (start == 0 && count == 0 && after == 1) {
                mLoadRemoteHelper.setChangeTag(false);
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Erasing a single character at position 0 clears the delete flag, so after the input
            // is emptied one more delete press is needed before a chip is removed.
            if (start == 0 && count == 0 && before == 1) {
                mLoadRemoteHelper.setDeleteTag(false);
            }

        }

    }

    private void strSplit(String cha, String inputStr) {
        // split takes a regular expression, but these four separators have no special meaning in
        // one, so they split literally. Empty tokens from repeated separators and tokens failing
        // checkEmail are dropped rather than kept, and the input is cleared afterward.
        String[] array = inputStr.split(cha);
        for (int i = 0; i < array.length; i++) {
            if (array[i].trim().equals("") || !LibCommon.checkEmail(array[i].trim())) {
                continue;
            }
            addMailContact(array[i].trim());
        }
        mAutoCompleTextView.getEditableText().clear();
        mAutoCompleTextView.requestFocus();
    }

    private class MailAddressOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v1) {
            // Tapping the input moves the caret to the end, refocuses it and requests the keyboard
            // through clearSelect.
            if (v1.getId() == R.id.mailcompose_auto_text) {
                clearSelect();
            }
        }
    }

    private class MailAddressOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position,
                                long id) {

            // 异常，防止ClassCastExceptiom；
            try {
                // 选定一个选项的操作
                ContactUserInfo mc = (ContactUserInfo) adapter.getAdapter().getItem(position);

                if (null != mc) {
                    MailContact mc1 = new MailContact(mc.getFirstName(), mc.getEmail(), mc.getPhone());
                    // An item without an email shows a warning toast instead of adding a chip; the
                    // typed text is cleared either way. The cache add runs before
                    // addMailContactItem applies its duplicate check.
                    if (!TextUtils.isEmpty(mc.getEmail())) {
                        // 加入收件人缓存
                        MailContactCache.getInstance().add(mc1);
                        // 成功添加联系人
                        addMailContactItem(mc1);
                    } else {
                        UICommon.showShortToast(TipType.warn, (R.string.mail_add_failed), 0);
                    }
                    mAutoCompleTextView.getEditableText().clear();
                }

            } catch (Exception e) {
                // 忽略无法识别的选项
            }

        }

    }

    private class MailAddressOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // The Next action commits the whole typed text as one contact and consumes the action.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                creatMailContact();
                handled = true;
            }
            return handled;
        }
    }

    /**
     *	监听收件人操作
     */
    private class MailAddressOnKeyListener implements OnKeyListener {
        @Override
        public boolean onKey(final View v, int keyCode, final KeyEvent event) {
            // Only key-up is handled, so key-down has already reached the text view and erased a
            // character when there was text.
            if (event.getAction() == KeyEvent.ACTION_UP) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        // 删除键：输入框为空时删除最后一个联系人
                        return deleteSelItem();
                    default:
                        break;
                }
            }
            return false;
        }
    }

    @Override
    public void delAddressItem(MailAddressItemLayout addressItem) {
        // Removes the chip holding this exact contact instance; a contact not in the list is
        // ignored.
        delItem(addressItem.getContact());
    }

    @Override
    public void clickAddressItem(MailAddressItemLayout addressItem) {
        // Tapping an invalid chip removes it and puts its address back in the input for editing;
        // valid chips stay. The keyboard hide request that follows runs for every tap.
        if (!addressItem.getContact().isValid()) {
            // 无效的地址，重新可编辑
            clickUnVailItem(addressItem.getContact());
        }
        InputMethodManager imm = (InputMethodManager) mAutoCompleTextView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAutoCompleTextView.getWindowToken(), 0);

    }

}
