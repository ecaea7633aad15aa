package com.elranex.android.rsa.utils;

import android.content.Intent;

import java.io.Serializable;

/**
 * Builds the result Intent a screen hands back to the one that started it.
 */
public class IntentUtils {
	/**
	 * The value is stored under key; the screen passes the Intent to setResult.
	 */
	public static Intent getSetResultIntent(String key, Serializable value) {
		Intent intent = new Intent();
		intent.putExtra(key, value);
		return intent;
	}
}
