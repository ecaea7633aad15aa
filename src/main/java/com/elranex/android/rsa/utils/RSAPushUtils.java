package com.elranex.android.rsa.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.activity.RSAAssistanceActivity;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.constants.Constants;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.common.push.rest.pojo.BindPojo;
import com.elranex.common.push.rest.pojo.DeviceType;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;

/**
 * Baidu push: registers this install, binds its push ids to the logged-in rescuer, and shows the dialog
 * for an account that logged in on another device.
 */
public class RSAPushUtils {

	/**
	 * Starts push; the bind's ids reach RSAPushMessageReceiver.onBind.
	 */
	public static void registerPush(Context context) {
		// The application context outlives the calling screen.
		PushManager.startWork(context.getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, Constants.PUSH_API_KEY);
	}

	/**
	 * Stops push and forgets the saved ids and bind.
	 */
	public static void clearBind(Context context) {
		PushManager.stopWork(context.getApplicationContext());
		// Ids, bind flag and push status are all reset. A later registerPush brings fresh ids
		// through onBind.
		SharedPreferencesManager.savePojo("", "");
		SharedPreferencesManager.saveBind(false);
		SharedPreferencesManager.saveBaiduPushStatus(false);
	}

	/**
	 * Tells the back end which push channel belongs to the logged-in rescuer.
	 */
	public static void bindPojo(final Context context) {
		BindPojo pojo = new BindPojo();
		pojo.setChannelId(SharedPreferencesManager.getChannelID());
		pojo.setThirdUserId(SharedPreferencesManager.getUserID());
		// Without a session Constants.uID is -1, and "-1" is sent.
		pojo.setOwnUserId(String.valueOf(Constants.uID));
		pojo.setDeviceType(DeviceType.ANDROID);
		pojo.setAppKey(Constants.APP_KEY);
		pojo.setApplicationId(context.getPackageName());
		RSAApplication.getInstance().assistanceAPI.bindPush(pojo, new IResponseCallback<BaseResponse>() {
			@Override
			public void onSuccess(BaseResponse response) {
				// The bind flag is set only on SUCCEED. Failures are only logged and not retried
				// here.
				if (response.getStatus() == BaseResponse.Status.SUCCEED) {
					SharedPreferencesManager.saveBind(true);
				} else {
					LogUtils.LogError(context, "bind push failed " + response.getErrorCode());
				}
			}

			@Override
			public void onFailure(int errorNum, String error) {
				LogUtils.LogError(context, error);
			}

			@Override
			public void onError(IError error) {
				LogUtils.LogError(context, "bind push error");
			}
		});
	}

	/**
	 * Asks to log in again or exit; either way goes to the task list (single task), which does it.
	 * The resumed flag keeps RSABaseActivity.onRestart from showing it again until the next login.
	 */
	public static void showMutexDialog(final Activity activity) {
		// The flag is saved before the dialog shows.
		SharedPreferencesManager.saveBaseActivityResumed(true);
		// Not cancelable, so back cannot dismiss it and one of the buttons must be chosen.
		new AlertDialog.Builder(activity).setTitle("下线通知").setMessage("您的账号已在其他设备登录")
				.setCancelable(false)
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toTaskList(activity, "isNeedLogin");
					}
				})
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toTaskList(activity, "isExitApp");
					}
				}).show();
	}

	private static void toTaskList(Activity activity, String flag) {
		Intent intent = new Intent(activity, RSAAssistanceActivity.class);
		// The extra named by flag, set to true, tells the task list which of the two to do.
		intent.putExtra(flag, true);
		activity.startActivity(intent);
	}
}
