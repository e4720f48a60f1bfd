/*
 * Installs an APK into the VirtualCore space and, when that succeeds, tells UpdateService about
 * the new package. installAsync hands installPackage to ThreadPool. installPackage calls
 * VirtualCore, then startUpdateService builds an explicit service intent. That intent carries the
 * package name, an AppInfo, and the OPEN_FLAG and SHORTCUT_FLAG values copied from the caller's
 * intent. isRequestInstall reads RQINSTALL_FLAG from such an intent. Callers reach one shared
 * instance through getInstance.
 */
package org.jz.virtual.install;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallResult;

import java.io.IOException;
import java.util.List;

import org.jz.virtual.SpaceApp;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.policy.UpdateService;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.ThreadPool;

public class AppInstaller {

    public static final String LOG_TAG = "fanfansss";


    /**
     * These extra keys are read from the caller's intent and copied onto the UpdateService intent.
     * PACKAGENAME and APPINFO are set only on the service intent.
     */
    public static final String SHORTCUT_FLAG = "SHORTCUT_FLAG";
    public static final String OPEN_FLAG = "OPEN_FLAG";
    public static final String RQINSTALL_FLAG = "RQINSTALL_FLAG";
    public static final String PACKAGENAME = "PACKAGENAME";
    public static final String APPINFO = "APPINFO";

    // Makes the intent explicit when exactly one service resolves it, otherwise returns null
    private Intent resolveServiceIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // No match and several matches both give null, so the caller is never handed an arbitrary
        // choice among services.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }


    private static AppInstaller INSTANCE = new AppInstaller();

    public static AppInstaller getInstance() {
        return INSTANCE;
    }


    /**
     * The service is started with action fs_action_add_app. Here appName holds the APK path rather
     * than a label, and both flags default to false when the caller's intent lacks them.
     */
    private void startUpdateService(String apkPath, final Intent intent, InstallResult installResult) {
        boolean open_flag = intent.getBooleanExtra(OPEN_FLAG, false);
        boolean shortcutFlag = intent.getBooleanExtra(SHORTCUT_FLAG, false);
        Logger.verbose(LOG_TAG,"MethodProxies OPEN_FLAG="+open_flag+"SHORTCUT_FLAG="+shortcutFlag);
        AppInfo appInfo = new  AppInfo();
        appInfo.packageName = installResult.packageName;
        appInfo.appName = apkPath;

        Intent serviceIntent = new Intent(SpaceApp.getApplication(), UpdateService.class);
        serviceIntent.setAction("fs_action_add_app");
        serviceIntent.putExtra(PACKAGENAME,appInfo.packageName);
        serviceIntent.putExtra(OPEN_FLAG, open_flag);
        serviceIntent.putExtra(SHORTCUT_FLAG, shortcutFlag);
        serviceIntent.putExtra(APPINFO,appInfo);
        // Restricts resolution to this app's own package, so only its UpdateService can match.
        serviceIntent.setPackage(SpaceApp.getApplication().getPackageName());
        Intent resolveServiceIntent = resolveServiceIntent(SpaceApp.getApplication(),serviceIntent);
        Intent execIntent = new Intent(resolveServiceIntent);
        SpaceApp.getApplication().startService(execIntent);
    }

    /**
     * Returns at once, and the install plus any service start run on a ThreadPool thread.
     */
    public void installAsync(final String apkPath, final Intent intent){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                installPackage(apkPath, intent);
            }
        });
    }

    public boolean isRequestInstall(Intent intent){
        boolean rqinstall_flag = intent.getBooleanExtra(RQINSTALL_FLAG, false);
        Logger.verbose(LOG_TAG,"isInstallInVA MethodProxies rqinstall_flag="+rqinstall_flag);
        return rqinstall_flag;
    }

    public void installPackage(String apkPath, Intent intent) {
        // Runs synchronously on whichever thread calls it; installAsync wraps it in a ThreadPool
        // task.
        InstallResult installResult = VirtualCore.get().installPackage(apkPath, 4);
        if (installResult.isSuccess) {
            // The service is started before preOpt, so if preOpt throws an IOException the service
            // request has already been sent. The exception is logged and the success log below
            // still runs.
            try {
                startUpdateService(apkPath,intent,installResult);
                VirtualCore.get().preOpt(installResult.packageName);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.verbose(LOG_TAG,"onRequestInstall IOException: "+e.toString());
            }
            // isUpdate tells whether the install replaced an existing package, and it only changes
            // the log text.
            if (installResult.isUpdate) {
                Logger.verbose(LOG_TAG,"Update: "+installResult.packageName+" success!");
            } else {
                Logger.verbose(LOG_TAG,"Install: "+installResult.packageName+" success!");
            }
        } else {
            Logger.verbose(LOG_TAG,"Install failed: "+installResult.error);
        }
    }

}
