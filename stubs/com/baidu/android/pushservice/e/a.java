// Stand-in for the Baidu push SDK: where request reports go (b: unbind, c: bind, d: a saved value).
package com.baidu.android.pushservice.e;

public interface a {
	void b(int code, String content);

	void c(int code, String content);

	void d(int code, String content);
}
