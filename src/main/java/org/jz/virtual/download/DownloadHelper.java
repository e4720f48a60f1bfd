/*
 * Eagerly created singleton that builds download requests and hands them to DownloadMgr. Each
 * enqueue resolves a target folder through getDownloadPath and appends the file name. It then
 * attaches one shared result callback and sets the mobile-network flag from the current network
 * type. The image flag and any options are stored as string extras, and the full path is returned
 * to the caller. checkDownloadEnvironment is a separate precheck that callers can run first; it
 * shows a toast for the first failed condition.
 */
package org.jz.virtual.download;

import android.text.TextUtils;
import android.widget.Toast;

import com.lieying.download.core.DownloadInfo;
import com.lieying.download.manager.DownloadMgr;
import com.lieying.download.manager.DownloadRequest;
import com.lody.virtual.R;

import java.io.File;

import org.json.JSONObject;
import org.jz.virtual.SpaceApp;
import org.jz.virtual.download2.NetworkHelper;
import org.jz.virtual.utils.Preferences;
import org.jz.virtual.utils.device.DeviceInfo;

public class DownloadHelper {	
	
	private static DownloadHelper instance = new DownloadHelper();
	/**
	 * One callback is shared by every request built here; it forwards each result to handleResult.
	 */
	private DownloadRequest.ResultCallback resultCallback = new DownloadRequest.ResultCallback() {
		
		@Override
		public void onResult(boolean result, DownloadInfo info) {
			if(info.getStatus() == 16){
				
			}
			handleResult(result, info);
		}
	};
	
	private DownloadHelper() {}
	
	public static DownloadHelper getInstance() {
		return instance;
	}
		
	private void handleResult(boolean result, DownloadInfo info) {
		int msgId = result ? R.string.toast_task_exists : R.string.dialog_download_toast;
	}
	
	/**
	 * Returns true only for an existing path that File.canWrite allows. Null or empty input gives
	 * false without touching the file system.
	 */
	private boolean isPathWritable(String path) {
		boolean r = false;
		File dir = null;
		if (!TextUtils.isEmpty(path)) {
			dir = new File(path);
		}
		if (null != dir && dir.exists() && dir.canWrite()) {
			r = true;
		}
		return r;
	}
	
	/**
	 * Called only after isPathWritable has passed, so path is non-empty here. For example,
	 * /storage/sdcard1/Download gets the external message, and a path under any other root gets
	 * the generic one.
	 */
	private int getStorageNoSpaceMessageId(String path) {
		int result = R.string.storage_no_enough_memory_retry;
		if (path.startsWith(DownloadConstants.INTERNAL_STORAGE_PATH)) {
			result = R.string.internal_storage_no_enough_memory_retry;
		} else if (path.startsWith(DownloadConstants.EXTERNAL_STORAGE_PATH)) {
			result = R.string.external_storage_no_enough_memory_retry;
		}
		return result;
	}
	
	private boolean isMobileDownloadAllowed() {
		return  NetworkHelper.getInstance().getNetworkType(SpaceApp.getApplication()) != NetworkHelper.WIFI;
	}
	
	/**
	 * getDownloadPath already falls back to Preferences.getDownloadPath, so the first branch below
	 * runs only when that fallback is empty too. For example, folder /sdcard/Download and name
	 * a.apk give /sdcard/Download/a.apk.
	 */
	public String enqueueDownload(String url, final String filename, boolean isImage) {
		
		String path = getDownloadPath();
		if (TextUtils.isEmpty(path)) {
			path = Preferences.getDownloadPath() + File.separator + filename;
		} else {
			path = path + File.separator + filename;
		}
		DownloadRequest request = new DownloadRequest(url, filename, path);
		request.setRequestCallback(resultCallback);
		// Read once at enqueue time: the flag is set whenever the current network type is anything
		// other than NetworkHelper.WIFI.
		request.setAllowByMobileNet(isMobileDownloadAllowed());
		// Extras are strings, so the boolean is stored as "true" or "false".
		request.putExtra(DownloadConstants.EXTRA_IS_IMAGE, isImage + "");
		DownloadMgr.getInstance().enqueue(request);
		return path;
	}


	/**
	 * Uses the same path and request setup as enqueueDownload, plus the resolved path and four
	 * option values as extras. optString does not throw on a missing key, but a null options
	 * object would throw NullPointerException.
	 */
	public String enqueueDownloadWithOptions(String url, final String filename, boolean isImage, JSONObject options) {
		String path = getDownloadPath();
		if (TextUtils.isEmpty(path)) {
			path = Preferences.getDownloadPath() + File.separator + filename;
		} else {
			path = path + File.separator + filename;
		}
		DownloadRequest request = new DownloadRequest(url, filename, path);
		request.setRequestCallback(resultCallback);
		request.setAllowByMobileNet(isMobileDownloadAllowed());
		request.putExtra(DownloadConstants.EXTRA_IS_IMAGE, isImage + "");
		request.putExtra("downloadpath", path);
		request.putExtra("show_file_dialog",options.optString("show_file_dialog"));
		request.putExtra("packname",options.optString("packname"));
		request.putExtra("name",options.optString("name"));
		request.putExtra("downloadId",options.optString("downloadId"));
		DownloadMgr.getInstance().enqueue(request);
		return path;
	}

	
	/**
	 * check environment for download.
	 * @return true if can download, or false.
	 */
	public boolean checkDownloadEnvironment(String path) {
		// Checks run in a fixed order: connection, sdcard, writable folder, free space. Only the
		// first failure shows a toast, and the space check asks for zero extra bytes.
		boolean result = false;
		if(!NetworkHelper.getInstance().isConnected(SpaceApp.getApplication())){
			Toast.makeText(SpaceApp.getApplication(), R.string.no_network, Toast.LENGTH_SHORT).show();
		}else if (!DeviceInfo.isSdcardAvailable()) {
			Toast.makeText(SpaceApp.getApplication(), R.string.no_sdcard_exit, Toast.LENGTH_SHORT).show();
		}else if (!isPathWritable(path)) {
			Toast.makeText(SpaceApp.getApplication(), R.string.current_dir_no_use, Toast.LENGTH_SHORT).show();
		}else if (!DeviceInfo.hasEnoughSpace(path, 0L)) {
			int id = getStorageNoSpaceMessageId(path);
			Toast.makeText(SpaceApp.getApplication(), id, Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * Prefers the folder saved under key download_path and falls back to
	 * Preferences.getDownloadPath when that value is null or empty.
	 */
	public String getDownloadPath() {
		String downloadPath = Preferences.getSpaceString("download_path");
		if (TextUtils.isEmpty(downloadPath)) {
			downloadPath = Preferences.getDownloadPath();
		}
		return downloadPath;
	}
}
