/*
 * Groups a CC and a BCC MailAddressInputView under one collapsible block. Collapsed, it shows a
 * single line with the contact names from both. Clicking that line expands it to the two input
 * views. Most public methods forward to one or both child views, and the add methods refresh the
 * summary line after the child has changed. Expanded or collapsed is read from the visibility of
 * the input layout, not kept in a field.
 */
package com.evledex.thinkmail.ui.view.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.ui.view.AddressTextView;

import java.util.ArrayList;

/**
 * 邮箱地址输入框
 */
public class MailAddressCCInputView extends FrameLayout implements
        View.OnClickListener {

    private MailAddressInputView mCCAddressInputView;
    private MailAddressInputView mBCCAddressInputView;
    private AddressTextView mAddressListText;
    private LinearLayout mAddressListLayout;
    private LinearLayout mAddressLayout;
    private final int moreCount = 3;

    public MailAddressCCInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views must be found before setExpand runs, since it reads them. Starting
        // collapsed changes anything only if the inflated input layout is visible.
        initViews();
        setExpand(false);
    }

    private void initViews() {
        mAddressListLayout = (LinearLayout) findViewById(R.id.address_list_layout);
        mAddressListText = (AddressTextView) findViewById(R.id.address_list_cc_text);
        mAddressLayout = (LinearLayout) findViewById(R.id.mail_input_address_layout);
        mCCAddressInputView = (MailAddressInputView) findViewById(R.id.mail_compose_address_cc_input_view);
        mBCCAddressInputView = (MailAddressInputView) findViewById(R.id.mail_compose_address_bcv_input_view);
        mCCAddressInputView.setHintText(R.string.cc);
        mBCCAddressInputView.setHintText(R.string.bc);
        mAddressListText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the summary line has this listener, so any click on it expands the block. Expanding
        // an already open block does nothing.
        setExpand(true);
    }

    public void setAccount(Account mAccount) {
        mCCAddressInputView.setAccount(mAccount);
        mBCCAddressInputView.setAccount(mAccount);
    }

    public void setTouchListernet(View.OnTouchListener mTouchListener) {
        mCCAddressInputView.setTouchListernet(mTouchListener);
        mBCCAddressInputView.setTouchListernet(mTouchListener);
    }

    public void setOnAddAddressForCCListener(
            View.OnClickListener OnAddContactListener) {

        mCCAddressInputView.setOnAddContactListener(OnAddContactListener);
    }

    public void setOnAddAddressForBCCListener(
            View.OnClickListener OnAddContactListener) {

        mBCCAddressInputView.setOnAddContactListener(OnAddContactListener);
    }

    /**
     * The summary is rebuilt after every add, even while expanded, so it stays in step with both
     * children without waiting for a collapse.
     */
    public void addMailContactForCCList(ArrayList<MailContact> contactList) {
        mCCAddressInputView.addMailContactList(contactList);
        updateAddressText();
    }

    public void addMailContactForCC(MailContact contact) {
        mCCAddressInputView.addMailContact(contact);
        updateAddressText();
    }

    public void addMailContactForBCC(MailContact contact) {
        mBCCAddressInputView.addMailContact(contact);
        updateAddressText();
    }

    public void addMailContactForBCCList(ArrayList<MailContact> contactList) {
        mBCCAddressInputView.addMailContactList(contactList);
        updateAddressText();
    }

    public ArrayList<MailContact> getMailContactForCCList() {
        return mCCAddressInputView.getMailContactList();
    }

    public ArrayList<MailContact> getMailContactForBCCCList() {
        return mBCCAddressInputView.getMailContactList();
    }

    /**
     * Forwards to the CC view, which expands its own field and then has its container select the
     * invalid contact.
     */
    public void setSelUnvalidCCContact() {
        mCCAddressInputView.setSelUnvalidContact();
    };

    public void setSelUnvalidBCCContact() {
        mBCCAddressInputView.setSelUnvalidContact();
    };

    /**
     * Runs creatMailContact on both children, CC first.
     */
    public void creatMailContact() {
        mCCAddressInputView.creatMailContact();
        mBCCAddressInputView.creatMailContact();
    };

    public void setExpand(boolean expand) {
        if (expand) {// 展开
            // Both branches check the current state first, so expanding or collapsing twice in a
            // row does nothing the second time.
            if (!isExpand()) {
                // BCC asks for focus before CC, so the CC request is the last one made when the
                // block opens.
                mBCCAddressInputView.requestFocus();
                mCCAddressInputView.requestFocus();
                mAddressListLayout.setVisibility(View.GONE);
                mAddressLayout.setVisibility(View.VISIBLE);
            }
        } else {// 收缩
            if (isExpand()) {
                mAddressListLayout.setVisibility(View.VISIBLE);
                mAddressLayout.setVisibility(View.GONE);
                // Rebuilt here so that collapsing always shows the current names from both lists.
                mAddressListText.setText(getAddressListText(),
                        AddressTextView.AddressTextShowType.OneLine);
            }
        }
    };

    /**
     * 更新添加联系人图标
     */
    public void updateAddContactIcon(Account mAccount) {
        mCCAddressInputView.updateAddContactIcon(mAccount);
        mBCCAddressInputView.updateAddContactIcon(mAccount);

    }

    private void updateAddressText() {
            mAddressListText.setText(getAddressListText(),
                    AddressTextView.AddressTextShowType.OneLine);
    }

    public boolean isExpand() {
        // State comes only from this layout's visibility. setExpand keeps mAddressListLayout set
        // the opposite way.
        return mAddressLayout.getVisibility() == View.VISIBLE;
    }

    private String getAddressListText() {
        // Joins CC names, then BCC names, with commas and no spaces. CC [A, B] and BCC [C] give
        // "A,B,C"; no contacts at all gives an empty string.
        StringBuffer b = new StringBuffer();
        ArrayList<MailContact> mailContact = mCCAddressInputView.getMailContactList();
        ArrayList<MailContact> mailContactBcv = mBCCAddressInputView.getMailContactList();
        ArrayList<MailContact> arrayList = new ArrayList<MailContact>();
        arrayList.clear();
        arrayList.addAll(mailContact);
        arrayList.addAll(mailContactBcv);
            if (arrayList.size() > 0) {
                for (int i = 0; i < arrayList.size(); i++) {
                    if ((i) < arrayList.size()-1) {
                        b.append(arrayList.get(i).getName()).append(",");
                    } else {
                        b.append(arrayList.get(i).getName());
                    }
                }
            }
        return b.toString();
    }
}
