package com.letv.auto.userinfo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own package name and version code, sent with the update check.
 */
public class ApplicationConfigUtils {

	public static String getAppPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	/**
	 * 0 when the package cannot be read.
	 */
	public static int getAppVersionCodeFromPackage(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
