// Stand-in for the Baidu push SDK: a request's result callback (code, result map).
package com.baidu.android.pushservice.e;

import java.util.HashMap;

interface l {
	void a(int code, HashMap<String, String> result);
}
