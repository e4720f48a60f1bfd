/*
 * Lazily created singleton that keeps the context from its first getInstance call and ignores
 * later ones. Each volume query returns null, which sends Util's storage lookups down their
 * null-list paths.
 */
package org.jz.virtual.download;

import android.content.Context;

public class StorageVolumeHelper {
	
	private static StorageVolumeHelper instance;
	private Context context;
	private StorageVolumeHelper (Context context) {
		this.context = context;
	}
	
	public static StorageVolumeHelper getInstance(Context context) {
		if (instance == null) {
			instance = new StorageVolumeHelper(context);
		} 
		return instance;
	}
	
	public String getVolumeState(String mountPoint) {
		return null;
	}
	
	public String[] getVolumePaths() {
		return null;
		
	}

	public String[] getMountedVolumePaths() {
		return null;
		
	}
}
