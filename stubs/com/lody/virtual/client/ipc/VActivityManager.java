// Stand-in for the virtual-app engine's VActivityManager: instead of running the app inside the
// engine, it starts the intent on the phone through the engine's context, records the package
// as launched and calls the UiCallback registered for that intent with VirtualCore.setUiCallback.
package com.lody.virtual.client.ipc;

import android.content.Context;
import android.content.Intent;

import com.lody.virtual.client.core.VirtualCore;

public class VActivityManager {

    private static final VActivityManager INSTANCE = new VActivityManager();

    public static VActivityManager get() {
        return INSTANCE;
    }

    /** Returns 0 when the activity was started, a negative value otherwise. */
    public int startActivity(Intent intent, int userId) {
        Context context = VirtualCore.get().getContext();
        if (intent == null || context == null) {
            return -1;
        }
        Intent launch = new Intent(intent);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(launch);
        } catch (RuntimeException e) {
            // ActivityNotFoundException, SecurityException and the like.
            return -1;
        }
        String packageName = intent.getComponent() != null
                ? intent.getComponent().getPackageName() : intent.getPackage();
        if (packageName != null) {
            VirtualCore.get().setAppLaunched(packageName);
        }
        VirtualCore.UiCallback callback = VirtualCore.get().getUiCallback(intent);
        if (callback != null) {
            callback.onAppOpened(packageName, userId);
        }
        return 0;
    }
}
