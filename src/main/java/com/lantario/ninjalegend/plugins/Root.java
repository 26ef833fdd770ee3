package com.lantario.ninjalegend.plugins;

import android.os.Build;

import java.io.File;

/**
 * Tells a rooted device by its build's test-keys or an su binary or Superuser.apk in a usual place.
 * Runs no process.
 */
public class Root {
	private static final String[] PATHS = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
			"/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su" };

	public boolean isDeviceRooted() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
