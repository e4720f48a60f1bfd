/*
 * An Android service built on the VirtualCore virtual environment. Its lifecycle callbacks log and
 * defer to the base class, and onStartCommand also logs which VirtualCore process kind hosts it.
 * prepareAndOpenApp waits 5000 ms on a pool thread, converts the host's installed packages into
 * AppInfo entries and picks the one at index 2. It then either opens that app in the virtual
 * environment, or installs it there first and opens it once the install succeeds. openApp and
 * uiCallback share the isOpening flag so only one launch is in flight at a time. appManager is
 * assigned only in initDownloader, so that must run before prepareAndOpenApp.
 */
package org.jz.virtual.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lieying.download.core.DownloadInfo;
import com.lieying.download.manager.DownloadMgr;
import com.lieying.download.manager.IDownloadObserver;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.jz.virtual.StatusCodes;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.manager.AppManager;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.ThreadPool;

public class TestService extends Service{
    /**
     * Log tag for every log call here except the process check in onStartCommand, which uses its
     * own tag.
     */
    private static final String TAG = "MainService";
    private AppManager appManager;
    /**
     * Overwritten by each prepareAndOpenApp run; the install callback works on its own local list
     * instead.
     */
    private List<AppInfo> appInfos;
    /**
     * True from a successful startActivity until onAppOpened fires; reset to false when the launch
     * throws.
     */
    private boolean isOpening = false;
    /**
     * The no-argument Handler constructor binds to the looper of the thread creating the service,
     * and handleMessage only delegates to the base class.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "MainService-onBind");
        return null;
    }


    @Override
    public void onCreate() {
        Logger.info(TAG, "MainService-onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "MainService-onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.info(TAG, "MainService-onStart");
        super.onStart(intent, startId);
    }

    /**
     * Runs on ThreadPool after a 5000 ms delay, so getPackageManager and appManager are used off
     * the main thread.
     */
    private void prepareAndOpenApp(){
        ThreadPool.postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = getPackageManager();
                // Flags 0 requests the basic PackageInfo for each package, with no optional
                // sections.
                List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
                appInfos = appManager.convertPackageInfoToAppData(TestService.this, packageInfos, true);
                // The index is fixed: the converted list needs at least three entries, or get
                // throws IndexOutOfBoundsException.
                AppInfo appInfo = appInfos.get(2);
                // Checks the virtual environment's own install list, so an app present on the host
                // can still take the install branch.
                if (isInstalled(appInfo.packageName)){
                    openApp(appInfo);
                }else {
                    appManager.installPackage(appInfo, new AppManager.InstallPackageCallback() {
                        @Override
                        public void result(boolean b) {
                            if(b) {
                                // This local list shadows the field appInfos, so the add below
                                // does not change the field.
                                List<AppInfo> appInfos = AppInfoService.getInstance().searchApps(null);
                                if(appInfos == null) {
                                    appInfos = new ArrayList<>();
                                }
                                // The app is recorded in the stored app table only when the
                                // install callback reports true; a failed install opens nothing.
                                AppInfoService.getInstance().insertAppInfo(appInfo);
                                appInfos.add(appInfo);
                                openApp(appInfo);
                            }
                        }
                    },false);
                }
            }
        },5000);

    }

    /**
     * Resolves the package's launch intent, tags it with uiCallback so onAppOpened can clear the
     * flag, calls preOpt, then starts the activity in the virtual environment. While isOpening is
     * true the call does nothing, and an exception resets the flag so a later call can retry.
     */
    private void openApp(AppInfo appInfo){
        try {
            if (!isOpening){
                Logger.verbose(TAG, "open apping%%%%%%%%%%%%%%%%");
                String pkg = appInfo.packageName;
                Intent intent = VirtualCore.get().getLaunchIntent(pkg,
                        0);
                VirtualCore.get().setUiCallback(intent, uiCallback);
                VirtualCore.get().preOpt(pkg);
                VActivityManager.get().startActivity(intent, 0);
                // Set only after startActivity returns, so a throw in any earlier step leaves the
                // flag false.
                isOpening = true;
            }
        } catch (Exception e) {
            isOpening = false;
            Logger.verbose(TAG, "open app exception 打开失败"+e.toString());
        }
    }

    /**
     * Fires for intents tagged through setUiCallback in openApp; clearing isOpening here is what
     * lets the next openApp call launch.
     */
    private final VirtualCore.UiCallback uiCallback =  new VirtualCore.UiCallback() {

        @Override
        public void onAppOpened(String packageName, int id) {
            Logger.verbose(TAG, "119 打开成功 packageName = "+ packageName);
            isOpening = false;
            // CODE_LOADING_DONE reaches the handler, which only passes it to the base class.
            handler.sendEmptyMessage(StatusCodes.CODE_LOADING_DONE);
        }
    };

    /**
     * Asks VirtualCore, not the host PackageManager, whether the package is installed.
     */
    private boolean isInstalled(String packageName){
        Logger.verbose(TAG,"isInstallApp packageName = "+packageName);
        return VirtualCore.get().isAppInstalled(packageName);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "MainService-onStartCommand");
        AppInfo appInfo = new AppInfo();
        appInfo.packageName = "cn.goapk.market";

        // Reports the three VirtualCore process checks in one line, which shows which process this
        // service instance runs in.
        Logger.verbose("devuser","onStartCommand isMainProcess = "+VirtualCore.get().isMainProcess() + "; isVAppProcess"+VirtualCore.get().isVAppProcess()+" ;isServerProcess = "+VirtualCore.get().isServerProcess());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sets the task limit of 3 and the observer interval of 500 before init, then registers
     * downloadObserver and creates appManager.
     */
    private void initDownloader(){
        //最大任务数的设定
        DownloadMgr.Setting.setMaxDownloadTask(3);
        DownloadMgr.Setting.setObserverSpaceTime(500);
        //初始化sdk
        DownloadMgr.getInstance().init(this);

        DownloadMgr.getInstance().registerObserver(downloadObserver);

        appManager = new AppManager();
    }

    /**
     * Both logging callbacks read element 0 of the batch, so they expect a non-empty list.
     */
    public IDownloadObserver downloadObserver = new IDownloadObserver() {
        @Override
        public void onDelete(List<DownloadInfo> downloadInfoList) {
        }

        @Override
        public void onProgressChange(List<DownloadInfo> downloadInfoList) {
            Logger.verbose(TAG,"onProgressChange"+downloadInfoList.get(0).getTitle()+downloadInfoList.get(0).getStatus());

            for(int i=0;i<downloadInfoList.size();i++){
                if (downloadInfoList.get(i).getStatus() == 2) {
                }
            }
        }

        @Override
        public void onStatusChange(List<DownloadInfo> downloadInfoList) {
            Logger.verbose(TAG,"onStatusChange"+downloadInfoList.get(0).getTitle());

            for(int i=0; i<downloadInfoList.size();i++){
                final DownloadInfo info = downloadInfoList.get(i);
                // A task whose status equals 8 is deleted on a pool thread rather than inside the
                // observer callback; info is final so the Runnable can capture it.
                if(info.getStatus() == 8){
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                           DownloadMgr.getInstance().deleteTask(info.getDownId(),false);
                        }
                    });
                }
            }
        }
    };
}
