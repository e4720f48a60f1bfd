package org.jz.virtual.delegate;

import android.content.Context;

import com.lody.virtual.client.core.VirtualCore;

import org.jz.virtual.utils.Logger;

/**
 * Only logs install and uninstall requests and takes no action on them. The stored context is
 * never read here.
 */
public class AppInstallListener implements VirtualCore.AppRequestListener {

    private final Context context;

    public AppInstallListener(Context context) {
        this.context = context;
    }
    @Override
    public void onRequestInstall(String path) {
        Logger.verbose("alexlog",  "MyAppRequestListener onRequestInstall path " + path);
    }

    @Override
    public void onRequestUninstall(String pkg) {
        Logger.verbose("alexlog",  "MyAppRequestListener onRequestUninstall: " + pkg);
    }
}
