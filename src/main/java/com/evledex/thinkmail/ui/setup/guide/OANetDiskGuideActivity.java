/*
 * Shows a swipeable guide built from images saved by the image download service, then moves on to
 * the account list. There is one page per image file. Leaving happens by tapping the last page or
 * pulling past its right edge. If there are no images, the activity skips straight to the accounts
 * screen. On each path the first-open flag for the dynamic net disk is cleared first, so the guide
 * is not treated as first-open again.
 */
package com.evledex.thinkmail.ui.setup.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.ThinkMailAppSetting;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.service.DownloadImageIntentService;
import com.evledex.thinkmail.ui.Accounts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态网盘欢迎界面
 *
 */
public class OANetDiskGuideActivity extends Activity implements View.OnClickListener {
	private ViewPager mViewPager;
	private TextView startBtn;
	private int currIndex = 0;
	/**
	 * These are read from the ViewPager's private fields by reflection. rightEdge stays null if
	 * that lookup fails.
	 */
	private EdgeEffectCompat leftEdge;
	private EdgeEffectCompat rightEdge;
	/**
	 * These are the page views in display order. The adapter serves them by position.
	 */
	private List<View> views = new ArrayList<View>();

	public static void startGuide(Context context) {
		Intent intent = new Intent(context, OANetDiskGuideActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme and the no-title feature must be set before setContentView, or requesting the
		// window feature throws.
		setTheme(R.style.theme_blue);
		//去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_guide_viewpager);
		initView();
		// The flag is cleared as soon as the guide is created, so it stays cleared even if the
		// user leaves some other way.
		setIsFirstOpenState();
	}

	/**
	 * 获取下载图片列表
	 */
	private List<File> getListImages(){
		// Returns null when the directory is missing or cannot be listed. The order of files from
		// listFiles is not specified, so the page order is not either.
		List<File> mListFile=null;
		File file=new File(DownloadImageIntentService.filepath);
		if(file.exists()&&file.isDirectory()){
			File[] fileArr= file.listFiles();
			if(fileArr==null){
				return null;
			}
			mListFile=new ArrayList<File>();
			for(int i=0;i<fileArr.length;i++){
				mListFile.add(fileArr[i]);
			}
		}
		return mListFile;
	}

    private void initView() {
		initViewPage();
		LayoutInflater mInflater = LayoutInflater.from(this);

		List<File> mListFile=getListImages();
		// An empty or missing list leads to the else branch, which opens the accounts screen
		// without showing the guide.
		if(mListFile!=null&&mListFile.size()>0){
			LogUtil.e("OANetDiskGuideActivity","------"+ mListFile+"------");
			for (int i = 0; i < mListFile.size(); i++) {
				View view = mInflater.inflate(R.layout.oa_netdisk_guide, mViewPager, false);//格式化每个视图
				try {
					((ImageView)view.findViewById(R.id.img_guide)).setImageBitmap(BitmapFactory.decodeStream(new FileInputStream(mListFile.get(i))));//装载图片文件
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// Only the last page gets the click listener, so a tap exits only from the final
				// image.
				if (i == mListFile.size() - 1) {
					view.setOnClickListener(this);
				}
				views.add(view);
			}
			//ViewPager相关Adapter
			PagerAdapter mPagerAdapter = new PagerAdapter() {
				@Override
				public boolean isViewFromObject(View view, Object object) {
					// instantiateItem returns the view itself, so an identity check matches a page
					// to its key.
					return view == object;
				}

				@Override
				public int getCount() {
					return views.size();
				}

				@Override
				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(views.get(position));
				}

				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(views.get(position));
					return views.get(position);
				}
			};
			mViewPager.setAdapter(mPagerAdapter);
		}else{
			setIsFirstOpenState();
			Accounts.actionAccounts(this);
			finish();
		}
	}

    private void initViewPage() {
        mViewPager = ((ViewPager) findViewById(R.id.guide_viewpager));
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        try {
            Field mLeftEdgefield = mViewPager.getClass().getDeclaredField("mLeftEdge");
            Field mRightEdgefield = mViewPager.getClass().getDeclaredField("mRightEdge");
            // getDeclaredField throws rather than returning null, so a missing field is handled by
            // the catch block, which leaves the edges null.
            if (mLeftEdgefield != null && mRightEdgefield != null) {
                mLeftEdgefield.setAccessible(true);
                mRightEdgefield.setAccessible(true);
                leftEdge = (EdgeEffectCompat) mLeftEdgefield.get(mViewPager);
                rightEdge = (EdgeEffectCompat) mRightEdgefield.get(mViewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Tapping the last page clears the flag and opens the accounts screen in its dynamic-page
	 * mode.
	 */
	@Override
	public void onClick(View v) {
		setIsFirstOpenState();
		Accounts.actionAccountsFromDynamicPage(this);
		finish();
	}

    private void setIsFirstOpenState(){
    	ThinkMailAppSetting.getInstance(this).setIsFirstdynamicNetdiskOpened(false);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            currIndex = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // An unfinished right-edge effect means the user pulled past the last page, so any
            // scroll state change at that point leaves the guide. When reflection failed, only the
            // tap exit remains.
            if (rightEdge != null && !rightEdge.isFinished()) {
				setIsFirstOpenState();
				Accounts.actionAccountsFromDynamicPage(OANetDiskGuideActivity.this);
				finish();
            }
        }
    }
}
