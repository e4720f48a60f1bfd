/*
 * Stand-in for the image loader's obfuscated logger that core.c.b calls: errors go to the served
 * logger L.
 */
package com.nostra13.universalimageloader.b;

import com.nostra13.universalimageloader.utils.L;

public final class d {

    public static void a(Throwable throwable) {
        L.e(throwable);
    }
}
