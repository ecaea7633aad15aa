// Stand-in for the Baidu push SDK: its key/value store (kept in memory).
package com.baidu.android.pushservice.db;

import java.util.HashMap;
import java.util.Map;

public class a {
	private static final a INSTANCE = new a();
	private final Map<String, String> values = new HashMap<>();

	public static a a() { return INSTANCE; }
	public void a(String key, String value) { values.put(key, value); }
}
