/*
 * Drives the app's screens through Robolectric against a BackendServer started fresh for each
 * test. Tests type into fields, click, and assert on toasts, dialogs and the next activity
 * started. BackendTestSupport supplies the backend start and stop, login, and a polling await.
 * Tests read and change server.data directly to set up versions, rescuers and codes. Started
 * activities come one at a time from the application's shadow queue, so each assertStarted
 * consumes the next start in order. tearDown also clears backend.tokenLifetimeSeconds, which the
 * expired-token test sets.
 */
package com.elranex.android.rsa;

import static com.elranex.android.rsa.BackendTestSupport.await;
import static com.elranex.android.rsa.BackendTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elranex.android.rsa.activity.RSAAssistanceActivity;
import com.elranex.android.rsa.activity.RSAForgetPwdActivity;
import com.elranex.android.rsa.activity.RSALoadingActivity;
import com.elranex.android.rsa.activity.RSALoginActivity;
import com.elranex.android.rsa.activity.RSAModifyPwdActivity;
import com.elranex.android.rsa.activity.RSAMyCenterActivity;
import com.elranex.android.rsa.activity.RSAResetPwdActivity;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.constants.Constants;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Loading, login, my centre and the two password screens, driven as a user would against the
 * back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCoreScreensTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		BackendTestSupport.stopBackend();
		System.clearProperty("backend.tokenLifetimeSeconds");
	}

	/**
	 * Polls until an activity start is queued, then returns that intent and removes it from the
	 * queue. The one-element array lets the lambda hand the value out.
	 */
	private static Intent awaitStarted() throws InterruptedException {
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(RSAApplication.getInstance()).getNextStartedActivity()) != null);
		return started[0];
	}

	private static void assertStarted(Class<? extends Activity> screen) throws InterruptedException {
		assertEquals(screen.getName(), awaitStarted().getComponent().getClassName());
	}

	/**
	 * Waits for the latest toast to equal text. A leftover toast with the same text satisfies the
	 * wait at once, so consecutive rows should expect different texts.
	 */
	private static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types each row's texts into the fields, taps the button and expects the row's last text as a toast. */
	private static void expectToasts(Activity screen, int button, int[] fields, String[][] rows) throws InterruptedException {
		// Each row holds one text per field followed by the expected toast, so its length must be
		// fields.length + 1. For example, {"", "123456", toast} leaves the username empty and
		// fills the password.
		for (String[] row : rows) {
			for (int i = 0; i < fields.length; i++) {
				((TextView) screen.findViewById(fields[i])).setText(row[i]);
			}
			screen.findViewById(button).performClick();
			awaitToast(row[fields.length]);
		}
	}

	@Test
	public void loadingChecksTheVersionThenOpensLoginOrTheSavedSession() throws Exception {
		Robolectric.buildActivity(RSALoadingActivity.class).setup();
		assertStarted(RSALoginActivity.class);

		// A newer version, then a forced one: each way out of the update dialog goes on.
		server.data.versions.get(0).version = "2";
		// 0 stands for the back key rather than a button. After the first pass the version is set
		// back to "1" and isForceUpdate to true, so the negative and back passes run against a
		// forced update.
		for (int way : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0 }) {
			Robolectric.buildActivity(RSALoadingActivity.class).setup();
			// The version check shows a ProgressDialog first, so the test waits until the latest
			// dialog is the update prompt.
			await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(server.data.versions.get(0).notes, shadowOf(dialog).getMessage().toString());
			if (way == 0) {
				// Back is sent as a down then an up event, the pair a real key press delivers.
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else {
				dialog.getButton(way).performClick();
			}
			if (way == DialogInterface.BUTTON_POSITIVE) {
				// The download page opens, and the app goes on to login as well.
				String opened = awaitStarted().toUri(0) + awaitStarted().toUri(0);
				assertTrue(opened, opened.contains(server.data.versions.get(0).url) && opened.contains("RSALoginActivity"));
			} else {
				assertStarted(RSALoginActivity.class);
				// One back press (down and up) goes on once.
				assertNull(shadowOf(RSAApplication.getInstance()).getNextStartedActivity());
			}
			// Reset so the next pass's getLatestAlertDialog cannot return this dialog.
			ShadowAlertDialog.reset();
			server.data.versions.get(0).version = "1";
			server.data.versions.get(0).isForceUpdate = true;
		}

		// With no forced update and a saved login, loading goes straight to the task list.
		server.data.versions.get(0).isForceUpdate = false;
		login("13800000001", "123456");
		Robolectric.buildActivity(RSALoadingActivity.class).setup();
		assertStarted(RSAAssistanceActivity.class);
	}

	@Test
	public void loginShowsEachRefusalThenOpensTheTaskList() throws Exception {
		RSALoginActivity screen = Robolectric.buildActivity(RSALoginActivity.class).setup().get();
		int[] fields = { R.id.rsa_login_username, R.id.rsa_login_pwd };
		expectToasts(screen, R.id.rsa_login_loginbtn, fields, new String[][] {
				{ "", "123456", "用户名不能为空" }, { "13800000001", "", "密码不能为空" },
				{ "13899999999", "123456", "该用户不存在" }, { "13800000001", "654321", "用户名或密码错误" } });

		ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the same valid credentials yield the rsa_outline toast. The
		// saved network info is put back afterwards.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		expectToasts(screen, R.id.rsa_login_loginbtn, fields,
				new String[][] { { "13800000001", "123456", screen.getString(R.string.rsa_outline) } });
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// The fields still hold the valid credentials from the last row, so this click logs in.
		screen.findViewById(R.id.rsa_login_loginbtn).performClick();
		assertStarted(RSAAssistanceActivity.class);
		assertTrue(SharedPreferencesManager.getOnline());
		assertEquals("13800000001", Constants.mobile);

		// After login has started the task list, the forget link on the same screen still opens
		// its own screen.
		screen.findViewById(R.id.rsa_login_forgetpwd).performClick();
		assertStarted(RSAForgetPwdActivity.class);
	}

	@Test
	public void myCentreShowsTheDealerOnceSavedThenLogsOut() throws Exception {
		login("13800000001", "123456");
		RSAMyCenterActivity screen = Robolectric.buildActivity(RSAMyCenterActivity.class).setup().get();
		TextView name = screen.findViewById(R.id.rsa_mycenter_dealersname_tv);
		// The dealer name arrives asynchronously from the backend. Once it is shown, dealer id
		// 1001 and the rescuer's mobile are checked as well.
		await(() -> "北京朝阳汽车服务站".equals(name.getText().toString()));
		assertEquals("1001", ((TextView) screen.findViewById(R.id.rsa_mycenter_dealersid_tv)).getText().toString());
		assertEquals("13800000001", ((TextView) screen.findViewById(R.id.rsa_mycenter_assistanceid_tv)).getText().toString());

		// With the backend stopped, a new screen still shows the name, so the name comes from what
		// the first visit saved.
		server.stop();
		screen = Robolectric.buildActivity(RSAMyCenterActivity.class).setup().get();
		assertEquals("北京朝阳汽车服务站", ((TextView) screen.findViewById(R.id.rsa_mycenter_dealersname_tv)).getText().toString());

		screen.findViewById(R.id.rsa_common_quit_btn).performClick();
		// Confirming the quit dialog clears the online flag and the saved my-centre data.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertStarted(RSALoginActivity.class);
		assertFalse(SharedPreferencesManager.getOnline());
		assertFalse(SharedPreferencesManager.isSavedMyCenter());
	}

	@Test
	public void modifyPasswordChecksEachFieldThenTheNewPasswordLogsIn() throws Exception {
		login("13800000001", "123456");
		RSAModifyPwdActivity screen = Robolectric.buildActivity(RSAModifyPwdActivity.class).setup().get();
		// The rows follow the screen's order of checks: each field empty or too short in turn, the
		// confirm mismatch, then a wrong old password refused by the backend. The last row's new
		// password has a trailing space yet succeeds with confirm "abcdef", and "abcdef" then logs
		// in, so the space is not kept.
		expectToasts(screen, R.id.rsa_modifypwd_complete_btn,
				new int[] { R.id.rsa_modifypwd_old_edt, R.id.rsa_modifypwd_new_edt, R.id.rsa_modifypwd_confirm_edt },
				new String[][] { { "", "", "", "旧密码不能为空" }, { "12345", "", "", "请输入6-50位旧密码" },
						{ "123456", "", "", "新密码不能为空" }, { "123456", "abc", "", "请输入6-50位新密码" },
						{ "123456", "abcdef", "", "确认密码不能为空" }, { "123456", "abcdef", "abcdeg", "确认密码不一致，请重新输入" },
						{ "654321", "abcdef", "abcdef", "旧密码错误" },
						{ "123456", "abcdef ", "abcdef", screen.getString(R.string.rsa_modifypwd_success_text) } });
		assertStarted(RSALoginActivity.class);
		// The old password is now refused with user.0006, while the new one logs in.
		assertEquals("user.0006", BackendTestSupport.loginResponse("13800000001", "123456").getErrorCode());
		login("13800000001", "abcdef");
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
		RSAForgetPwdActivity screen = Robolectric.buildActivity(RSAForgetPwdActivity.class).setup().get();
		int[] tel = { R.id.rsa_forgetpwd_tel };
		// A 10-digit number is refused as malformed.
		expectToasts(screen, R.id.rsa_forgetpwd_getauthcode, tel,
				new String[][] { { "", "手机号不能为空" }, { "1380000000", "请输入正确的手机号" } });
		((TextView) screen.findViewById(R.id.rsa_forgetpwd_tel)).setText("13800000001");
		screen.findViewById(R.id.rsa_forgetpwd_getauthcode).performClick();
		TextView link = screen.findViewById(R.id.rsa_forgetpwd_getauthcode);
		String linkText = screen.getString(R.string.rsa_forgetpwd_getauthcode);
		// After the code is sent, the link text gains a countdown, first 59, and the link is not
		// clickable.
		await(() -> (linkText + " 59").equals(link.getText().toString()));
		assertFalse(link.isClickable());

		// Reads the code the backend holds for the first rescuer. The wrong-code row then uses
		// 111111 or 000000, whichever differs from it.
		String code = server.data.rescuers.get(0).code;
		int[] fields = { R.id.rsa_forgetpwd_tel, R.id.rsa_forgetpwd_authcode };
		expectToasts(screen, R.id.rsa_forgetpwd_ok, fields, new String[][] { { "13800000001", "", "验证码不能为空" },
				{ "13800000001", code.equals("000000") ? "111111" : "000000", "验证码不正确,请重新输入" } });
		((TextView) screen.findViewById(R.id.rsa_forgetpwd_authcode)).setText(code);
		screen.findViewById(R.id.rsa_forgetpwd_ok).performClick();
		assertStarted(RSAResetPwdActivity.class);

		RSAResetPwdActivity reset = Robolectric.buildActivity(RSAResetPwdActivity.class).setup().get();
		expectToasts(reset, R.id.rsa_resetpwd_ok, new int[] { R.id.rsa_resetpwd_pwd, R.id.rsa_resetpwd_again },
				new String[][] { { "", "", "新密码不能为空" }, { "abc", "", "确认密码不能为空" }, { "abc", "abc", "请输入6-50位密码" },
						{ "newpass1", "newpass2", "密码不一致，请重新输入" }, { "newpass1", "newpass1", "重置密码成功" } });
		// A successful reset finishes the screen, and the new password then logs in.
		assertTrue(reset.isFinishing());
		login("13800000001", "newpass1");
	}

	@Test
	public void invalidOrExpiredTokenSendsTheUserBackToLogin() throws Exception {
		login("13800000001", "123456");
		// A forged token is written into Constants, and initDefault is run again so the API client
		// uses it. The first authenticated call then sends the user to login with the invalid-auth
		// toast.
		Constants.token = "forged";
		RSAApplication.getInstance().assistanceAPI.initDefault();
		Robolectric.buildActivity(RSAMyCenterActivity.class).setup();
		assertStarted(RSALoginActivity.class);
		assertEquals("认证无效，请重新登录", ShadowToast.getTextOfLatestToast());

		login("13800000001", "123456");
		// With a lifetime of 0 seconds, the freshly issued token counts as expired. The
		// modify-password request is refused with the expiry toast, the login screen opens, and
		// the online flag is cleared.
		System.setProperty("backend.tokenLifetimeSeconds", "0");
		RSAModifyPwdActivity screen = Robolectric.buildActivity(RSAModifyPwdActivity.class).setup().get();
		expectToasts(screen, R.id.rsa_modifypwd_complete_btn,
				new int[] { R.id.rsa_modifypwd_old_edt, R.id.rsa_modifypwd_new_edt, R.id.rsa_modifypwd_confirm_edt },
				new String[][] { { "123456", "abcdef", "abcdef", "登录过期，请重新登录" } });
		assertStarted(RSALoginActivity.class);
		assertFalse(SharedPreferencesManager.getOnline());
	}
}
