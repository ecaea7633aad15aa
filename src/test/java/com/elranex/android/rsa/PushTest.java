/*
 * Checks push binding and the mutex message against a fresh back end per test. On a first launch,
 * the loading screen registers with push and saves a channel id and push status; the login
 * screen's login then makes the back end hold a bind for rescuer 1. With a saved session, the
 * launch alone leads to that bind. A mutex pass-through message sets a flag, and the task list
 * asks once, on its next return, whether to log in again or exit. Each answer restarts the list
 * with an isNeedLogin or isExitApp extra.
 */
package com.elranex.android.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.android.pushservice.PushConstants;
import com.elranex.android.rsa.activity.RSAAssistanceActivity;
import com.elranex.android.rsa.activity.RSALoadingActivity;
import com.elranex.android.rsa.activity.RSALoginActivity;
import com.elranex.android.rsa.constants.Constants;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.common.push.rest.pojo.BindPojo;
import com.elranex.common.push.rest.pojo.DeviceType;
import com.elranex.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Push: the bind of this install's push ids to the rescuer, and the mutex message (the account
 * logged in on another device).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The application Robolectric built for the current test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		BackendTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		BackendTestSupport.stopBackend();
	}

	@Test
	public void firstLaunchRegistersAndLoginBindsTheIdsToTheRescuer() throws Exception {
		Robolectric.buildActivity(RSALoadingActivity.class).setup();
		final Intent[] login = new Intent[1];
		// The lambda stores each polled intent in the array because it cannot assign a local
		// variable; the loop ends once the loading screen has started its next screen.
		BackendTestSupport.await(() -> (login[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertTrue(SharedPreferencesManager.getBaiduPushStatus());
		String channelId = SharedPreferencesManager.getChannelID();
		assertFalse(channelId.isEmpty());
		// No bind exists for rescuer 1 before login, so the bind checked below comes from this
		// login.
		assertNull(bindOf(1));

		RSALoginActivity screen = Robolectric.buildActivity(RSALoginActivity.class, login[0]).setup().get();
		((EditText) screen.findViewById(R.id.rsa_login_username)).setText("13800000001");
		((EditText) screen.findViewById(R.id.rsa_login_pwd)).setText("123456");
		screen.findViewById(R.id.rsa_login_loginbtn).performClick();
		// isBind reads a saved flag that turns true once the bind call has succeeded.
		BackendTestSupport.await(SharedPreferencesManager::isBind);
		BindPojo bind = bindOf(1);
		assertEquals(channelId, bind.getChannelId());
		assertEquals(SharedPreferencesManager.getUserID(), bind.getThirdUserId());
		// The back end's own user id is uid 1 as a string, the same rescuer bindOf(1) finds.
		assertEquals("1", bind.getOwnUserId());
		assertEquals(DeviceType.ANDROID, bind.getDeviceType());
		assertEquals(app.getPackageName(), bind.getApplicationId());
	}

	@Test
	public void launchWithSavedSessionBindsOnceThePushReportsTheIds() throws Exception {
		BackendTestSupport.login("13800000001", "123456");
		// Clearing the in-memory token and uid makes the loading screen work from the preferences
		// the login saved, as on a cold start.
		Constants.token = "";
		Constants.uID = -1;
		Robolectric.buildActivity(RSALoadingActivity.class).setup();
		BackendTestSupport.await(() -> bindOf(1) != null);
		assertEquals(SharedPreferencesManager.getChannelID(), bindOf(1).getChannelId());
		assertEquals("1", bindOf(1).getOwnUserId());
	}

	@Test
	public void mutexMessageAsksOnceOnReturnThenReloginOrExit() throws Exception {
		BackendTestSupport.login("13800000001", "123456");
		ActivityController<RSAAssistanceActivity> list = Robolectric.buildActivity(RSAAssistanceActivity.class).setup();
		// A message of another type must leave the mutex flag false.
		message("{\"type\":\"task\"}");
		assertFalse(SharedPreferencesManager.getMutexStatus());

		message("{\"type\":\"mutex\"}");
		AlertDialog dialog = returnTo(list);
		assertTrue(dialog.isShowing());
		// A second return shows no new dialog, so the latest dialog is still the same instance.
		assertSame("asked once only", dialog, returnTo(list));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Hands the started intent back to the running list, as a relaunch of the existing
		// instance would.
		list.newIntent(startedWith("isNeedLogin"));
		// Logging in again clears the mutex flag and binds again.
		BackendTestSupport.await(() -> !SharedPreferencesManager.getMutexStatus() && bindOf(1) != null);

		message("{\"type\":\"mutex\"}");
		// The negative button takes the exit path; the list then finishes on the isExitApp intent.
		returnTo(list).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		list.newIntent(startedWith("isExitApp"));
		assertTrue(list.get().isFinishing());
	}

	/** Sends a pass-through message as the push service hands it to the app. */
	private void message(String content) {
		// setPackage makes the broadcast explicit to this app's receivers; idling the main looper
		// lets them run before the method returns.
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, content));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Leaves the screen and comes back to it; returns the latest dialog. */
	private AlertDialog returnTo(ActivityController<?> screen) {
		// The full pause, stop, restart, start, resume cycle runs the screen's return callbacks;
		// if no new dialog appears, the previous latest dialog is returned.
		screen.pause().stop().restart().start().resume();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent startedWith(String flag) {
		shadowOf(Looper.getMainLooper()).idle();
		// Takes only the next started intent, which must be the list with the given flag set.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(RSAAssistanceActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(flag, false));
		return next;
	}

	/** The bind the back end holds for the rescuer with this uid. */
	private static BindPojo bindOf(long uid) {
		// Linear scan of the back end's rescuers; returns null when no rescuer has this uid or
		// none has bound yet.
		for (BackendServer.Rescuer r : BackendTestSupport.server.data.rescuers) {
			if (r.uid == uid) {
				return r.bind;
			}
		}
		return null;
	}
}
