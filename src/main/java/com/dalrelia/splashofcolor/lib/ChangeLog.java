package com.dalrelia.splashofcolor.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Shows what changed in this version, once, on the version's first start.
 */
public class ChangeLog {
	static final String VERSION_KEY = "changelog_last_version";
	Context context;

	public ChangeLog(Context context) {
		this.context = context;
	}

	/** True on the first start of this version; the version is remembered at once. */
	public boolean firstRun() {
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String current = String.valueOf(version);
		boolean first = !current.equals(prefs.getString(VERSION_KEY, null));
		if (first) {
			prefs.edit().putString(VERSION_KEY, current).commit();
		}
		return first;
	}

	public AlertDialog getLogDialog() {
		return new AlertDialog.Builder(context).setTitle(R.string.changelog_title)
				.setMessage(R.string.changelog_text).setPositiveButton(R.string.ok, null).create();
	}
}
