/*
 * Pages through a fixed list of prebuilt Views: each page is added to the ViewPager when it is
 * instantiated and removed when it is destroyed. The View itself serves as the page key.
 */
package org.jz.virtual.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * 启动页面导航控制器
 */
public class LYSplashViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views = null;


	public LYSplashViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		View view = views.get(position);
		if (container instanceof ViewPager) {
			((ViewPager) container).removeView(view);
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = views.get(position);
		if (container instanceof ViewPager) {
			((ViewPager) container).addView(view);
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page View itself as the
		// key.
		return view == object;
	}

}
