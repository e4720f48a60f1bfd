/*
 * onStartCommand chooses by action. ACTION_ADD_APP goes to addApp, while any other action, or a
 * null intent, sends the reports and fetches. addApp looks the package up in VirtualCore, rebuilds
 * a PackageInfo from it, turns that into an AppInfo, and stores it before any shortcut or launch.
 */
package org.jz.virtual.policy;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;

import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.install.AppInstaller;
import org.jz.virtual.manager.AppManager;
import org.jz.virtual.net.NetInterfaceManager;
import org.jz.virtual.utils.AppInfoUtil;
import org.jz.virtual.utils.ThreadPool;

/**
 * Started with the app: sends the start-up report, retries the cached reports and fetches the
 * splash ad and the app-list feed. Started with ACTION_ADD_APP by AppInstaller: stores the app
 * just installed into the engine, and makes its shortcut or opens it when the intent asks.
 */
public class UpdateService extends Service {

    public static final String ACTION_ADD_APP = "fs_action_add_app";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent falls into the start-up branch as well.
        if (intent != null && ACTION_ADD_APP.equals(intent.getAction())) {
            addApp(intent.getStringExtra(AppInstaller.PACKAGENAME),
                    intent.getBooleanExtra(AppInstaller.SHORTCUT_FLAG, false),
                    intent.getBooleanExtra(AppInstaller.OPEN_FLAG, false));
        } else {
            // The cached reports are queued before the fresh start-up report.
            NetInterfaceManager net = NetInterfaceManager.getInstance();
            net.retryStartUpOffline();
            net.retryOpenAppOffline();
            net.reportStartUp();
            net.requestStartPageAd();
            net.requestAppListAd(null, null, true);
        }
        // If the process is killed, the service is not restarted unless a start is still pending.
        return START_NOT_STICKY;
    }

    private void addApp(final String packageName, final boolean shortcut, final boolean open) {
        // The engine lookup and database insert run on a pool thread, and onStartCommand returns
        // at once.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                InstalledAppInfo installed = VirtualCore.get().getInstalledAppInfo(packageName, 0);
                // A package the engine does not know for user 0 is dropped silently.
                if (installed == null) {
                    return;
                }
                // Only the package name and application info are filled in, so buildAppInfo sees
                // just those.
                PackageInfo packageInfo = new PackageInfo();
                packageInfo.packageName = installed.packageName;
                packageInfo.applicationInfo = installed.getApplicationInfo(0);
                AppInfo appInfo = AppInfoUtil.getInstance().buildAppInfo(UpdateService.this, packageInfo);
                if (appInfo == null) {
                    return;
                }
                // The app is stored first, so the shortcut and launch work from the saved entry.
                AppInfoService.getInstance().insertAppInfo(appInfo);
                if (shortcut) {
                    AppInfoUtil.getInstance().handleShortcut(1, appInfo);
                }
                if (open) {
                    new AppManager().openApk(appInfo);
                }
            }
        });
    }
}
