// Stand-in for the Baidu push SDK: the statistics sender (nothing to send).
package com.baidu.android.pushservice.f;

import android.content.Context;

class p {
	Context a_4;
	boolean c_3;

	static void a(p sender, boolean force) { }
}
