/*
 * Holds the update description from version.json: version name and code, the message, the force
 * flag and the apk URL. It is Serializable so that DownloadService can receive it as an intent
 * extra.
 */
package com.mitetia.mobile.update;

import java.io.Serializable;

/**
 * The content of version.json.
 */
public class UpdateInfo implements Serializable {

	private String versionName;
	private int versionCode;
	private String updateMessage;
	private boolean force;
	private String apkUrl;

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getUpdateMessage() {
		return updateMessage;
	}

	public boolean isForce() {
		return force;
	}

	public String getApkUrl() {
		return apkUrl;
	}
}
