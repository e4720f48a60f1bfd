/*
 * Lists the server endpoints; each constant keeps a path string, returned by getPath, and
 * addVersionParam switches on these constants to choose a "ver" key.
 */
package org.jz.virtual.net;

public enum ServerApi {
	APPUP("/fsapi/foldingspace/appup"),
	STARTPAGEAD("/fsapi/foldingspace/startpagead"),
	APPLISTAD("/fsapi/foldingspace/applistad"),
	BANNER("/fsapi/foldingspace/banner"),
	STATISTICS_START_UP("/fsapi/foldingspace/containerlc"),
	STATISTICS_OPEN_APP("/fsapi/foldingspace/containerapplc");
	
	private String mPath;
	ServerApi(String path) {
		mPath = path;
	}
	
	public String getPath() {
		return mPath;
	}
}
