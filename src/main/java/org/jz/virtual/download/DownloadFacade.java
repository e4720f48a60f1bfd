/*
 * Singleton that registers an observer with DownloadMgr and reacts to status changes. On each
 * change, the observer picks out entries whose status is 8 and asks DeviceInfo to scan each file.
 * Then, only while SpaceApp reports its own activity on top, it shows one short toast per such
 * entry. The toast uses an image message for image files and a title-plus-display-path message
 * otherwise. Progress and delete callbacks do no work beyond a guard.
 */
package org.jz.virtual.download;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.Toast;

import com.lieying.download.core.DownloadInfo;
import com.lieying.download.manager.DownloadMgr;
import com.lieying.download.manager.IDownloadObserver;
import com.lody.virtual.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.jz.virtual.SpaceApp;
import org.jz.virtual.utils.IntentUtils;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.device.DeviceInfo;

public class DownloadFacade {
	private static final String LOG_TAG = "DownloadFacade";
	/**
	 * Built during class initialisation, so the constructor's observer registration runs once, the
	 * first time the class is used.
	 */
	private static DownloadFacade instance = new DownloadFacade();
	private DownloadInfo currentInfo;
	private Activity activity;
	private IDownloadObserver observer = new IDownloadObserver() {
		
		@Override
		public void onStatusChange(List<DownloadInfo> downloads) {
			// Both guards return false as written, so every batch reaches the filtering below.
			if (isSuppressed() || isBlocked()) {
				return;
			}
			// The filter builds a new list, so the downloads list handed in by DownloadMgr is not
			// modified.
			List<DownloadInfo> completed = filterCompleted(downloads);
			if (completed.size() > 0) {
				onFirstCompleted(completed.get(0));
			}
			for (DownloadInfo info : completed) {
				DeviceInfo.scanFile(info.getLocalPath());
				Logger.debug(LOG_TAG, "Media.scanFile:" + info.getLocalPath());
			}
			// Gets the unfiltered list because showCompletionToasts re-checks each entry's status
			// itself.
			notifyCompleted(downloads);
		}
		

		private boolean isBlocked() {
			return false;
		}


		private void onFirstCompleted(DownloadInfo info) {

		}


		private List<DownloadInfo> filterCompleted(List<DownloadInfo> downloads) {
			List<DownloadInfo> result = new ArrayList<DownloadInfo>();
			for (DownloadInfo info : downloads) {
				if (info.getStatus() == 8) {
					result.add(info);
				}
			}
			return result;
		}


		private boolean isSuppressed() {
			return false;
		}

		@Override
		public void onProgressChange(List<DownloadInfo> downloads) {
			
			if (isSuppressed()) {
				return;
			}
		}

		@Override
		public void onDelete(List<DownloadInfo> list) {
			
		}
	};
	
	private DownloadFacade() {
		DownloadMgr.getInstance().registerObserver(observer);
	}
	
	/**
	 * Util.toDisplayPath turns a path under a known sdcard mount point into a storage-label form
	 * and returns any other path unchanged, before it is formatted with the title.
	 */
	private String getSuccessMessage(DownloadInfo info) {
		Resources res = SpaceApp.getApplication().getResources();
		String path = info.getLocalPath();
		path = Util.toDisplayPath(SpaceApp.getApplication(), path);
		
		return res.getString(R.string.toast_download_succeed, info.getTitle(), path);
	}
	
	private String getImageSuccessMessage(String path) {
		Resources res = SpaceApp.getApplication().getResources();
		return res.getString(R.string.toast_download_image_succeed, path);
	}
		
	public static DownloadFacade getInstance() {
		return instance;
	}
	
	private void notifyCompleted (List<DownloadInfo> downloads) {
		if (SpaceApp.isTopActivityOwnApp()) {
			showCompletionToasts(downloads);
		}
	}

    private String decodeUrl (String url) {
        try {
            url = (URLDecoder.decode(url, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
	
	/**
	 * Uses the application context, so toasts need no activity. Each file with status 8 is scanned
	 * again here before its toast is shown.
	 */
	private void showCompletionToasts(List<DownloadInfo> downloads) {
		String message;
		for (int i = 0; i < downloads.size(); i++) {
			DownloadInfo info = downloads.get(i);
			if (8 == info.getStatus()) {
				String pathOfFile = info.getLocalPath();
                // Image files get the shorter message with the raw path; other files get the title
                // plus the display path.
                if(IntentUtils.isImageFile(pathOfFile)) {
                    message = getImageSuccessMessage(pathOfFile);
                } else {
                    message = getSuccessMessage(info);
                }
				DeviceInfo.scanFile(pathOfFile);
				Toast.makeText(SpaceApp.getApplication(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	
}
