// Stand-in for the Baidu push SDK: the request manager; keeps the push ids and bind state.
package com.baidu.android.pushservice.e;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.UUID;

public class d {
	private final Context context;
	private final SharedPreferences store;

	public d(Context context) {
		this.context = context.getApplicationContext();
		store = this.context.getSharedPreferences("baidu_push_stub", Context.MODE_PRIVATE);
	}

	/** Binds this install (its ids are made once, then kept) and reports through h to the target. */
	public void b(String appId, a target) {
		if (!store.contains("channel_id")) {
			SecureRandom random = new SecureRandom();
			d("channel_id", Long.toString(random.nextLong() & Long.MAX_VALUE));
			d("user_id", Long.toString(random.nextLong() & Long.MAX_VALUE));
		}
		g params = new g();
		params.i = this;
		params.a_4 = context;
		params.b = true;
		params.c = target;
		params.d_3 = appId;
		params.e = UUID.randomUUID().toString();
		HashMap<String, String> result = new HashMap<>();
		result.put("channel_id", store.getString("channel_id", null));
		result.put("user_id", store.getString("user_id", null));
		new h(params, new c()).a(0, result);
	}

	/** Ends the bind and reports through i to the target; fails when there is none. */
	public void c(a target) {
		boolean bound = store.getBoolean("bound", false);
		HashMap<String, String> result = new HashMap<>();
		result.put("error_msg", bound ? null : "not bound");
		new i(this, false, UUID.randomUUID().toString(), null, target).a(bound ? 0 : 1, result);
	}

	void d(String key, String value) { store.edit().putString(key, value).commit(); }
	void a(String key, String value, boolean bound) { store.edit().putBoolean("bound", bound).commit(); }
	void a(Context context, c listener) { a(null, null, true); }
	void a(boolean persistent, Context context, c listener) { }

	/** A report's content, as JSON. */
	String a(int code, String channelId, String appId, String requestId, String userId, String errorMsg, int persist) {
		try {
			return new JSONObject().put("error_code", code).put("channel_id", channelId).put("appid", appId)
					.put("request_id", requestId).put("user_id", userId).put("error_msg", errorMsg).put("persist", persist).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
