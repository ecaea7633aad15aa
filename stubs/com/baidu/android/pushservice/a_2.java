// Stand-in for the Baidu push SDK: whether to log (a debuggable app).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class a_2 {
	public static boolean a(Context context) { return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0; }
}
