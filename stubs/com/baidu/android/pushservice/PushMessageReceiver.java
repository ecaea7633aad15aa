// Stand-in for the Baidu push SDK: the app receiver's base; turns its broadcasts into calls.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);
	public abstract void onMessage(Context context, String message, String customContent);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING), intent.getStringExtra(PushConstants.EXTRA_EXTRA));
		} else if (PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD))) {
			JSONObject r;
			try {
				r = new JSONObject(intent.getStringExtra(PushConstants.EXTRA_CONTENT));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			onBind(context, r.optInt("error_code"), r.optString("appid", null), r.optString("user_id", null), r.optString("channel_id", null), r.optString("request_id", null));
		}
	}
}
