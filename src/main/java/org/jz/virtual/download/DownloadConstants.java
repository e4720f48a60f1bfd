/*
 * Holds shared constants for the download code: state and status numbers, intent extra keys and
 * actions, date formats and path fragments. In the shown code, DownloadHelper reads EXTRA_IS_IMAGE
 * and the two storage path prefixes.
 */
package org.jz.virtual.download;

public class DownloadConstants {

	/**
	 * Used with String.matches, this accepts any name that starts with one or more dots, such as a
	 * hidden file name like .nomedia.
	 */
	public static final String DOT_PATTERN = "\\.+.*";

	public static final int ERROR_CODE_BASE = 20001;
	public static final int ERROR_CODE_LIMIT = 20002;
	public static final int STATE_PENDING = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_PAUSED = 2;
	public static final String EMPTY_STRING = "";
	public static final int DEFAULT_ZERO = 0;
	public static final boolean DEFAULT_FLAG = false;
	
	//date format
	public static final String DATE_FORMAT_SHORT = "MM.dd";
	public static final String DATE_FORMAT_LONG = "yyyy.MM.dd";
	public static final String NOTIFICATION_CLICK_RECEIVER_CLASS = "com.lieying.browser.download.DownloadNotifiClickReveiver";
	public static final String EXTRA_DOWNLOAD_ID = "download_id";
	public static final String EXTRA_DOWNLOAD_STATUS = "download_status";
	public static final String EXTRA_DOWNLOAD_REASON = "download_reason";
	public static final String ACTION_IMAGE_START = "image_start";
	public static final String ACTION_IMAGE_PAUSE = "image_pause";
	public static final String ACTION_IMAGE_RETRY = "image_retry";
	public static final int STATUS_ERROR_NONE = -2;
	public static final int MAX_PROGRESS = 100;
	public static final int STATUS_UNKNOWN = -1;
	public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String EXTRA_IS_IMAGE = "isImage";
	public static final String QUERY_SEPARATOR = "?";
	
	public static final String PATH_SEPARATOR = "/";
	public static final String JPG_SUFFIX = ".jpg";
	/**
	 * DownloadHelper compares a target path's start against these two roots, internal first, to
	 * choose which low-space message to show.
	 */
	public static final String INTERNAL_STORAGE_PATH = "/storage/sdcard0";
	public static final String EXTERNAL_STORAGE_PATH = "/storage/sdcard1";
	public static final String DOT = ".";
}
