package com.elranex.android.rsa.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an error line tagged with the calling screen's class name.
 */
public class LogUtils {
	public static void LogError(Context context, String message) {
		// String.valueOf logs a null message as the text "null". The context must be non-null.
		Log.e(context.getClass().getSimpleName(), String.valueOf(message));
	}
}
