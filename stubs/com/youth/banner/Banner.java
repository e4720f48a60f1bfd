/*
 * Replacement for the banner library's Banner view (the real library is not available to this
 * build). It stacks one ImageView per image (filled by the ImageLoader), shows one at a time and,
 * with two or more images, advances to the next one every delayTime ms using a Handler. Clicking
 * the shown image reports its index to the OnBannerListener. Any style other than 0 adds a small
 * "i/n" text indicator.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private static final int DEFAULT_DELAY = 2000;

    private final List<Object> mImages = new ArrayList<Object>();
    private final List<ImageView> mImageViews = new ArrayList<ImageView>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mDelayTime = DEFAULT_DELAY;
    private int mBannerStyle;
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private TextView mIndicator;
    private int mCurrentItem;
    private boolean mStarted;
    private boolean mDetached;

    private final Runnable mFlipRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mStarted || mDetached || mImageViews.size() < 2) {
                return;
            }
            showItem((mCurrentItem + 1) % mImageViews.size());
            scheduleFlip();
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setImages(List<?> images) {
        mImages.clear();
        if (images != null) {
            mImages.addAll(images);
        }
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public Banner updateBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
        updateIndicator();
        return this;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Builds the image views from the current settings, shows the first and starts flipping. */
    public Banner start() {
        // No ViewPager is built here, so the images cannot be swiped and they change without
        // animation, unlike the library's Banner.
        mHandler.removeCallbacks(mFlipRunnable);
        removeAllViews();
        mImageViews.clear();
        mIndicator = null;
        mCurrentItem = 0;
        Context context = getContext();
        for (int i = 0; i < mImages.size(); i++) {
            ImageView imageView = mImageLoader != null ? mImageLoader.createImageView(context) : null;
            if (imageView == null) {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(mCurrentItem);
                    }
                }
            });
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mImageViews.add(imageView);
            if (mImageLoader != null) {
                mImageLoader.displayImage(context, mImages.get(i), imageView);
            }
        }
        mIndicator = new TextView(context);
        mIndicator.setTextColor(Color.WHITE);
        mIndicator.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        mIndicator.setPadding(pad, pad, pad, pad);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
        mStarted = true;
        showItem(0);
        scheduleFlip();
        return this;
    }

    private void showItem(int index) {
        if (index < 0 || index >= mImageViews.size()) {
            mCurrentItem = 0;
            updateIndicator();
            return;
        }
        mCurrentItem = index;
        for (int i = 0; i < mImageViews.size(); i++) {
            mImageViews.get(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        if (mIndicator == null) {
            return;
        }
        int count = mImageViews.size();
        // Any style other than 0 shows only this "i/n" text. The library draws an indicator for
        // each style, such as dots or titles, and uses 0 for no indicator.
        if (mBannerStyle != 0 && count > 0) {
            mIndicator.setText((mCurrentItem + 1) + "/" + count);
            mIndicator.setVisibility(VISIBLE);
        } else {
            mIndicator.setVisibility(GONE);
        }
    }

    private void scheduleFlip() {
        mHandler.removeCallbacks(mFlipRunnable);
        if (mStarted && !mDetached && mImageViews.size() >= 2) {
            mHandler.postDelayed(mFlipRunnable, Math.max(1, mDelayTime));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDetached = false;
        scheduleFlip();
    }

    @Override
    protected void onDetachedFromWindow() {
        mDetached = true;
        mHandler.removeCallbacks(mFlipRunnable);
        super.onDetachedFromWindow();
    }
}
