/*
 * Base for splash screens: the constructor finds the guide, ad and logo layouts and the guide
 * pager in the activity's current view tree, and notifyFinished forwards to the callback when one
 * was given. show() is an empty hook for subclasses.
 */
package org.jz.virtual.splash;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

import org.jz.virtual.R;
import org.jz.virtual.adapter.LYSplashViewPagerAdapter;

public class SplashBase {

    protected Activity activity;

    public boolean adShown;

    public Uri targetUri = null;

    protected View guideLayout;

    protected View adLayout;

    protected ViewPager guidePager;

    protected View logoLayout;

    protected ArrayList<View> guideViews;

    protected LYSplashViewPagerAdapter guidePagerAdapter;

    private SplashCallback listener;

    public SplashBase(Activity activity, SplashCallback listener) {

        this.activity = activity;

        this.listener = listener;

        guideLayout = this.activity.findViewById(R.id.splash_guide_layout);

        adLayout = this.activity.findViewById(R.id.splash_ad_layout);

        logoLayout = this.activity.findViewById(R.id.splash_logo_layout);

        // The pager is searched inside guideLayout, so the activity must already have a content
        // view containing that layout.
        guidePager = (ViewPager) guideLayout.findViewById(R.id.splash_viewpager);

    }

    public void show(){

    }

    public void notifyFinished(){

        if (listener!=null) {
            listener.onFinished();
        }

    }

}
