/*
 * Shows the first-run guide as three swipeable image pages built up front. All pages are inflated
 * in onCreate and kept in views, and the PagerAdapter only attaches and detaches those same views.
 * Only the last page takes clicks, which open login and close the guide. The first-open setting is
 * cleared as soon as the guide is created, before any page is viewed.
 */
package com.evledex.thinkmail.ui.setup.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.ThinkMailAppSetting;
import com.evledex.thinkmail.ui.setup.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * OA邮箱首次打开时的引导页：左右滑动浏览，点击最后一页进入登录
 */
public class OAGuideActivity extends Activity implements View.OnClickListener {
	/**
	 * The page order follows this array, and the last entry is the page that takes the click.
	 */
	private static final int[] GUIDE_IMAGES = new int[] { R.drawable.oa_guide_1, R.drawable.oa_guide_2,
			R.drawable.oa_guide_3 };
	/**
	 * Owns every page view for the activity's life; the adapter reuses these views and never
	 * inflates new ones.
	 */
	private List<View> views = new ArrayList<View>();

	public static void startGuide(Context context) {
		Intent intent = new Intent(context, OAGuideActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Theme and window feature are set before super.onCreate and setContentView, because
		// requestWindowFeature must run before content is added.
		setTheme(R.style.theme_blue);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_guide_viewpager);
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			// attachToRoot is false because the adapter, not the inflater, adds each page to the
			// pager.
			View view = inflater.inflate(R.layout.oa_netdisk_guide, viewPager, false);
			((ImageView) view.findViewById(R.id.img_guide)).setImageResource(GUIDE_IMAGES[i]);
			// 只有最后一页可点击，进入登录
			if (i == GUIDE_IMAGES.length - 1) {
				view.setOnClickListener(this);
			}
			views.add(view);
		}
		// Pages are prebuilt, so instantiateItem attaches the stored view and returns it as the
		// page key, and isViewFromObject checks identity against that key.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view; it stays in views and is added again when the pager
				// returns to that position.
				container.removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}
		});
		// 引导只在首次打开时出现
		ThinkMailAppSetting.getInstance(this).setIsFirstOpened(false);
	}

	@Override
	public void onClick(View v) {
		// finish removes the guide from the back stack, so pressing back on login does not show it
		// again.
		LoginActivity.actionNewLoginAccount(this);
		finish();
	}
}
