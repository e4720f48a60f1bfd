/*
 * Holds the process-wide Application and sets up the virtual environment in two steps:
 * attachContext sets virtualization flags and starts the core with a base context, then
 * initApplication stores the Application and, in order, configures the downloader, registers
 * per-process core setup and starts the update service. The static application field is the shared
 * state the other methods read, so it has to be set before they run; checkInitialized only logs
 * when it is not. isTopActivityOwnApp lets callers ask whether this app owns the foreground task.
 */
package org.jz.virtual;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lieying.download.manager.DownloadMgr;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.stub.VASettings;

import java.util.List;

import org.jz.virtual.delegate.AppInstallListener;
import org.jz.virtual.delegate.NoopComponentDelegate;
import org.jz.virtual.delegate.PassThroughPhoneInfoDelegate;
import org.jz.virtual.delegate.TaskDescriptionPrefixDelegate;
import org.jz.virtual.policy.UpdateService;
import org.jz.virtual.utils.Logger;

public class SpaceApp {



    public static Application application;



    private static final String TAG = "SpaceApp";


    public static Application getApplication() {
        return application;
    }

    public static void attachContext(Context base) {

        // Both flags are set before startup is called.
        VASettings.ENABLE_IO_REDIRECT = true;

        VASettings.ENABLE_INNER_SHORTCUT = false;
        try {
            VirtualCore.get().startup(base);

        } catch (Throwable e) {
            // Any Throwable from startup is logged and swallowed, so the app keeps launching even
            // if the core fails to start.
            Logger.verbose(TAG, e.toString());
            e.printStackTrace();
        }

    }


    public static void initVirtualCore() {
        Logger.verbose(TAG, "initVirtualCore ");
        checkInitialized();

        VirtualCore core = VirtualCore.get();

        core.initialize(new VirtualCore.VirtualInitializer() {
            @Override
            public void onMainProcess() {

                Logger.verbose(TAG, "initVirtualCore onMainProcess");

            }

            @Override
            public void onServerProcess() {

                Logger.verbose(TAG, "onVirtualProcess ");

                // Runs in the server-process callback and reads the static application, so
                // initApplication must have stored it before the core invokes this.
                core.setAppRequestListener(new AppInstallListener(application));

                // Marks a fixed list of outside package names as visible to the core.
                core.addVisibleOutsidePackage("com.tencent.mobileqq");

                core.addVisibleOutsidePackage("com.tencent.mobileqqi");

                core.addVisibleOutsidePackage("com.tencent.minihd.qq");

                core.addVisibleOutsidePackage("com.tencent.qqlite");

                core.addVisibleOutsidePackage("com.facebook.katana");

                core.addVisibleOutsidePackage("com.whatsapp");

                core.addVisibleOutsidePackage("com.tencent.mm");

                core.addVisibleOutsidePackage("com.immomo.momo");

            }

            @Override
            public void onVirtualProcess() {

                Logger.verbose(TAG, "initVirtualCore onVirtualProcess");

                core.setComponentDelegate(new NoopComponentDelegate());

                core.setPhoneInfoDelegate(new PassThroughPhoneInfoDelegate());

                core.setTaskDescriptionDelegate(new TaskDescriptionPrefixDelegate());
            }
        });

        return;
    }


    public static void initApplication(Application application) {

        // Stored first because each following step calls checkInitialized and reads application.
        SpaceApp.application = application;

        initDownloader();

        initVirtualCore();

        startUpdateService();

    }


    public static boolean isTopActivityOwnApp() {
        checkInitialized();

        boolean result = false;

        ActivityManager am = (ActivityManager)application.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the most recent task is requested; its top activity's package decides the result,
        // and a null or empty list leaves false.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);

        if (null != runningTaskInfos && runningTaskInfos.size() > 0) {

            ComponentName topComponent = runningTaskInfos.get(0).topActivity;

            String packageName = topComponent.getPackageName();

            if (!TextUtils.isEmpty(packageName) && packageName.equals(application.getPackageName())) {

                result = true;

            } else {

                result = false;

            }
        }

        return  result;
    }

    private static void initDownloader() {
        checkInitialized();

        // The downloader runs at most one task at a time.
        DownloadMgr.Setting.setMaxDownloadTask(1);

        DownloadMgr.Setting.setObserverSpaceTime(500);

        DownloadMgr.getInstance().init(application);

    }

    private static void startUpdateService() {
        checkInitialized();

        Intent updateIntent = new Intent();

        updateIntent.setClass(application, UpdateService.class);

        application.startService(updateIntent);

        return;
    }

    private static void checkInitialized() {

        // Only logs; callers continue and would then use a null application.
        if(null == application) {

            Logger.verbose(TAG, "please init SpaceApp ");

        }

    }
}
