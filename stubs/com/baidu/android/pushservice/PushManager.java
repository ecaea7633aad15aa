// Stand-in for the Baidu push SDK: starts and ends the push bind; reports go to the app's receiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.e.a;
import com.baidu.android.pushservice.e.d;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) { new d(context).b(apiKey, reports(context)); }
	public static void stopWork(Context context) { new d(context).c(reports(context)); }

	/** Sends the bind report (JSON) as a broadcast to the app's own package; the app's receiver takes no other report. */
	private static a reports(final Context context) {
		return new a() {
			public void b(int code, String content) { }
			public void c(int code, String content) {
				context.sendBroadcast(new Intent(PushConstants.ACTION_RECEIVE).setPackage(context.getPackageName())
						.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND).putExtra(PushConstants.EXTRA_CONTENT, content));
			}
			public void d(int code, String content) { }
		};
	}
}
