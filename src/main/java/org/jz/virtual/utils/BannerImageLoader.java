/*
 * Connects the banner library's image-loading callback to ImageLoaderHelper, which puts the image
 * at the given path into the banner's ImageView.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    public BannerImageLoader() {
    }

    public void loadImage(Context context, Object path, ImageView imageView) {
        // String.valueOf turns a null path into the text "null".
        ImageLoaderHelper.getInstance(context).displayImage(String.valueOf(path), imageView);
    }

    @Override
    public void displayImage(Context context, Object path, View view) {
        this.loadImage(context, path, (ImageView)view);
    }
}
