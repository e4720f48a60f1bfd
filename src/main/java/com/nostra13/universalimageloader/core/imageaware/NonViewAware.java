package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * 包装一个不知道原型的View<br />
 * Wrapper for unknown component. Use it if you need to use custom {@link ImageAware image aware} component. <br />
 */
public class NonViewAware implements ImageAware {

    /**
     * Optional cache key; when it is null or empty, getId() falls back to this object's identity hash.
     */
    protected final String cacheKey;
    /**
     * Both fields are final and checked non-null, so the getters never return null.
     */
    protected final ImageSize imageSize;
    protected final ViewScaleType scaleType;

    /**
     * 构造
     *
     * @param imageSize
     * @param scaleType
     */
    public NonViewAware(ImageSize imageSize, ViewScaleType scaleType) {
        // With no key, getId() is this instance's identity hash, so no two wrappers share an id.
        this(null, imageSize, scaleType);
    }

    /**
     * 构造
     *
     * @param cacheKey
     * @param imageSize
     * @param scaleType
     */
    public NonViewAware(String cacheKey, ImageSize imageSize, ViewScaleType scaleType) {
        // Size and scale type are required because getWidth(), getHeight() and getScaleType() return
        // them with no further null check.
        if (imageSize == null) {
            throw new IllegalArgumentException("imageSize must not be null");
        }
        if (scaleType == null) {
            throw new IllegalArgumentException("scaleType must not be null");
        }
        this.cacheKey = cacheKey;
        this.imageSize = imageSize;
        this.scaleType = scaleType;
    }

    @Override
    public int getWidth() {
        // Returned as given; a zero or negative size is not checked.
        return imageSize.getWidth();
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        // There is no view to draw into, so setting a bitmap or drawable always reports success
        // and does nothing.
        return true;
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        return true;
    }

    @Override
    public int getHeight() {
        return imageSize.getHeight();
    }

    @Override
    public ViewScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public View getWrappedView() {
        // There is never a wrapped view, so this is always null and isCollected() is always false.
        return null;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public int getId() {
        // Two wrappers with equal non-empty keys get the same id; without a key, every instance
        // gets its own id.
        return TextUtils.isEmpty(cacheKey) ? super.hashCode() : cacheKey.hashCode();
    }
}
