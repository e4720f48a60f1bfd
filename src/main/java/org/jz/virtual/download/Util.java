/*
 * Turns downloaded file paths into display paths by resolving the internal and external sdcard
 * mount points. Each lookup reads the card support type from a system property and fetches volume
 * paths from StorageVolumeHelper. When both cards exist, it chooses index 0 or 1 from the swap
 * property and a count of mounted volumes, leaving out a mounted OTG drive. toDisplayPath matches
 * a path's start against these mount points. Filename extension helpers sit alongside.
 */
package org.jz.virtual.download;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.lody.virtual.R;

import java.io.File;

import org.jz.virtual.SpaceApp;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.device.SystemProperties;

public class Util {
	private static final String INVALID_VALUE = "invalid";
	private static final String LOG_TAG = "FileManager_Util";
	private static final String OTG_STORAGE_PATH = "/storage/usbotg";
	private static StorageManager storageManager = null;
	
	/**
	 * Returns null on external-only devices or when no volume list exists. Trace for BOTH: three
	 * mounted volumes with OTG among them give count 2, so with swap on volLists[1] is chosen; a
	 * count of 1 keeps volLists[0].
	 */
	public static String getInternalSdcardMountPoint() {
		String r = null;
		SDCardSupportType sdcardSupportType = getSdcardSupportType();
		if (SDCardSupportType.EXTERNAL == sdcardSupportType) {
			return r;
		}
		String[] volLists = StorageVolumeHelper.getInstance(SpaceApp.getApplication().getApplicationContext()).getVolumePaths();
		if ((null == volLists) || (volLists.length < 1)) {
			Logger.error(LOG_TAG, "getInternalSDCardMountPoint: storage vol list is invalid");
			return r;
		}
		String s = null;
		if (SDCardSupportType.INTERNAL == sdcardSupportType) {
			s = volLists[0];
		} else if (SDCardSupportType.BOTH == sdcardSupportType) {
		    int count = getMountedStorageCount();
			boolean usbotbmounted = isOtgStorageMounted();
            // A mounted OTG drive is counted as a mounted volume, so it is subtracted to leave
            // only the cards.
            count = usbotbmounted ? count - 1: count;
			if (isSdcardSwapped()) {
				s = (count >= 2) ? volLists[1] : volLists[0];
			} else {
				s = volLists[0];
			}
		} else {
			s = volLists[0];
		}
		r = getAbsolutePath(s);
		return r;
	}
	
	/**
	 * The internal root is checked before the external one. A missing mount point becomes the word
	 * invalid, so startsWith runs without a null check. For example, with internal point
	 * /storage/sdcard0, the path /storage/sdcard0/Download/a.apk becomes storage_root, a slash,
	 * storage_internall, then /Download/a.apk.
	 */
	public static String toDisplayPath(Context context, String s) {
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		
		String internalPath = getInternalSdcardMountPoint();
		if (internalPath == null) {
			internalPath = INVALID_VALUE;
		}
		String externalPath = getExternalSdcardMountPoint();
		if (externalPath == null) {
			externalPath = INVALID_VALUE;
		}
		if (s.startsWith(internalPath)) {
			return context.getString(R.string.storage_root) + "/" + context.getString(R.string.storage_internall) + s.substring(internalPath.length());
		} else if (s.startsWith(externalPath)) {
			return context.getString(R.string.storage_root) + "/" + context.getString(R.string.storage_external) + s.substring(externalPath.length());
		} else {
			return s;
		}
	}
	
	/**
	 * Null gives null after logging. Otherwise File.getAbsolutePath resolves a relative path
	 * against the working directory and leaves an absolute one as it is.
	 */
	public static final String getAbsolutePath(String path) {
		if (null == path) {
			Logger.error(LOG_TAG, "getAbsolutePath: invalid param");
			return null;
		}
		return new File(path).getAbsolutePath();
	}
	
	/**
	 * Mirrors the internal lookup with the indexes flipped: in BOTH mode, volLists[1] is used
	 * unless swap is on with at least two cards, which picks volLists[0].
	 */
	public static String getExternalSdcardMountPoint() {
		String r = null;
		SDCardSupportType sdcardSupportType = getSdcardSupportType();
		if (SDCardSupportType.INTERNAL == sdcardSupportType) {
			return r;
		}
		String[] volLists = StorageVolumeHelper.getInstance(SpaceApp.getApplication().getApplicationContext()).getVolumePaths();
		if ((null == volLists) || (volLists.length < 1)) {
			Logger.error(LOG_TAG, "getExternalSDCardMountPoint: storage vol list is invalid or not support external");
			return r;
		}
		String s = null;
		if (SDCardSupportType.EXTERNAL == sdcardSupportType) {
			s = volLists[0];
		} else if (SDCardSupportType.BOTH == sdcardSupportType) {
		    int count = getMountedStorageCount();
			boolean usbotbmounted = isOtgStorageMounted();
			count = usbotbmounted ? count - 1: count;
			if (isSdcardSwapped()) {
				s = (count >= 2) ? volLists[0] : volLists[1];
			} else {
				s = volLists[1];
			}
		} else {
			s = volLists[0];
		}
		r = getAbsolutePath(s);
		return r;
	}
	
	/**
	 * return the lowercase file extension, or <b>NULL</b> if the file name has no extension
	 * or ends with '.'
	 */
	public static String getFileExtension(String filename) {
		// For example, Photo.JPG gives jpg, archive.tar.gz gives gz, and notes. or a name without
		// a dot gives null.
		final int pos = filename.lastIndexOf('.');
		return (pos >= 0 && pos < (filename.length()-1)) ? filename.substring(pos + 1).toLowerCase() : null;
	}
	
	/**
	 * return the file name without extension, or <b>NULL</b> if the file name starts with '.'
	 */
	public static String removeFileExtension(String filename) {
		String ret = null;
		// Only the last dot counts: a.b.c gives a.b and .a.b gives .a, while a name whose only dot
		// is its first character, such as .nomedia, gives null.
		final int pos = filename.lastIndexOf('.');
		if (pos  > 0) {
			ret = filename.substring(0, pos);
		} else if (-1 == pos) {
			ret = filename;
		}
		return ret;
	}
	
	public static enum SDCardSupportType {
		BOTH,
		INTERNAL,
		EXTERNAL,
	}
	
	public static SDCardSupportType getSdcardSupportType() {
		SDCardSupportType r = SDCardSupportType.BOTH;
		// Only the exact values internal and external select a single card; any other value
		// selects BOTH.
		String s = SystemProperties.get("ro.gn.sdcard.type", "internal");
		if (s.equals("internal")) {
			r = SDCardSupportType.INTERNAL;
		} else if (s.equals("external")) {
			r = SDCardSupportType.EXTERNAL;
		} else {
			r = SDCardSupportType.BOTH;
		}
		return r;
	}
	
	public static boolean isSdcardSwapped() {
		boolean r = false;
		
		// Only the exact value yes counts as swapped, and yes is also the fallback argument.
		String s= SystemProperties.get("ro.gn.gn2sdcardswap", "yes");
		if (s.equals("yes")) {
			r = true;
		} else {
			r = false;
		}
		return r;
	}
	
	/**
	 * Counts entries whose state equals Environment.MEDIA_MOUNTED; a null list is logged and gives
	 * 0.
	 */
	public static int getMountedStorageCount() {
		int r = 0;
		String [] volLists = StorageVolumeHelper.getInstance(SpaceApp.getApplication().getApplicationContext()).getVolumePaths();
		if (null == volLists) {
			Logger.error(LOG_TAG, "getMountedStorgeCount: storage vol list is invalid null");
		} else {
			for (int i = 0; i < volLists.length; i++) {
				String item = volLists[i];
				String state = StorageVolumeHelper.getInstance(SpaceApp.getApplication().getApplicationContext()).getVolumeState(item);
				if ((null != state) && Environment.MEDIA_MOUNTED.equals(state)){
					r++;
				}
			}
		}
		return r;
	}
	
	/**
	 * Returns false when there is no OTG mount point or its state is unknown; only MEDIA_MOUNTED
	 * gives true.
	 */
	public static boolean isOtgStorageMounted() {
		boolean r = false;
		String sMountPoint = getOtgStorageMountPoint();
		if (null == sMountPoint) {
			Logger.error(LOG_TAG, "isOTGStorageMounted: get mount point error!");
			return r;
		}

		String sState = StorageVolumeHelper.getInstance(SpaceApp.getApplication().getApplicationContext()).getVolumeState(sMountPoint);
		if (null == sState){
			Logger.error(LOG_TAG, "isOTGStorageMounted : get volume state error, sMountPoint = " + sMountPoint);
		} else {
			r = Environment.MEDIA_MOUNTED.equals(sState);
		}
		
		return r;
	}
	
	/**
	 * Looks for the exact entry /storage/usbotg in the volume list and returns its absolute form.
	 * It returns null if the list is missing, empty or lacks that entry.
	 */
	public static String getOtgStorageMountPoint() {
		String sRes = null;
		String [] volLists = StorageVolumeHelper.getInstance(SpaceApp.getApplication().getApplicationContext()).getVolumePaths();
		if ((null == volLists) || (volLists.length < 1)) {
			Logger.error(LOG_TAG, "getOTGStorageMountPoint: storage vol list is invalid or not support OTG");
			return null;
		}
		if (null != volLists) {
			for (int i = 0; i < volLists.length; i++) {
				String item = volLists[i];
				if ((item != null) && item.equals(OTG_STORAGE_PATH)) {
					sRes = item;
					break;
				}
			}
		}

		if (null != sRes) {
			sRes = getAbsolutePath(sRes);
		}
		
		Logger.debug("morgan", "getOTGStorageMountPoint: sRes = " + sRes);
		return sRes;
	}
	
}
