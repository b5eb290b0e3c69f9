/*
 * Pairs the More tab's view and presenter interfaces. The presenter fetches banner data and
 * mailbox size for a given context and account. It then hands the results back through
 * showAdBanner and showMainSizeInfo, which take ready-to-display strings.
 */
package com.evledex.thinkmail.ui.fragments.tabmore;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.ui.BasePresenter;
import com.evledex.thinkmail.ui.BaseView;

import java.util.List;

/****
 * MVP，更多tab的契约类
 */
public interface MoreContract {
    interface View extends BaseView<Presenter>{

        /**
         * 加载自定义广告banner
         * @param mListImgsData
         */
        void showAdBanner(List<String> mListImgsData);

        /**
         * 加载邮箱总容量以及使用容量
         * @param totalSize 总容量
         * @param usedSize  已使用容量
         */
        void showMainSizeInfo(String totalSize, String usedSize);
    }
    /**
     * start, inherited from BasePresenter, is called by the fragment on every onStart.
     */
    interface Presenter extends BasePresenter{

        /**
         * 获取广告资源信息
         */
        void getAdBannerInfo();

        /**
         * 获取邮箱容量信息
         * @param mContext
         * @param mAccount
         */
        void getMailSize(Context mContext, Account mAccount);
    }
}
