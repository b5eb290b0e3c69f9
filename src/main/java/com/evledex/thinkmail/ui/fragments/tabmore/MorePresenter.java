/*
 * Presenter for the More tab that holds the view given at construction and pushes results to it.
 * start only supplies banner data. getMailSize wraps the MailSizeGetManager callback in an RxJava
 * Observable, delivers the result on the Android main thread and formats used and limit sizes into
 * display strings for showMainSizeInfo. Errors reach an empty handler, so after a failed request
 * the view keeps whatever it showed before.
 */
package com.evledex.thinkmail.ui.fragments.tabmore;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.ui.mailsize.MailSizeGetManager;
import com.evledex.thinkmail.ui.mailsize.MailStorageInfo;
import com.evledex.thinkmail.ui.mailsize.interfaces.IOnInform;
import com.evledex.thinkmail.ui.util.UintUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MorePresenter  implements MoreContract.Presenter{
    /**
     * 更多视图接口
     */
    private final MoreContract.View mMoreView;

    public MorePresenter(MoreContract.View view) {
        LogUtil.i("MorePresenter", "MorePresenter construct is loaded");
        mMoreView = view;
    }

    /**
     * 初始化自定义Banner
     */
    @Override
    public void start() {
        // 获取Banner资源信息
        getAdBannerInfo();
    }

    /**
     * 获取广告资源信息
     */
    @Override
    public void getAdBannerInfo() {
        // 自定义Banner图片数据资源集合
        List<String> imgUrls = new ArrayList<>();
        // A fixed list of five remote image addresses is handed straight to the view; nothing is
        // fetched or checked here.
        imgUrls.add("http://upload.jianshu.io/admin_banners/web_images/2816/0fc13ab426177a47b4b77d597c2be68f33193377.jpg");
        imgUrls.add("http://upload.jianshu.io/admin_banners/web_images/2815/2391fa7a6c377ef8cc05cffc4a487401c60cc710.jpg");
        imgUrls.add("http://upload.jianshu.io/admin_banners/web_images/2295/dcc46ceef44b1df38b934c68043e43b1dd7d6f4d.jpg");
        imgUrls.add("http://upload.jianshu.io/admin_banners/web_images/2474/259a36ccbca577c3064c68ab3c0f1834d77456d7.png");
        imgUrls.add("http://upload.jianshu.io/admin_banners/web_images/2771/eb70e179eeddedbbde81b9c3797dba62982f0ec9.png");

        mMoreView.showAdBanner(imgUrls);
    }

    @Override
    public void getMailSize(final Context mContext, final Account mAccount) {
        // No subscribeOn is applied, so subscribe and the manager call run on the caller's thread
        // as soon as subscribe is called below. observeOn moves only the emitted events to the
        // main thread.
        Observable.create(new ObservableOnSubscribe<MailStorageInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<MailStorageInfo> e) throws Exception {
                //耗时操作
                MailSizeGetManager.getInstance().getMailStorageSize(mContext, mAccount, new IOnInform() {
                    @Override
                    public void onSuccess(MailStorageInfo mailStorageInfo) {
                        // Success emits exactly one value and completes. onFail emits an error
                        // instead, which the empty onError drops.
                        e.onNext(mailStorageInfo);
                        e.onComplete();
                    }

                    @Override
                    public void onFail() {
                        e.onError(new Throwable("request mail size fail"));
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MailStorageInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MailStorageInfo mailStorageInfo) {
                        // Both sizes arrive as numeric strings and are multiplied by 1024 before
                        // readableFileSize, so "2048" becomes 2097152. The used part gets a
                        // trailing "/" so the fragment can print it before the total.
                        String head = UintUtil.readableFileSize(Long.parseLong(mailStorageInfo.getMessageSize()) * 1024) + "/";
                        String foot = UintUtil.readableFileSize(Long.parseLong(mailStorageInfo.getLimitMessageSize()) * 1024);
                        if (mMoreView != null) {
                            // Arguments are (total, used): foot is the limit and head the used
                            // amount, matching showMainSizeInfo's parameter order.
                            mMoreView.showMainSizeInfo(foot,head);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
