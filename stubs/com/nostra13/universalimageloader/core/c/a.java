/*
 * Stand-in for the image loader's obfuscated image target that c implements (the obfuscated build
 * cannot be had): width, height, scale type, wrapped view, collected, id, and the two setters.
 */
package com.nostra13.universalimageloader.core.c;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public interface a {

    int a();

    boolean a(Bitmap bitmap);

    boolean a(Drawable drawable);

    int b();

    ViewScaleType c();

    View d();

    boolean e();

    int f();
}
