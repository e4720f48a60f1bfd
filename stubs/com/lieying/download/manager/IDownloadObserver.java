// Replacement for the com.lieying download library: listener told (on the main thread)
// about status changes, progress and deletions of download tasks.
package com.lieying.download.manager;

import com.lieying.download.core.DownloadInfo;

import java.util.List;

public interface IDownloadObserver {

    /** A task changed status; the list holds the snapshot of that task alone. */
    void onStatusChange(List<DownloadInfo> downloadInfoList);

    /** Bytes arrived; the list holds snapshots of all current tasks. */
    void onProgressChange(List<DownloadInfo> downloadInfoList);

    /** Tasks were deleted; the list holds snapshots of the deleted tasks. */
    void onDelete(List<DownloadInfo> downloadInfoList);
}
