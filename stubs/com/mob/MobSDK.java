/*
 * Stand-in for the share SDK's entry point (the real SDK cannot be had here): it keeps the
 * application context that the platforms share from.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
