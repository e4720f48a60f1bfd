/*
 * Serializable record of an app's name, package, version, checksum, download and icon details plus
 * display settings, held in public mutable fields with no accessors.
 */
package org.jz.virtual.bean;

import java.io.Serializable;

public class AppInfo implements Serializable {

	public String appName;
	public String packageName;
    public String description;
	public int flags;
	public int versionCode;
	public int size;
	public String signature;
	public String md5;
	public int minVersion;
	public String downloadUrl;
	public String iconUrl;
	public AppBitmap icon;
	public int state;
	public int type;
	public boolean hidden = false;
	public boolean enabled = true;
	public int rank = 1;
	public int priority = 1;
	public int level = 1;
	public int limit = -1;
	public int category;
	/**
	 * This prefix is an instance field, not a constant, so it is serialized with every object and
	 * can differ per instance.
	 */
	public String updateCycleKeyPrefix = "key_update_cycle_";

}
