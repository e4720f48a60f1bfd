/*
 * Adapts an ImageView to the loader's view-wrapping base class, setting bitmaps and drawables
 * directly on the ImageView and refining the size and scale type the base reports. When the base
 * width or height is not positive, it falls back to the ImageView's private max-size fields, read
 * by reflection, with unset or invalid values mapped to 0. A drawable that animates is started
 * right after it is set.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

/**
 * 包装ImageView的ImageAware(图像意识???)<br />
 * {@link ImageView#setImageBitmap(Bitmap) Sets bitmap} or
 * {@link ImageView#setImageDrawable(android.graphics.drawable.Drawable) drawable} for ImageView
 *
 */
public class ImageViewAware extends ViewAware {

    /**
     * 构造
     *
     * @param imageView
     */
    public ImageViewAware(ImageView imageView) {
        super(imageView);
    }

    /**
     * 构造
     *
     * @param imageView
     * @param checkActualViewSize
     */
    public ImageViewAware(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }

    /**
     * 通过反射读取ImageView的私有int字段，值不在(0, Integer.MAX_VALUE)之间时返回0<br />
     *
     * @param imageView
     * @param fieldName
     * @return
     */
    private static int getImageViewFieldValue(Object imageView, String fieldName) {
        try {
            // getDeclaredField looks only at fields declared by ImageView itself; a missing field,
            // a failed access or a failed cast lands in the catch, is logged and gives 0.
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(imageView);
            // Unset limits are excluded: a max of Integer.MAX_VALUE, 0 or a negative all return 0,
            // while 300 returns 300.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                return fieldValue;
            }
        } catch (Exception e) {
            L.e(e);
        }
        return 0;
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        // A width of 0 or less from the base is replaced by the max width, so a caller still gets
        // 0 when neither source gives a positive size.
        if (width <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                width = getImageViewFieldValue(imageView, "mMaxWidth");
            }
        }
        return width;
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View imageView) {
        ((ImageView) imageView).setImageBitmap(bitmap);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View imageView) {
        ((ImageView) imageView).setImageDrawable(drawable);
        // An AnimationDrawable stays on its first frame until start() is called.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        if (height <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                height = getImageViewFieldValue(imageView, "mMaxHeight");
            }
        }
        return height;
    }

    @Override
    public ViewScaleType getScaleType() {
        ImageView imageView = (ImageView) viewRef.get();
        if (imageView != null) {
            return ViewScaleType.fromImageView(imageView);
        }
        // Falls back to the base scale type once the reference no longer yields the view.
        return super.getScaleType();
    }

    @Override
    public ImageView getWrappedView() {
        return (ImageView) super.getWrappedView();
    }
}
