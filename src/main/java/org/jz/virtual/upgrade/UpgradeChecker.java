/*
 * Asks the server for the app's newest version and decides how to upgrade. checkUpgrade takes the
 * automatic path: a matching cached package is offered in a dialog, otherwise on Wi-Fi the
 * download starts at once and elsewhere a dialog asks first. checkWithDialog takes the manual
 * path, showing an UpgradeDialog while the request is pending and then a confirm dialog for the
 * result. Both store the caller's context in a static field that dismissDialog and
 * showCompleteDialog cast to Activity, so they must be given an Activity.
 */
package org.jz.virtual.upgrade;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.jz.virtual.R;
import org.jz.virtual.bean.AppUpItem;
import org.jz.virtual.dialog.DialogCallback;
import org.jz.virtual.dialog.DialogUtils;
import org.jz.virtual.download2.NetworkHelper;
import org.jz.virtual.net.NetInterfaceManager;
import org.jz.virtual.utils.Preferences;

public class UpgradeChecker {

    /**
     * 状态常量
     */
    public static final int STATUS_NONE = 0;//没有请求或者用户已经点击过了升级的确认
    public static final int STATUS_NEW = 1;//返回有新可升级的版本
    public static final int STATUS_FORCE = 2;//强制升级

    private static UpgradeChecker instance;
    private static Context appContext;
    /**
     * autoUpgrade and appContext are static and read when the response arrives, so a second check
     * started before the first response changes how that first response is handled.
     */
    private static boolean autoUpgrade = true;

    private UpgradeDialog dialog;

    public UpgradeChecker() {

    }

    /**
     * Lazily creates the shared instance without locking.
     */
    public static UpgradeChecker getInstance() {
        if (null == instance) {
            instance = new UpgradeChecker();
        }
        return instance;
    }

    /**
     * Passed into the network request: a reported new version sets the upgrade flag and closes the
     * dialog, while no new version clears the flag and switches the dialog to its completion
     * layout. Download states are ignored here.
     */
    private UpgradeCallBack callback = new UpgradeCallBack() {
        @Override
        public void onStateChanged(UpgradeState curState) {
            switch (curState) {
                case DOWNLOADING:
                    break;
                case DOWNLOAD_COMPLETED:
                    break;
                case ERROR:
                    break;
                case HAS_NEW_VERSION:
                    Preferences.setUpgradeFlag(true);
                    dismissDialog();
                    break;
                case HAS_NOT_NEW_VERSION:
                    Preferences.setUpgradeFlag(false);
                    showCompleteDialog();
                    break;
            }

        }

        @Override
        public void onProgress(int current, int total) {

        }

        @Override
        public void onProgress(int current) {

        }
    };
    private Response.Listener<AppUpItem> responseListener = new Response.Listener<AppUpItem>() {
        @Override
        public void onResponse(final AppUpItem response) {
            // Closes the checking dialog first, so an empty response leaves no dialog open and
            // shows nothing else.
            dismissDialog();
            if (response == null) {
                return;
            }

            // Automatic path example: cached version 12 and server version 12 make isLatestCached
            // true, so the user is only asked to install from cache; server version 13 instead
            // downloads, at once on Wi-Fi.
            if (autoUpgrade) {
                //直接升级
                if (isLatestCached(response)) {
                    DialogUtils.showUpgradeDialog(appContext, new DialogCallback() {
                        @Override
                        public void onViewClick(View v) {
                            UpgradeApkHelper.upgradeFromCache(response);
                        }
                    }, response.getDescription());
                } else {
                    if (NetworkHelper.getInstance().isWifi(appContext)) {
                        // upgradeNow downloads in the background and asks before installing.
                        UpgradeDownloader.getInstance().upgradeNow(appContext, response);
                    } else {
                        DialogUtils.showUpgradeDialog(appContext, new DialogCallback() {
                            @Override
                            public void onViewClick(View v) {
                                // Off Wi-Fi the user confirms first, and after the download
                                // upgradeSilently installs without a second dialog.
                                UpgradeDownloader.getInstance().upgradeSilently(appContext, response);
                            }
                        }, response.getDescription());
                    }
                }
            } else {
                // Manual path: the cache check waits until the user confirms, and a fresh download
                // through upgradeWithPrompt toasts when offline and installs directly once done.
                DialogUtils.showUpgradeDialog(appContext, new DialogCallback() {
                    @Override
                    public void onViewClick(View v) {
                        if (isLatestCached(response)) {
                            UpgradeApkHelper.upgradeFromCache(response);
                        } else {
                            UpgradeDownloader.getInstance().upgradeWithPrompt(appContext, response);
                        }
                    }
                }, response.getDescription());
            }
        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Parse errors end here without closing the checking dialog or showing a toast.
            if (error instanceof ParseError) {
                return;
            }

            dismissDialog();
            // Server, timeout and network failures share one message; any other Volley error shows
            // the generic upgrade error.
            boolean isNetworkErr = (error instanceof ServerError)
                    || (error instanceof TimeoutError)
                    || (error instanceof NetworkError);
            if (isNetworkErr) {
                Toast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(appContext, R.string.upgrade_error, Toast.LENGTH_SHORT).show();
            }

        }
    };


    /**
     * Uses the version found by UpgradeApkHelper's scan, which also records the path
     * upgradeFromCache needs; 0 means no cache. E.g. cached 12 and server 11 give true, because a
     * server version at or below the cache is covered by it.
     */
    private boolean isLatestCached(AppUpItem response) {
        int localVersionCode = UpgradeApkHelper.getLocalVersionCode();
        //如果本地要升级的apk存在而且服务器上面的版本小于等于本地安装包的版本
        if (localVersionCode != 0 && response.getVersionCode() <= localVersionCode) {
            return true;
        }

        return false;
    }

    /**
     * Posts to the UI thread of the stored Activity; does nothing unless a dialog made by
     * checkWithDialog is still showing.
     */
    private void dismissDialog() {
        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != dialog && dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    /**
     * Switches an existing dialog to its completion layout, which also turns its confirm button
     * into a plain close.
     */
    private void showCompleteDialog() {
        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != dialog) {
                    dialog.showCompleteLayout();
                }
            }
        });
    }

    public void checkUpgrade(Context context) {
        appContext = context;
        autoUpgrade = true;
        // callback, responseListener and errorListener serve both entry points; the static
        // autoUpgrade set just above picks the branch in onResponse.
        NetInterfaceManager.getInstance().requestAppUpdate(callback, responseListener, errorListener);
    }

    public void checkWithDialog(Context context) {
        appContext = context;
        autoUpgrade = false;
        NetInterfaceManager.getInstance().requestAppUpdate(callback, responseListener, errorListener);
        // Kept in a field so dismissDialog and showCompleteDialog can reach it when the request
        // finishes.
        dialog = new UpgradeDialog(appContext);
        dialog.setTitle(R.string.upgrade_dialog_title);
        dialog.buildDialog().show();
    }
}
