package org.jz.virtual.delegate;

import android.content.Context;
import android.content.Intent;

import com.lody.virtual.client.core.VirtualCore;

import org.jz.virtual.install.AppInstaller;
import org.jz.virtual.utils.Logger;

/**
 * Hands install requests to AppInstaller and only logs uninstall requests. The stored context is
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
        AppInstaller.getInstance().installAsync(path, new Intent());
    }

    @Override
    public void onRequestUninstall(String pkg) {
        Logger.verbose("alexlog",  "MyAppRequestListener onRequestUninstall: " + pkg);
    }
}
