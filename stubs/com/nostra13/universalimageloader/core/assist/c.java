/*
 * Stand-in for the image loader's obfuscated image size that core.c.c reads: the served
 * ImageSize, with its width and height under the short names a() and b().
 */
package com.nostra13.universalimageloader.core.assist;

public class c extends ImageSize {

    public c(int width, int height) {
        super(width, height);
    }

    public int a() {
        return getWidth();
    }

    public int b() {
        return getHeight();
    }
}
