package com.elranex.android.rsa.api;

import android.content.Context;

import com.elranex.android.common.http.BaseAPIClient;
import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.constants.Constants;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.app.server.pojo.AppVersionResponse;
import com.elranex.common.location.pojo.LastLocationServiceResponse;
import com.elranex.common.push.rest.pojo.BindPojo;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.dealer.restpojo.DealerPojoResponse;
import com.elranex.roadside.assistance.pojo.RoadsideAssistanceServiceResponse;
import com.elranex.user.restpojo.UserLoginResponse;
import com.elranex.user.restpojo.UserResetPasswordResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The rescuer back end's calls. Each one is signed by the API client with the app's key and secret;
 * the first four characters of every path ("/api") are left out of the signature.
 */
public class AssistanceAPI {

	private BaseAPIClient client;

	public AssistanceAPI() {
		client = BaseAPIClient.getInstance(Constants.ROOTURL, Constants.APP_SECRET);
		// The appkey is added once here and goes with every call made through this client.
		client.addDefaultQueryParams("appkey", Constants.APP_KEY);
	}

	/**
	 * Sends the logged-in rescuer's token with every later call.
	 */
	public void initDefault() {
		// Constants.token is read at call time, so this must run after the token is set; a new
		// token needs another call.
		client.addDefaultQueryParams("token", Constants.token);
	}

	public void checkVersion(String type, IResponseCallback<AppVersionResponse> callback) {
		get("/api/app/version", params("type", type), callback, AppVersionResponse.class);
	}

	/**
	 * On success the session is kept, in Constants and in the preferences, before the screen hears of it.
	 */
	public void loginByUserName(Context context, final String mobile, final String password,
			final IResponseCallback<UserLoginResponse> callback) {
		client.post("/api/user/login", null, params("mobile", mobile, "password", password),
				new IResponseCallback<UserLoginResponse>() {
					@Override
					public void onSuccess(UserLoginResponse response) {
						// The session is kept only on SUCCEED. The callback gets every response,
						// so the screen must check the status too.
						if (response.getStatus() == BaseResponse.Status.SUCCEED) {
							Constants.token = response.getToken();
							Constants.uID = response.getUid();
							Constants.aID = response.getAid();
							Constants.mobile = mobile;
							// The password is stored along with the session.
							SharedPreferencesManager.saveLoginInfo(true, mobile, password, response.getAid(),
									response.getUid(), response.getToken());
							initDefault();
						}
						callback.onSuccess(response);
					}

					@Override
					public void onFailure(int errorNum, String error) {
						callback.onFailure(errorNum, error);
					}

					@Override
					public void onError(IError error) {
						callback.onError(error);
					}
				}, UserLoginResponse.class);
	}

	public void getTasksOfRescuer(IResponseCallback<RoadsideAssistanceServiceResponse> callback) {
		get("/api/ra/tasks", null, callback, RoadsideAssistanceServiceResponse.class);
	}

	public void startTask(long taskId, IResponseCallback<RoadsideAssistanceServiceResponse> callback) {
		// The cast picks the overload of post that takes a map; a bare null could also match the
		// BindPojo one.
		client.post("/api/ra/task/start", params("taskId", String.valueOf(taskId)), (Map<String, String>) null,
				callback, RoadsideAssistanceServiceResponse.class);
	}

	public void delayTask(long taskId, int minutes, String reason,
			IResponseCallback<RoadsideAssistanceServiceResponse> callback) {
		// The task id and minutes go in the first map; the reason goes in the second.
		client.post("/api/ra/task/delay", params("taskId", String.valueOf(taskId), "minutes", String.valueOf(minutes)),
				params("reason", reason), callback, RoadsideAssistanceServiceResponse.class);
	}

	public void cancelTask(long taskId, String reason, IResponseCallback<RoadsideAssistanceServiceResponse> callback) {
		client.post("/api/ra/task/cancel", params("taskId", String.valueOf(taskId)), params("reason", reason),
				callback, RoadsideAssistanceServiceResponse.class);
	}

	public void finishTask(long taskId, String handleType, String description,
			IResponseCallback<RoadsideAssistanceServiceResponse> callback) {
		client.post("/api/ra/task/finish", params("taskId", String.valueOf(taskId)),
				params("handleType", handleType, "description", description), callback,
				RoadsideAssistanceServiceResponse.class);
	}

	/**
	 * Pages hold a fixed 20 tasks.
	 */
	public void getCanceledTasksByPage(long pageIndex, IResponseCallback<RoadsideAssistanceServiceResponse> callback) {
		get("/api/ra/tasks/canceled", params("pageIndex", String.valueOf(pageIndex), "pageSize", "20"), callback,
				RoadsideAssistanceServiceResponse.class);
	}

	public void getFinishedTasksByPage(long pageIndex, IResponseCallback<RoadsideAssistanceServiceResponse> callback) {
		get("/api/ra/tasks/finished", params("pageIndex", String.valueOf(pageIndex), "pageSize", "20"), callback,
				RoadsideAssistanceServiceResponse.class);
	}

	public void getDealerIdByRescuerId(IResponseCallback<RoadsideAssistanceServiceResponse> callback) {
		get("/api/ra/dealer", null, callback, RoadsideAssistanceServiceResponse.class);
	}

	public void getDealerBydealerCode(String dealerCode, IResponseCallback<DealerPojoResponse> callback) {
		get("/api/dealer", params("dealerCode", dealerCode), callback, DealerPojoResponse.class);
	}

	public void modifyPasswordByToken(String oldPassword, String newPassword, IResponseCallback<BaseResponse> callback) {
		client.post("/api/user/password/modify", null, params("oldPassword", oldPassword, "newPassword", newPassword),
				callback, BaseResponse.class);
	}

	public void requestResetPasswordByMobile(String mobile, IResponseCallback<UserResetPasswordResponse> callback) {
		client.post("/api/user/password/reset/request", params("mobile", mobile), (Map<String, String>) null,
				callback, UserResetPasswordResponse.class);
	}

	public void checkResetPasswordVerifyCode(String mobile, String verifyCode, IResponseCallback<BaseResponse> callback) {
		client.post("/api/user/password/reset/check", params("mobile", mobile, "verifyCode", verifyCode),
				(Map<String, String>) null, callback, BaseResponse.class);
	}

	/**
	 * Resets the password of the account whose code request returned Constants.aID.
	 */
	public void resetUserPassword(String newPassword, IResponseCallback<BaseResponse> callback) {
		// Constants.aID is -1 until it is set, and that value would be sent as "-1".
		client.post("/api/user/password/reset", params("aid", String.valueOf(Constants.aID)),
				params("newPassword", newPassword), callback, BaseResponse.class);
	}

	public void bindPush(BindPojo bindPojo, IResponseCallback<BaseResponse> callback) {
		client.post("/api/push/bind", null, bindPojo, callback, BaseResponse.class);
	}

	public void reportLocation(double latitude, double longitude, IResponseCallback<LastLocationServiceResponse> callback) {
		client.post("/api/location/report", params("latitude", String.valueOf(latitude), "longitude",
				String.valueOf(longitude)), (Map<String, String>) null, callback, LastLocationServiceResponse.class);
	}

	/**
	 * Only gets go through here. An exception from client.get reaches the callback as onFailure
	 * with number 0 and a message that may be null. Posts throw to the caller.
	 */
	private <T extends BaseResponse> void get(String path, Map<String, String> queryParams,
			IResponseCallback<T> callback, Class<T> responseClass) {
		try {
			client.get(path, null, queryParams, callback, responseClass);
		} catch (Exception e) {
			callback.onFailure(0, e.getMessage());
		}
	}

	/**
	 * Keys and values alternate: params("a", "1", "b", "2") gives {a=1, b=2}. An odd count throws
	 * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
	 */
	private static Map<String, String> params(String... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}
}
