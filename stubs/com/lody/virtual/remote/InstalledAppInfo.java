// Stand-in for the virtual-app engine's InstalledAppInfo: one app recorded as installed in the
// engine (package name and apk path). Its ApplicationInfo is read from the phone, or parsed from
// the recorded apk when the phone does not have the package. The engine has only user 0.
package com.lody.virtual.remote;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lody.virtual.client.core.VirtualCore;

public class InstalledAppInfo {

    public String packageName;
    public String apkPath;

    public InstalledAppInfo(String packageName, String apkPath) {
        this.packageName = packageName;
        this.apkPath = apkPath;
    }

    public int[] getInstalledUsers() {
        return new int[]{0};
    }

    public ApplicationInfo getApplicationInfo(int userId) {
        Context context = VirtualCore.get().getContext();
        if (userId != 0 || context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Not on the phone: fall back to the recorded archive.
        }
        PackageInfo archive = apkPath == null ? null : pm.getPackageArchiveInfo(apkPath, 0);
        if (archive == null || archive.applicationInfo == null) {
            return null;
        }
        ApplicationInfo info = archive.applicationInfo;
        info.sourceDir = apkPath;
        info.publicSourceDir = apkPath;
        return info;
    }

    public boolean isLaunched(int userId) {
        return userId == 0 && VirtualCore.get().isAppLaunched(packageName);
    }
}
