package com.elranex.android.rsa.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears what the app has stored: its preferences, databases, files and cache.
 */
public class CleanDataUtils {
	public static void cleanApplicationData(Context context) {
		// Only this preferences file is cleared. commit writes before it returns.
		context.getSharedPreferences("rsa_assistanceinfo", Context.MODE_PRIVATE).edit().clear().commit();
		for (String database : context.databaseList()) {
			context.deleteDatabase(database);
		}
		deleteChildren(context.getFilesDir());
		deleteChildren(context.getCacheDir());
	}

	private static void deleteChildren(File directory) {
		// A missing or unlistable directory gives null, so nothing is deleted.
		File[] children = directory == null ? null : directory.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first, since File.delete fails on a non-empty directory. The top
				// directories themselves stay.
				deleteChildren(child);
				child.delete();
			}
		}
	}
}
