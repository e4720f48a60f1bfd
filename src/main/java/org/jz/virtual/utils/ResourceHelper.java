/*
 * A shared singleton that forwards color, string, drawable and pixel-offset lookups to the
 * Resources of whichever Context the caller passes. It keeps no context of its own, so the
 * caller's context decides configuration such as locale and density.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceHelper {
   private static ResourceHelper sInstance;

    public static ResourceHelper getInstance() {
        if(sInstance == null) {
            sInstance = new ResourceHelper();
        }

        return sInstance;
    }

    private ResourceHelper() {
    }

    public int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    public String getString(Context context, int stringRes) {
        return context.getResources().getString(stringRes);
    }

    public Drawable getDrawable(Context context, int drawableRes) {
        return context.getResources().getDrawable(drawableRes);
    }

    /**
     * getDimensionPixelOffset truncates the scaled value to an integer, so 10.7px becomes 10.
     */
    public int getDimensionOffset(Context context, int dimensionRes){
        return context.getResources().getDimensionPixelOffset(dimensionRes);
    }
}
