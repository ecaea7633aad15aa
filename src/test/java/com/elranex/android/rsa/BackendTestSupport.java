package com.elranex.android.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.api.AssistanceAPI;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.constants.Constants;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.stub.backend.BackendServer;
import com.elranex.user.restpojo.UserLoginResponse;

import java.util.function.BooleanSupplier;

/**
 * Test helpers: a fresh back-end stand-in per test, the app pointed at it, and waiting on the
 * paused main looper for the answers that the HTTP stand-in posts there.
 */
public class BackendTestSupport {

	/**
	 * Shared with the tests, which read the back end's data through it. It holds the latest back
	 * end started.
	 */
	public static BackendServer server;

	/**
	 * Starts a fresh back end and points the app at it, as RSALoadingActivity does with a saved url.
	 */
	public static BackendServer startBackend() throws Exception {
		server = BackendServer.start(0);
		RSAApplication app = RSAApplication.getInstance();
		// Robolectric keeps statics between tests: bind the preferences to this test's app.
		SharedPreferencesManager.mContext = app;
		SharedPreferencesManager.mSPreferences = app.getSharedPreferences("rsa_assistanceinfo", Context.MODE_PRIVATE);
		SharedPreferencesManager.saveUrl(server.getRootUrl());
		Constants.ROOTURL = server.getRootUrl();
		// Cleared so that no session from an earlier test is sent before this test logs in.
		Constants.token = "";
		// Built after ROOTURL and the token are set. It replaces the API object an earlier test
		// left on the app.
		app.assistanceAPI = new AssistanceAPI();
		return server;
	}

	public static void stopBackend() {
		// Null when no back end has been started in this JVM.
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Logs in through the app's own call, which saves the session as the login screen's does.
	 */
	public static UserLoginResponse login(String mobile, String password) throws InterruptedException {
		UserLoginResponse response = loginResponse(mobile, password);
		assertEquals(response.getErrorCode(), BaseResponse.Status.SUCCEED, response.getStatus());
		return response;
	}

	public static UserLoginResponse loginResponse(String mobile, String password) throws InterruptedException {
		// A one-slot array, because the anonymous callback can only capture effectively final
		// locals. The callback fills it on the main looper.
		final UserLoginResponse[] result = new UserLoginResponse[1];
		RSAApplication.getInstance().assistanceAPI.loginByUserName(RSAApplication.getInstance(), mobile, password,
				new IResponseCallback<UserLoginResponse>() {
					@Override
					public void onSuccess(UserLoginResponse response) {
						result[0] = response;
					}

					@Override
					public void onFailure(int errorNum, String error) {
						// This is thrown during a looper idle on the test thread, so it fails the
						// test from inside await.
						throw new AssertionError(error);
					}

					@Override
					public void onError(IError error) {
						throw new AssertionError(error.getErrorCode());
					}
				});
		// The login call answers asynchronously, so this drives the looper until onSuccess has
		// run.
		await(() -> result[0] != null);
		return result[0];
	}

	/**
	 * Runs the main looper until the condition holds, for at most 10 seconds.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs the tasks queued on the paused main looper on this thread, which delivers the
			// posted answers.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Gives the HTTP threads time to post before the next idle.
			Thread.sleep(20);
		}
		// One last check after the deadline, so a condition met during the final sleep still
		// passes.
		assertTrue("timed out", condition.getAsBoolean());
	}
}
