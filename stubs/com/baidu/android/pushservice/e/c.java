// Stand-in for the Baidu push SDK: a bind's listener; g(): may the bind persist.
package com.baidu.android.pushservice.e;

class c {
	boolean g() { return true; }
}
