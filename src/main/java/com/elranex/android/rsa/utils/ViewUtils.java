package com.elranex.android.rsa.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ViewUtils {
	/**
	 * Shows a two-button dialog: the negative button on the left, the positive one on the right.
	 */
	public static void showDialog(Context context, String title, String message, String negativeText,
			String positiveText, DialogInterface.OnClickListener negative, DialogInterface.OnClickListener positive) {
		// The builder's default leaves the dialog cancelable, so back or an outside tap closes it
		// with neither listener run.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(negativeText, negative).setPositiveButton(positiveText, positive).show();
	}
}
