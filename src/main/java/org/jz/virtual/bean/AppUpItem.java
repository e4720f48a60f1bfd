/*
 * Serializable description of an available upgrade package: name, APK size as text, download
 * address, version code, checksum, description and release notes, all behind plain getters and
 * setters.
 */
package org.jz.virtual.bean;

import java.io.Serializable;

public class AppUpItem implements Serializable {
	private String name;
	/**
	 * Size is kept as a String, so any arithmetic or comparison on it needs parsing first.
	 */
	private String apkSize;
	private String apkUrl;
	/**
	 * The only numeric field; every other field is a String and reads null until set.
	 */
	private int versionCode;
	private String md5;
	private String description;
	private String releaseNotes;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getMd5() {
		return md5;
	}
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
	public String getApkUrl() {
		return apkUrl;
	}
	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}
	public String getApkSize() {
		return apkSize;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}

	public void setReleaseNotes(String releaseNotes) {
		this.releaseNotes = releaseNotes;
	}
	public String getReleaseNotes() {
		return releaseNotes;
	}

}
