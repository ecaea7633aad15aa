// Stand-in for the Baidu push SDK (frontia base): its debug log.
package com.baidu.frontia.base.a.a;

import android.util.Log;

public class a {
	public static void d(String tag, String message) { Log.d(tag, message); }
}
