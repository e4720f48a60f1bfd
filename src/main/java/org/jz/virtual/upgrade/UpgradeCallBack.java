/*
 * Receives upgrade state changes and download progress, reported either as current of total or as
 * a bare current value.
 */
package org.jz.virtual.upgrade;

public interface UpgradeCallBack {
	public static enum UpgradeState{HAS_NEW_VERSION, HAS_NOT_NEW_VERSION, DOWNLOADING, DOWNLOAD_COMPLETED, ERROR};
	public void onStateChanged(UpgradeState curState);
	public void onProgress(int current, int total);
	public void onProgress(int current);
}
