/*
 * Keeps banner and splash images as PNG files under the app's folder on external storage, each
 * named by its key's hash code, and loads them back through BitmapDecoder. Both folder paths are
 * built once and cached in static fields, and the path methods create the folder on demand. Banner
 * files written by saveBannerBitmap are recorded in a process-wide list. deleteStaleBannerFiles
 * removes every banner file not in that list. Also reads assets as text or bitmaps and computes
 * MD5 hex digests of files.
 */
package org.jz.virtual.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.jz.virtual.SpaceApp;

/**
 * Image cache on external storage.
 */
public class ImageFileCache {

	private static final String PNG_SUFFIX = ".png";
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Filled on first use by splashCacheDir and bannerCacheDir; stays null until then.
	 */
	private static String splashCacheRoot;
	private static String bannerCacheRoot;

	/**
	 * Every banner file saved in this process. Repeated saves of one key add equal File entries,
	 * which contains() treats alike.
	 */
	private static List<File> savedFiles = new ArrayList<File>();

	public static String toHex(byte[] data) {
		StringBuilder r = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Upper nibble first, then lower, in capitals: byte 0x3C gives '3' then 'C'. The &
			// 0xf0 drops sign extension so negative bytes index correctly.
			r.append(HEX_DIGITS[(data[i] & 0xf0) >>> 4]);
			r.append(HEX_DIGITS[data[i] & 0x0f]);
		}
		return r.toString();
	}

	private static StringBuilder cacheBaseDir() {
		StringBuilder out = new StringBuilder();
		// Builds <external storage>/Android/data/<package>/cache/ ending in a separator, so a
		// subfolder name can be appended directly.
		out.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		out.append("/Android/data/");
		out.append(SpaceApp.getApplication().getPackageName());
		out.append(File.separator);
		out.append("cache");
		out.append(File.separator);
		return out;
	}

	private static String bannerCacheDir() {
		if (TextUtils.isEmpty(bannerCacheRoot)) {
			bannerCacheRoot = cacheBaseDir().append("banner").toString();
		}
		return bannerCacheRoot;
	}

	private static String splashCacheDir() {
		if (TextUtils.isEmpty(splashCacheRoot)) {
			splashCacheRoot = cacheBaseDir().append("splashad").toString();
		}
		return splashCacheRoot;
	}

	/**
	 * Deletes the cached splash images now; the directory itself stays for the next download.
	 */
	public static void deleteSplashCache() {
		final StringBuilder out = new StringBuilder();
		out.append(splashCacheDir());
		try {
			File aimDir = new File(out.toString());
			File[] files = aimDir.listFiles();
			// listFiles returns null for a missing folder, which the loop condition treats as
			// empty.
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		} catch (Exception exception) {
		}
	}

	private static List<File> listBannerFiles() {
		List<File> files = new ArrayList<File>();
		File baseDir = new File(bannerCacheDir());
		File[] tmpFiles = baseDir.listFiles();
		// listFiles() returns null when the directory does not exist yet
		if (tmpFiles != null) {
			for (File file : tmpFiles) {
				files.add(file);
			}
		}
		return files;
	}

	public static String splashFilePath(String key) {
		StringBuilder out = new StringBuilder();
		out.append(splashCacheDir());
		// create cache directory if not exist.
		{
			File aimDir = null;
			try {
				aimDir = new File(out.toString());
				if (!aimDir.exists()) {
					aimDir.mkdirs();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		// hashCode can be negative, giving names such as -12345.png. Keys with equal hash codes
		// map to the same file.
		int hashCode = key.hashCode();
		out.append(File.separator);
		out.append(hashCode);
		out.append(PNG_SUFFIX);
		return out.toString();
	}

	/**
	 * Same construction as splashFilePath, under the banner folder.
	 */
	private static String bannerFilePath(String key) {
		StringBuilder out = new StringBuilder();
		out.append(bannerCacheDir());
		// create cache directory if not exist.
		{
			File aimDir = null;
			try {
				aimDir = new File(out.toString());
				if (!aimDir.exists()) {
						aimDir.mkdirs();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		int hashCode = key.hashCode();
		out.append(File.separator);
		out.append(hashCode);
		out.append(PNG_SUFFIX);
		return out.toString();
	}

	/**
	 * Streams the file through MD5 in 1 KB chunks and returns 32 uppercase hex characters. A
	 * missing file or read error returns null.
	 */
	public static String fileMd5(String filePath) {
		String value = null;
		try {
			InputStream fin = new FileInputStream(filePath);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = fin.read(buffer)) > 0) {
				md5.update(buffer, 0, length);
			}
			fin.close();
			byte[] b = md5.digest();
			value = toHex(b);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Decodes with the platform default charset; returns null when no asset bytes could be read.
	 */
	public static String readAssetText(String name) {
		String out = null;
		try {
			ByteArrayOutputStream byteArrayOuputStream = readAssetBytes(name);
			if (null != byteArrayOuputStream) {
				byte[] buffer = byteArrayOuputStream.toByteArray();
				out = new String(buffer, Charset.defaultCharset());
			}
		} catch (Exception ex) {
		}
		return out;
	}

	/**
	 * Returns null when the asset cannot be opened, since out is created only after open succeeds.
	 * A read error partway returns the bytes read so far.
	 */
	private static ByteArrayOutputStream readAssetBytes(String name) {
		ByteArrayOutputStream out = null;
		InputStream in = null;
		try {
            in = SpaceApp.getApplication().getResources().getAssets().open(name);
			int length = 0;
			byte[] buffer = new byte[1024];
			out = new ByteArrayOutputStream();
			while (-1 != (length = in.read(buffer))) {
				out.write(buffer, 0, length);
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
				}
				in = null;
			}
		}
		return out;
	}

	/**
	 * Asset images are sampled down to the large-icon box.
	 */
	public static Bitmap loadAssetBitmap(String name) {
		Bitmap out = null;
		ByteArrayOutputStream byteArrayOuputStream = readAssetBytes(name);
		if (null != byteArrayOuputStream) {
			byte[] buffer = byteArrayOuputStream.toByteArray();
			out = BitmapDecoder.getInstance().decodeLargeBytes(buffer);
		}
		return out;
	}

	/**
	 * bannerFilePath also creates the banner folder. A key with no saved file decodes to null.
	 */
	public static Bitmap loadBannerBitmap(String key) {
		Bitmap out = null;
		String path = bannerFilePath(key);
		File file = new File(path);
		try {
			out = BitmapDecoder.getInstance().decodeFile(file.toString());
		} catch (Exception exception) {
		}
		return out;
	}

	public static Bitmap loadSplashBitmap(String key) {
		Bitmap out = null;
		String path = splashFilePath(key);
		File file = new File(path);
		try {
			out = BitmapDecoder.getInstance().decodeFile(file.toString());
		} catch (Exception exception) {
		}
		return out;
	}

	public static boolean saveBannerBitmap(String key, Bitmap bitmap) {
		boolean success = false;
		if (null != bitmap) {
			String filePath = bannerFilePath(key);
			if (!TextUtils.isEmpty(filePath)) {
				FileOutputStream fileOutputStream = null;
				try {
					File file = new File(filePath);
					// An existing file is overwritten: the false result of createNewFile is
					// ignored, and FileOutputStream truncates the file.
					if (!file.createNewFile()) {
					}
					fileOutputStream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream);
					fileOutputStream.flush();
					// Recorded only when compress and flush return without throwing, so
					// deleteStaleBannerFiles keeps this file.
					savedFiles.add(file);
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != fileOutputStream) {
						try {
							fileOutputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						fileOutputStream = null;
					}
				}
			}
		}
		return success;
	}

	/**
	 * Example: after saving keys A and B in this run, a leftover file for key C from an earlier
	 * run is removed. Failed deletions are ignored.
	 */
	public static void deleteStaleBannerFiles() {
		List<File> files = listBannerFiles();
		for (int i = 0; i < files.size(); ++i) {
			File file = files.get(i);
			if (!savedFiles.contains(file)) {
				if (file.delete()) {
				}
			}
		}
	}

}
