/*
 * Supplies the rows of the side-menu account list. refresh() rebuilds the list from Preferences
 * and drops the current account unless mShowCurrent is set. Unless hiddenAddAccount is set,
 * getCount adds one trailing row, which getView draws as the add-account entry. getView tells the
 * two row kinds apart by comparing the position with the list size. Call refresh() before the list
 * is shown, because accounts is null until then and getCount reports 0.
 */
package com.evledex.thinkmail.ui.slide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.ui.mpost.view.RoundedImageView;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边栏账号适配器
 */
public class AccountsAdapter extends BaseAdapter {

    private LayoutInflater mInflater; // 布局填充器
    /**
     * Only refresh() fills this list, and it keeps reusing the same instance after the first call.
     */
    private List<Account> accounts; // 账号列表
    private Activity mContext; // 界面上下文
    private boolean mShowCurrent; // 是否显示当前帐户
    /**
     * When true, the list has no trailing add row and new views use the menu layout with a tick
     * and a divider. Set it before views are created, because those two views are looked up only
     * when a holder is first built.
     */
    private boolean hiddenAddAccount = false; // 是否隐藏添加账号

    public AccountsAdapter(Activity context, boolean showcurrent) {
        mContext = context;
        mShowCurrent = showcurrent;
        mInflater = mContext.getLayoutInflater();
    }

    /**
     * This does not call notifyDataSetChanged, so the row count changes only when the list next
     * redraws.
     */
    public void sethiddenAddAccount(boolean flag) {
        this.hiddenAddAccount = flag;
    }

    /**
     * 过滤掉当前邮箱账号
     */
    public void refresh() {
        if (accounts == null) {
            accounts = new ArrayList<Account>();
        } else {
            accounts.clear();
        }

        // 获取当前的邮箱账号
        Account curentAccount = Preferences.getPreferences(mContext).getCurrentAccount();
        // loadAccounts() re-reads the stored accounts, so accounts added or removed elsewhere show
        // up here.
        Preferences pref = Preferences.getPreferences(mContext);
        // 重新加载一次
        pref.loadAccounts();
        // 获取邮箱账号列表
        Account[] allAccounts = pref.getAccounts();
        // 过滤掉当前账号
        for (int i = 0; i < allAccounts.length; i++) {
            Account account = allAccounts[i];
            if (!curentAccount.getEmail().equalsIgnoreCase(account.getEmail())) {
                accounts.add(account);
            } else {
                // 当前邮箱账号, 且需要显示当前的邮箱账号
                if (mShowCurrent) {
                    accounts.add(account);
                }
            }
        }
        // 通知数据改变
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取帐号
        Account account = null;
        // A position past the last account is the add row, and account stays null for it.
        if (position <= accounts.size() - 1) {
            account = accounts.get(position);
        }

        View view;
        // The layout is chosen only when a view is inflated, and a recycled view keeps the layout
        // it was inflated with.
        if (convertView == null) {
            if (hiddenAddAccount) {
                view = mInflater.inflate(R.layout.accounts_item_menu, parent, false);
            } else {
                view = mInflater.inflate(R.layout.accounts_item, parent, false);
            }
        } else {
            view = convertView;
        }
        // The holder is cached in the view's tag, so findViewById runs once per inflated view.
        AccountViewHolder holder = (AccountViewHolder) view.getTag();
        if (holder == null) {
            holder = new AccountViewHolder();
            holder.description = (TextView) view.findViewById(R.id.description);
            holder.logoImage = (RoundedImageView) view.findViewById(R.id.logoImage);
            // 未读邮件数量
            holder.account_counter = (TextView) view.findViewById(R.id.account_counter);
            // 处理侧滑菜单
            if (hiddenAddAccount) {
                // 选中图标
                holder.imageSelect = (ImageView) view.findViewById(R.id.iv_account_select);
                // 分割线
                holder.lineLayout = (RelativeLayout) view.findViewById(R.id.lineLayout);
            }
            view.setTag(holder);
        }

        if (hiddenAddAccount) {
            // The divider is hidden only under the last account row. With 3 accounts, rows 0 and 1
            // show it and row 2 hides it.
            if (position != (accounts.size() - 1)) {
                holder.lineLayout.setVisibility(View.VISIBLE);
            } else {
                holder.lineLayout.setVisibility(View.GONE);
            }
        }

        // 判断帐号信息
        if (position <= accounts.size() - 1) {
            // display account name
            holder.description.setVisibility(View.VISIBLE);
            String email = account.getEmail();
            holder.description.setText(LibCommon.getAccountDisplayName(account));

            // With the current account shown, every row uses the built-in logo for its address.
            // Otherwise a custom avatar path, stored under the email in the "data" preferences, is
            // tried first.
            if (mShowCurrent) {
                holder.logoImage.setImageResource(UICommon.getLogoByEmail(email));
            } else {
                // 加载选择的图片
                // "data"账号本地持久化数据
                SharedPreferences settings = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
                // 个人头像
                String imagePath = settings.getString(email, null);
                if (imagePath != null) {
                    try {
                        // The avatar is decoded as a 64x64 thumbnail. On failure the error is only
                        // logged and no image is set on the view.
                        Bitmap bmp = Common.getImageThumbnail(imagePath, 64, 64);
                        holder.logoImage.setImageBitmap(bmp);
                    } catch (Exception e) {
                        Log.e("AccountsAdapter", e.toString());
                    }
                } else {
                    holder.logoImage.setImageResource(UICommon.getLogoByEmail(email));
                }
            }

            // 判断账号是否一致
            Account curentAccount = Preferences.getPreferences(mContext).getCurrentAccount();
            // The address is empty when there is no current account, so the match below is false.
            String mailAddress = curentAccount == null ? "" : curentAccount.getEmail();
            boolean isCurrentAccount = false;
            if (!TextUtils.isEmpty(email) && mailAddress.equalsIgnoreCase(email)) {
                isCurrentAccount = true;
            }

            // The current account gets a coloured border, green under the purple theme, plus the
            // tick in the menu layout. Other rows reset the border and tick, because views are
            // recycled.
            if (isCurrentAccount) {
                if (Common.THEME_COLOR == R.style.theme_purple) {
                    holder.logoImage.setBorderColor(mContext.getResources().getColor(R.color.setting_green_text));
                } else {
                    holder.logoImage.setBorderColor(mContext.getResources().getColor(R.color.account_list_item_logo_border_color));
                }
                if (hiddenAddAccount) {
                    holder.imageSelect.setVisibility(View.VISIBLE);
                }
            } else {
                holder.logoImage.setBorderColor(android.graphics.Color.TRANSPARENT);
                if (hiddenAddAccount) {
                    holder.imageSelect.setVisibility(View.INVISIBLE);
                }
            }

            try {
                // The count comes from the local INBOX. If a MessagingException occurs, the
                // counter keeps whatever state it had before.
                int int_temp = account.getLocalStore().getFolder("INBOX").getUnreadMessageCount();
                if (int_temp > 0) {
                    // 当前用户不显示未读邮件数量
                    holder.account_counter.setVisibility(isCurrentAccount ? View.GONE : View.VISIBLE);
                    holder.account_counter.setText(int_temp + "");
                } else {
                    holder.account_counter.setVisibility(View.GONE);
                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        } else if (!hiddenAddAccount) {
            // add an account
            holder.description.setVisibility(View.VISIBLE);
            // Both themes use the same text and icon for the add row; only the text colour
            // selector differs.
            if (Common.THEME_COLOR == R.style.theme_purple) {
                holder.description.setText(R.string.addaccountstitle);
                holder.description.setTextColor(mContext.getResources().getColorStateList(R.color.account_list_item_text__selector_purple));
                holder.logoImage.setImageResource(R.drawable.btn_add_account);
            } else {
                holder.description.setText(R.string.addaccountstitle);
                holder.description.setTextColor(mContext.getResources().getColorStateList(R.color.account_list_item_text__selector));
                holder.logoImage.setImageResource(R.drawable.btn_add_account);
            }
            // These are reset because a recycled view may last have shown an account with a border
            // and a counter.
            holder.logoImage.setBorderColor(android.graphics.Color.TRANSPARENT);
            holder.account_counter.setVisibility(View.GONE);

        }

        return view;
    }

    /**
     * 账号数
     * 
     * @Title: getCount
     * @Description: 获取账号列表长度
     */
    @Override
    public int getCount() {
        // With 3 accounts this gives 4 rows with the add row or 3 without it, and 0 if refresh()
        // never ran.
        return accounts != null ? accounts.size() + (hiddenAddAccount ? 0 : 1) : 0;
    }

    @Override
    public Account getItem(int posotion) {
        // Returns null for the add row and for any position outside the list.
        return accounts != null && posotion <= accounts.size() - 1 ? accounts.get(posotion) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * The holder keeps the looked-up views for one row. imageSelect and lineLayout stay null for
     * views built while hiddenAddAccount was false.
     */
    class AccountViewHolder {
        // 邮箱账号
        public TextView description;
        // 邮箱未读邮件数
        public TextView account_counter;
        // 标识头像
        public RoundedImageView logoImage;

        // 选中图标
        public ImageView imageSelect;

        // 分割线
        public RelativeLayout lineLayout;
    }

}
