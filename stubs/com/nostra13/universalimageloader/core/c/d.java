/*
 * Stand-in for the image loader's obfuscated view wrapper that b extends: the served ViewAware of
 * universal-image-loader 1.9.5 does the work, under the short names b calls.
 */
package com.nostra13.universalimageloader.core.c;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.lang.ref.Reference;

public abstract class d extends ViewAware implements a {

    protected final Reference<View> c;

    public d(View view) {
        super(view);
        c = viewRef;
    }

    public d(View view, boolean checkActualViewSize) {
        super(view, checkActualViewSize);
        c = viewRef;
    }

    public int a() {
        return getWidth();
    }

    public int b() {
        return getHeight();
    }

    public ViewScaleType c() {
        return getScaleType();
    }

    public View d() {
        return getWrappedView();
    }

    public boolean e() {
        return isCollected();
    }

    public int f() {
        return getId();
    }

    public boolean a(Drawable drawable) {
        return setImageDrawable(drawable);
    }

    public boolean a(Bitmap bitmap) {
        return setImageBitmap(bitmap);
    }

    protected abstract void a(Drawable drawable, View view);

    protected abstract void a(Bitmap bitmap, View view);

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        a(drawable, view);
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        a(bitmap, view);
    }
}
