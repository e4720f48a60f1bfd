// Replacement for the com.lieying download library: describes one download
// (url, title, local target path, mobile-network permission, extras, result callback).
package com.lieying.download.manager;

import com.lieying.download.core.DownloadInfo;

import java.util.HashMap;
import java.util.Map;

public class DownloadRequest {

    /** Told whether the task already existed (true) or was newly queued (false). */
    public interface ResultCallback {
        void onResult(boolean result, DownloadInfo info);
    }

    final String url;
    final String title;
    final String localPath;
    final Map<String, String> extras = new HashMap<String, String>();
    boolean allowByMobileNet = true;
    ResultCallback callback;

    public DownloadRequest(String url, String title, String localPath) {
        this.url = url;
        this.title = title;
        this.localPath = localPath;
    }

    public void setRequestCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setAllowByMobileNet(boolean allow) {
        this.allowByMobileNet = allow;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }
}
