// Stand-in for the Baidu push SDK: a bind's params.
package com.baidu.android.pushservice.e;

import android.content.Context;

class g {
	d i;
	Context a_4;
	boolean b;
	a c;
	String d_3;
	String e;
}
