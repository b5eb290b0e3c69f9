/*
 * Shows the attachment net-disk files in six category tabs over a ViewPager, with one
 * NetDiskCategoryFragment per category index. onCreate reads the starting category and account
 * values from the intent, binds the six tab labels, then builds the tab list and the pager
 * adapter. Tapping a tab moves the pager to the matching index, and each page change recolours the
 * tabs so the selected one stands out. The tab list order, the click switch and the INTENT_
 * constants all use the same 0 to 5 numbering.
 */
package com.evledex.thinkmail.ui.netdisk;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件网盘，分类页面
 */
public class NetDiskCategoryActivity extends ThinkMailBaseActivity{
	/**分类类型,0-全部 1-文档，2-图片，3-视频，4-音乐，5-其它**/
	public static final int INTENT_ALL = 0;
	/**
	 * Each value is also the page index and the position of its tab in textViewList.
	 */
	public static final int INTENT_DOCUMENT = 1;
	public static final int INTENT_PICTURE = 2;
	public static final int INTENT_VIDEO = 3;
	public static final int INTENT_MUSIC = 4;
	public static final int INTENT_OTHER = 5;
	
	private ViewPager mPager = null;
	private TabCategoryFragmentAdapter mContentAdapter = null;
	
	private TextView tab_tv_category_all;
	
	 private TextView tab_tv_category_document;
	 
	 private TextView tab_tv_category_picture;
	 
	 private TextView tab_tv_category_video;
	 
	 private TextView tab_tv_category_music;
	 
	 private TextView tab_tv_category_other;
	 
	 /**
	  * Its order sets the page order, and the adapter's getCount returns its size, so it must be
	  * filled before the adapter is attached.
	  */
	 private List<TextView> textViewList = null;
	
	/**
	 * Starting page taken from the intent; it is read once at startup and not updated when the
	 * page changes.
	 */
	private int currentPos = 0;
	
	/**
	 * These four intent values are passed unchanged to every category fragment the adapter
	 * creates.
	 */
	private String emaill;
	
	private String address;
	
	private String psw;
	
	private String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setTitle(R.string.file_category);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_netdisk_category_layout);
		
		// Must run before initData, because the starting page and the fragments' arguments come
		// from these fields.
		initIntentData();
		
		initView();
		
		initData();
	}
	
	private void initIntentData(){
		// A missing extra falls back to INTENT_ALL, and absent string extras come back as null.
		currentPos = getIntent().getIntExtra("category_type", INTENT_ALL);
		emaill = getIntent().getStringExtra("email");
		address = getIntent().getStringExtra("address");
		psw = getIntent().getStringExtra("psw");
		name = getIntent().getStringExtra("name");
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		mPager =  (ViewPager)findViewById(R.id.pager);
		
		tab_tv_category_all = (TextView)findViewById(R.id.tab_tv_category_all);
		tab_tv_category_document = (TextView)findViewById(R.id.tab_tv_category_document);
		tab_tv_category_picture = (TextView)findViewById(R.id.tab_tv_category_picture);
		tab_tv_category_video = (TextView)findViewById(R.id.tab_tv_category_video);
		tab_tv_category_music = (TextView)findViewById(R.id.tab_tv_category_music);
		tab_tv_category_other = (TextView)findViewById(R.id.tab_tv_category_other);
		
		tab_tv_category_all.setOnClickListener(onClickListener);
		tab_tv_category_document.setOnClickListener(onClickListener);
		tab_tv_category_picture.setOnClickListener(onClickListener);
		tab_tv_category_video.setOnClickListener(onClickListener);
		tab_tv_category_other.setOnClickListener(onClickListener);
		tab_tv_category_music.setOnClickListener(onClickListener);
	}
	
	/**
	 * 初始化数据源，和一些Fragment项数据
	 */
	private void initData(){
		// Position in this list is the page index, e.g. the fourth entry (index 3) is the video
		// tab.
		textViewList = new ArrayList<TextView>();
		textViewList.add(tab_tv_category_all);
		textViewList.add(tab_tv_category_document);
		textViewList.add(tab_tv_category_picture);
		textViewList.add(tab_tv_category_video);
		textViewList.add(tab_tv_category_music);
		textViewList.add(tab_tv_category_other);
		
		mContentAdapter = new TabCategoryFragmentAdapter(getSupportFragmentManager());
		mPager.setAdapter(mContentAdapter);
		mPager.setOnPageChangeListener(pageChangeListener);
		setCurrentItem(currentPos);
	}
	
	   View.OnClickListener onClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Each tab id maps to its own index in textViewList, e.g. the music tab selects
	            // page 4.
	            switch (v.getId()) {
	                case R.id.tab_tv_category_all:
	                    setCurrentItem(0);
	                    break;
	                case R.id.tab_tv_category_document:
	                    setCurrentItem(1);
	                    break;
	                case R.id.tab_tv_category_picture:
	                    setCurrentItem(2);
	                    break;
	                case R.id.tab_tv_category_video:
	                    setCurrentItem(3);
	                    break;
	                case R.id.tab_tv_category_music:
	                    setCurrentItem(4);
	                    break;
	                case R.id.tab_tv_category_other:
	                    setCurrentItem(5);
	                    break;
	                default:
	                    break;
	            }
	        }
	    };
	    
		/**
		 * The tab at pos gets white text on the selected drawable, and every other tab is reset to
		 * grey text on a light grey background, e.g. pos 2 highlights only the picture tab.
		 */
		private void changeTabSelectedColor(int pos) {
			if(textViewList != null || textViewList.size() > 0){
				for (int i = 0; i < textViewList.size(); i++) {
					TextView mTextView = textViewList.get(i);
					if (i == pos) {
						mTextView.setTextColor(Color.parseColor("#ffffff"));
						mTextView.setBackgroundResource(R.drawable.tab_shape_selected);
					} else {
						mTextView.setTextColor(Color.parseColor("#666666"));
						mTextView.setBackgroundColor(Color.parseColor("#eeeeee"));

					}
				}
			}
		}
	    
	    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
	        @Override
	        public void onPageSelected(int position) {
	            if(mContentAdapter != null){
	            	changeTabSelectedColor(position);
	            }
	        }
	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        }
	        @Override
	        public void onPageScrollStateChanged(int state) {
	        }

	    };
	    
		/**
		 * mPager is null until initView has run, so calls made before that do nothing.
		 */
		private void setCurrentItem(int pos) {
			if (mPager != null&&currentPos!=-1) {
				mPager.setCurrentItem(pos);
			}
		}

	/**
	 * FragmentPagerAdapter calls getItem only for a page whose fragment is not yet held by the
	 * fragment manager.
	 */
	class TabCategoryFragmentAdapter extends FragmentPagerAdapter{
		
		/**
		 * Holds the fragment most recently built by getItem, which is not necessarily the page on
		 * screen.
		 */
		public NetDiskCategoryFragment currentFragment = null;

		public TabCategoryFragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int i) {
			// The pager asks only for 0 to count-1, so the modulo keeps i unchanged, e.g. 4 % 6 =
			// 4.
			int index = i % getCount();
			currentFragment = NetDiskCategoryFragment.newInstance(index , address, emaill , psw , name);
			return currentFragment;
		}
		@Override
		public int getCount() {
			// Six pages, one for each tab label.
			return textViewList.size();
		}
	}
	
	
}
