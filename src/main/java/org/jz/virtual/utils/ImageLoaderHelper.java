/*
 * Wraps the Universal Image Loader singleton. The first getInstance call configures it with an
 * unlimited disk cache in the app's cache folder and builds shared display options. The display
 * methods pass those options, or a copy with a loading placeholder, and print any exception
 * instead of throwing.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * ImageLoader
 */
public class ImageLoaderHelper {
    private ImageLoader imageLoader;
    /**
     * Created by the first getInstance call; later calls ignore the context they pass.
     */
    private static ImageLoaderHelper instance;
    private DisplayImageOptions displayOptions;

    public static ImageLoaderHelper getInstance(Context context){
        if(null == instance){
            instance = new ImageLoaderHelper(context);
        }
        return instance;
    }

    /**
     * Images are cached in memory and on disk; every image from this helper decodes as RGB_565.
     */
    private ImageLoaderHelper(Context context){
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Initializes the library's global loader, which must happen before any display or load
        // call.
        initImageLoader(context);
    }

    /**
     * Builds new options on each call, matching the shared ones plus stubId shown while the image
     * loads.
     */
    public DisplayImageOptions buildDisplayOptions(int stubId){
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(stubId).build();
    }

    public ImageLoader getImageLoader(){
        return imageLoader;
    }

    public void displayImage(String uri,ImageView imageView){
        try {
            imageLoader.displayImage(uri, imageView, getDisplayOptions());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayImageWithStub(String uri,ImageView imageView ,int stubId){
        try {
            imageLoader.displayImage(uri, imageView, buildDisplayOptions(stubId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayImageWithListener(String uri,ImageView imageView,ImageLoadingListener imageloadingListener){
        try {
            imageLoader.displayImage(uri, imageView, getDisplayOptions(), imageloadingListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike the display methods, this one lets loader exceptions propagate.
     */
    public void loadImage(String uri,ImageLoadingListener loadingListener){
            imageLoader.loadImage(uri, null, getDisplayOptions(), loadingListener);
    }


    public DisplayImageOptions getDisplayOptions() {
        return displayOptions;
    }

    /**
     * UnlimitedDiskCache never evicts by size; the null second argument means no reserve folder.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiskCache(context.getCacheDir(), null))
                .build();
        imageLoader.init(config);
    }
}
