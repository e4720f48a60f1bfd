// Replacement for the com.lieying download library: state of one download task
// (id, url, title, target path, status, byte counts and string extras).
package com.lieying.download.core;

import java.util.HashMap;
import java.util.Map;

public class DownloadInfo {

    // Status values: 1 queued, 2 running, 8 done, 16 failed.
    private final long downId;
    private final String url;
    private final String title;
    private final String localPath;
    private final Map<String, String> extras;
    private volatile int status = 1;
    private volatile long currentBytes = 0;
    private volatile long totalBytes = -1;

    public DownloadInfo(long downId, String url, String title, String localPath, Map<String, String> extras) {
        this.downId = downId;
        this.url = url;
        this.title = title;
        this.localPath = localPath;
        this.extras = new HashMap<String, String>();
        if (extras != null) {
            this.extras.putAll(extras);
        }
    }

    /** Returns an independent copy of this task's current state. */
    public DownloadInfo copy() {
        DownloadInfo c = new DownloadInfo(downId, url, title, localPath, extras);
        c.status = status;
        c.currentBytes = currentBytes;
        c.totalBytes = totalBytes;
        return c;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    public int getStatus() {
        return status;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getTitle() {
        return title;
    }

    public long getDownId() {
        return downId;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra(String key) {
        return extras.get(key);
    }
}
