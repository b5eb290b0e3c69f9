/*
 * Holds what a share chooser shows for one app: package, launcher class, label and icon. No field
 * has a default, so each getter returns null until its setter runs, and nothing here checks or
 * loads the values.
 */
package cn.evledex.calendar.ui.entity;

import android.graphics.drawable.Drawable;

/**
 * One app that can receive a shared event (an ACTION_SEND target).
 */
public class ShareAppInfo {

	private String pkgName;
	private String appLauncherClassName;
	private String appName;
	private Drawable appIcon;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getAppLauncherClassName() {
		return appLauncherClassName;
	}

	public void setAppLauncherClassName(String appLauncherClassName) {
		this.appLauncherClassName = appLauncherClassName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
}
