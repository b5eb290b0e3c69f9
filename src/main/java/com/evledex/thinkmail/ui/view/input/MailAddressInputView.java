/*
 * One address field of the compose screen: a hint label, a container of contact views with an
 * auto-complete input, an add-contact button and a one-line summary of the names. Expanded, the
 * container and input are shown and get focus and the soft keyboard; collapsed, only the summary
 * is shown. Focus on the input drives the switch, because its focus listener calls setExpand with
 * the new focus state. Losing focus also has the container run creatMailContact. The selected
 * account decides whether the add button may show.
 */
package com.evledex.thinkmail.ui.view.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.search.SearchRemoteHelper;
import com.evledex.thinkmail.ui.view.AddressTextView;

import java.util.ArrayList;

/**
 * 邮箱地址输入框
 */
public class MailAddressInputView extends LinearLayout {

    private TextView mHintText;
    private MailAddressViewContainer mAddressViewContainer;
    private AutoCompleteTextView mAutoCompleteTextView;
    private OnTouchListener mTouchListener;
    public Account mAccount;
    private ImageButton mImageButton;
    private AddressTextView mAddressListText;
    public SearchRemoteHelper mLoadRemoteHelper;
    private final int more_count =3;

    public MailAddressInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Takes the helper held in MailAddressViewContainer's static field at construction time.
        // Every instance built while that field is unchanged shares the same helper.
        mLoadRemoteHelper = MailAddressViewContainer.mLoadRemoteHelper;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        // The selected account is read here, and read again on every setExpand call.
        mAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getSelectAccount();
        mHintText = (TextView) findViewById(R.id.mailcompose_hint);
        mAddressViewContainer = (MailAddressViewContainer) findViewById(R.id.mailcompose_container);
        mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.mailcompose_auto_text);
        mImageButton = (ImageButton) findViewById(R.id.mailcompose_btn_add);
        //判断账户是否有联系人
        if(!LibCommon.isHaveContactsAccount(mAccount)){
            mImageButton.setVisibility(View.GONE);
        }
        mAddressListText = (AddressTextView) findViewById(R.id.address_list_text);
        //联系人输入框获得焦点时
        mAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    //是否去搜索远程联系人
                    mLoadRemoteHelper.setDeleteTag(true);
                    mLoadRemoteHelper.setChangeTag(true);
                    mAutoCompleteTextView.setCursorVisible(true);
                    // The touch listener is called with a null MotionEvent, so any listener passed
                    // to setTouchListernet must cope with a null event.
                    if(mTouchListener!=null)
                    mTouchListener.onTouch(mAutoCompleteTextView, null);
                }else{
                    //失去焦点时，再次校验联系人数据
                    mAddressViewContainer.creatMailContact();
                    
                }
                // Runs after either branch, so gaining focus expands the field and losing it
                // collapses the field into the summary line.
                setExpand(hasFocus);
                
            }
        });
        // 展开list
        mAddressListText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setExpand(true);
            }
        });
    }
    
    /**
     * 展开并选中无效联系人，供外部调用
     */
    public void setSelUnvalidContact(){
        // The field is expanded before the container selects its invalid contact.
        setExpand(true);
        mAddressViewContainer.setSelUnvalidContact();
    }

    public void setAccount(Account mAccount) {
        // Sets the account on the container's adapter only. The mAccount field is left unchanged.
        mAddressViewContainer.mAdapter.setAccount(mAccount);
    }

    public void setHintText(String text) {
        mHintText.setText(text);
    }

    public void setHintText(int resId) {
        mHintText.setText(resId);
    }

    public void addMailContact(MailContact contact) {
        if (contact != null) {
            mAddressViewContainer.addMailContact(contact);
            updateAddressListText();
       }
    }

    public void addMailContactList(ArrayList<MailContact> contactList) {
        if( contactList !=null){
        // A list replaces what the container shows, because its views are removed first, while
        // addMailContact appends one contact. A null list leaves everything as it was.
        mAddressViewContainer.removeAllViews();
            mAddressViewContainer.addMailContact(contactList);
                updateAddressListText();
        }
    }

    public ArrayList<MailContact> getMailContactList() {
        return mAddressViewContainer.getAddressList();
    }

    public boolean requestfocus() {
        // Freezing the text makes the input's text part of its saved instance state.
        mAutoCompleteTextView.setFreezesText(true);
        return mAutoCompleteTextView.requestFocus();
    }
    
    public void setTouchListernet(OnTouchListener mTouchListener) {
        this.mTouchListener=mTouchListener;
        // The listener is kept for the focus handler and also set on the input, so it fires on
        // real touches and when focus is gained.
        mAutoCompleteTextView.setOnTouchListener(mTouchListener);
    }
    
    public void creatMailContact(){
        mAddressViewContainer.creatMailContact();
    }
    @Override
    public void clearFocus() {
        super.clearFocus();
    }

    public void setOnAddContactListener(OnClickListener OnAddContactListener) {

        mImageButton.setOnClickListener(OnAddContactListener);
    }

    /**
     * 展开时显示地址输入区域，收缩时显示地址列表文字
     */
    public void setExpand(boolean expand) {
        // Overwrites mAccount with the currently selected account, replacing any value given to
        // updateAddContactIcon.
        mAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getSelectAccount();
        mAddressListText.getText().toString();

        if (expand) {// 展开
            // INVISIBLE keeps the summary's space in the layout while the container is shown.
            mAddressListText.setVisibility(View.INVISIBLE);
            mAddressViewContainer.setVisibility(View.VISIBLE);
            if(!LibCommon.isHaveContactsAccount(mAccount)){
                mImageButton.setVisibility(View.GONE);
            }else{
                mImageButton.setVisibility(View.VISIBLE);
            }
            // If this gives the input focus, its focus listener runs setExpand(true) once more,
            // which repeats the same steps.
            mAutoCompleteTextView.requestFocus();
            mAutoCompleteTextView.setCursorVisible(true);
            mAddressViewContainer.showSoftInput(this.getContext());
        } else {// 收缩
            mAddressListText.setVisibility(View.VISIBLE);
            mAddressViewContainer.setVisibility(View.GONE);
                // The add button is hidden whenever the field collapses, whatever the account.
                mImageButton.setVisibility(View.GONE);
                mAddressListText.setText(getAddressListText(), AddressTextView.AddressTextShowType.OneLine);
        }
    }

    /**
     * 更新添加联系人图标
     */
    public void updateAddContactIcon(Account mAccount) {
        this.mAccount = mAccount;
        // The button is shown only while expanded. When the field is collapsed and the account has
        // contacts, the button's visibility is left alone until the next expand sets it.
        if (!LibCommon.isHaveContactsAccount(mAccount)) {
            mImageButton.setVisibility(View.GONE);
        } else if (isExpand()) {
            mImageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断当前的状态
     */
    public boolean isExpand() {
        // Expanded state is read from the container's visibility.
        return mAddressViewContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * 更新地址列表的文字
     */
    private void updateAddressListText() {
        mAddressListText.setText(getAddressListText(), AddressTextView.AddressTextShowType.OneLine);
    }

    /**
     * 根据输入的地址对象，得到收缩时显示的文字内容
     */
    public String getAddressListText() {
        // 这里返回到UI需要显示的地址类型
        StringBuffer b = new StringBuffer();
        // Uses the same comma join as the collapsed line: [A, B, C] gives "A,B,C". A null or empty
        // list gives an empty string.
        ArrayList<MailContact> mailContact = mAddressViewContainer.getAddressList();
        if (mailContact != null){
            for (int i = 0; i < mailContact.size(); i++) {
                if ((i) < mailContact.size() - 1) {
                    b.append(mailContact.get(i).getName()).append(",");
                } else {
                    b.append(mailContact.get(i).getName());
                }
            }
        }
        return b.toString();
    }

}
