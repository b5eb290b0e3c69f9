/*
 * Stand-in for com.youth.banner.Banner (the Banner library, not served by any registry;
 * own-written): a ViewPager of images that moves on to the next one every delay time while
 * auto play runs; a click on an image goes to the OnBannerListener.
 */
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.SimpleImageloader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final ViewPager mPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mImages = new ArrayList<Object>();
    private final List<ImageView> mImageViews = new ArrayList<ImageView>();
    private SimpleImageloader mImageLoader;
    private OnBannerListener mListener;
    private int mDelayTime = 2000;
    private boolean mAutoPlaying;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (mAutoPlaying && mImageViews.size() > 1) {
                // Going from the last image back to the first scrolls back across every page,
                // while the library's Banner adds a copy of the last and of the first image at the
                // ends so that auto play keeps moving forward.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImageViews.size(), true);
                mHandler.postDelayed(this, mDelayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(SimpleImageloader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /** Milliseconds each image shows during auto play. */
    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            mPager.setPageTransformer(true, transformer.newInstance());
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(transformer + " has no public no-argument constructor", e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(transformer + " has no public no-argument constructor", e);
        }
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages.clear();
        if (images != null) {
            mImages.addAll(images);
        }
        return this;
    }

    /** Shows the images given to setImages, from the first, and starts auto play. */
    public Banner start() {
        if (mImageLoader == null) {
            mImageLoader = new SimpleImageloader();
        }
        mImageViews.clear();
        for (int i = 0; i < mImages.size(); i++) {
            ImageView imageView = mImageLoader.createImageView(getContext());
            mImageLoader.displayImage(getContext(), mImages.get(i), imageView);
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(position);
                    }
                }
            });
            mImageViews.add(imageView);
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = mImageViews.get(position);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mPager.setCurrentItem(0, false);
        startAutoPlay();
        return this;
    }

    /**
     * Touching the pager does not pause auto play in this stub, while the library's Banner stops
     * it on touch down and starts it again on release.
     */
    public void startAutoPlay() {
        mHandler.removeCallbacks(mNext);
        mAutoPlaying = true;
        mHandler.postDelayed(mNext, mDelayTime);
    }

    public void stopAutoPlay() {
        mAutoPlaying = false;
        mHandler.removeCallbacks(mNext);
    }
}
