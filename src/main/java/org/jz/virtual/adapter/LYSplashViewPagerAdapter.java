package org.jz.virtual.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * 启动页面导航控制器
 */
public class LYSplashViewPagerAdapter extends PagerAdapter {
	/**
	 * One page per view; index i of this list is page i.
	 */
	private ArrayList<View> views = null;


	public LYSplashViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	/**
	 * Takes the page's view off the pager, so it can be added back when the page is instantiated
	 * again.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		View view = views.get(arg1);
		if (arg0 instanceof ViewPager) {
			((ViewPager) arg0).removeView(view);
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		View view = views.get(arg1);
		if (arg0 instanceof ViewPager) {
			((ViewPager) arg0).addView(view);
		}
		return view;
	}

	/**
	 * instantiateItem returns the view itself as the page key, so identity comparison matches it.
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
