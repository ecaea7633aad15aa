/*
 * Single-instance enum that reports whether the active network is available. When it is not, it
 * shows showStr as a short toast, and having no active network at all also counts as unavailable.
 */
package com.elranex.android.rsa.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

public enum NetStateJudge
{
	getInstance;
	public boolean NetState(Context context,String showStr){
		boolean isAvailable=true;
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, hence the separate
		// else branch.
		if (connectManager.getActiveNetworkInfo() != null) {
			isAvailable = connectManager.getActiveNetworkInfo().isAvailable();
			if (!isAvailable) {
					Toast.makeText(context, showStr,
							Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context,showStr, Toast.LENGTH_SHORT).show();
			isAvailable=false;
		}
		return isAvailable;
	}

	
}
