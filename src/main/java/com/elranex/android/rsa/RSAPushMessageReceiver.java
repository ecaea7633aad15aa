package com.elranex.android.rsa;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.constants.Constants;
import com.elranex.android.rsa.utils.LogUtils;
import com.elranex.android.rsa.utils.RSAPushUtils;
import com.elranex.android.rsa.view.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Baidu push receiver: keeps the push ids of the bind and the mutex flag.
 * A message is JSON with a "type" field; the server sends {"type":"mutex"} to the old device when the
 * account logs in on another one.
 */
public class RSAPushMessageReceiver extends PushMessageReceiver {

	public static final String MESSAGE_TYPE_MUTEX = "mutex";

	/**
	 * A successful bind saves the ids; with a saved session the back end is told of them at once.
	 * The report can come before the start screen has put the saved session back, so it is put
	 * back here first.
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// A failed bind saves nothing and leaves the push status as it was.
		if (errorCode != 0) {
			LogUtils.LogError(context, "push bind failed " + errorCode);
			return;
		}
		// The ids are saved even without a session, because bindPojo reads them from the
		// preferences after a later login.
		SharedPreferencesManager.savePojo(channelId, userId);
		SharedPreferencesManager.saveBaiduPushStatus(true);
		if (SharedPreferencesManager.getOnline()) {
			// Token and uid must be in Constants before initDefault reads the token and bindPojo
			// sends the uid.
			Constants.token = SharedPreferencesManager.getToken();
			Constants.uID = SharedPreferencesManager.getUid();
			RSAApplication.getInstance().assistanceAPI.initDefault();
			RSAPushUtils.bindPojo(context);
		}
	}

	/**
	 * A mutex message sets the flag that makes the next screen ask to log in again or exit.
	 */
	@Override
	public void onMessage(Context context, String message, String customContent) {
		try {
			// optString gives "" when "type" is missing, so such a message is ignored. Text that
			// is not JSON only gets logged.
			if (MESSAGE_TYPE_MUTEX.equals(new JSONObject(message).optString("type"))) {
				SharedPreferencesManager.saveMutexStatus(true);
			}
		} catch (JSONException e) {
			LogUtils.LogError(context, "push message not JSON: " + message);
		}
	}
}
