package com.nostra13.universalimageloader.core.c;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * 包装一个不知道原型的View<br />
 * Wrapper for unknown component. Use it if you need to use custom {@link a image aware} component. <br />
 */
public class c implements a {

    /**
     * Optional cache key; when it is null or empty, f() falls back to this object's identity hash.
     */
    protected final String a;
    protected final com.nostra13.universalimageloader.core.assist.c b;
    protected final ViewScaleType c;

    /**
     * 构造
     *
     * @param imageSize
     * @param scaleType
     */
    public c(com.nostra13.universalimageloader.core.assist.c imageSize, ViewScaleType scaleType) {
        this(null, imageSize, scaleType);
    }

    /**
     * 构造
     *
     * @param cacheKey
     * @param imageSize
     * @param scaleType
     */
    public c(String cacheKey, com.nostra13.universalimageloader.core.assist.c imageSize, ViewScaleType scaleType) {
        // Size and scale type are required because a() , b() and c() return them with no further
        // null check.
        if (imageSize == null) {
            throw new IllegalArgumentException("imageSize must not be null");
        }
        if (scaleType == null) {
            throw new IllegalArgumentException("scaleType must not be null");
        }
        this.a = cacheKey;
        this.b = imageSize;
        this.c = scaleType;
    }

    @Override
    public int a() {
        return b.a();
    }

    @Override
    public boolean a(Bitmap bitmap) {
        // There is no view to draw into, so setting a bitmap or drawable always reports success
        // and does nothing.
        return true;
    }

    @Override
    public boolean a(Drawable drawable) {
        return true;
    }

    @Override
    public int b() {
        return b.b();
    }

    @Override
    public ViewScaleType c() {
        return c;
    }

    @Override
    public View d() {
        // There is never a wrapped view, so this is always null and e() is always false.
        return null;
    }

    @Override
    public boolean e() {
        return false;
    }

    @Override
    public int f() {
        // Two wrappers with equal non-empty keys get the same id; without a key, every instance
        // gets its own id.
        return TextUtils.isEmpty(a) ? super.hashCode() : a.hashCode();
    }
}
