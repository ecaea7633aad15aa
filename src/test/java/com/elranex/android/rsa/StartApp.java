package com.elranex.android.rsa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elranex.android.rsa.activity.RSALoadingActivity;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.stub.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start. Robolectric is the app's host here, and this does the host's part: it starts the
 * back-end stand-in on 127.0.0.1, saves its address, launches the app (RSAApplication, then
 * RSALoadingActivity) and opens each screen the app asks for until it waits for the user,
 * printing that screen and its texts. With -Dmobile=... -Dpassword=... it then logs in on the
 * login screen and launches the app once more, with the saved session.
 * Run: mvn -B -q test -Dtest=StartApp [-Dmobile=13800000001 -Dpassword=123456]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Unlike BackendTestSupport, this sets only the saved url, as an install would hold it.
		// The loading screen reads it from there.
		BackendServer server = BackendServer.start(0);
		SharedPreferencesManager.saveUrl(server.getRootUrl());
		Activity screen = follow(Robolectric.buildActivity(RSALoadingActivity.class).setup().get());
		String mobile = System.getProperty("mobile");
		// Logs in only when a mobile is given and the app stopped on the login screen.
		if (mobile != null && screen.findViewById(R.id.rsa_login_loginbtn) != null) {
			((EditText) screen.findViewById(R.id.rsa_login_username)).setText(mobile);
			((EditText) screen.findViewById(R.id.rsa_login_pwd)).setText(System.getProperty("password", ""));
			screen.findViewById(R.id.rsa_login_loginbtn).performClick();
			// The login click starts the next screen, and follow opens it.
			follow(screen);
			System.out.println("== the app is launched again, with the saved session ==");
			follow(Robolectric.buildActivity(RSALoadingActivity.class).setup().get());
		}
		server.stop();
	}

	/**
	 * Lets the app's calls come back and opens each activity it starts, until it asks for nothing
	 * more for two seconds; then prints the screen that is up.
	 */
	@SuppressWarnings("unchecked")
	private Activity follow(Activity screen) throws Exception {
		long quietSince = System.currentTimeMillis();
		// The two-second window restarts each time a new screen opens.
		while (System.currentTimeMillis() - quietSince < 2000) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents without a component name no class to build, so they are skipped.
			if (next != null && next.getComponent() != null) {
				// A raw class lookup, hence the unchecked cast.
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				screen = Robolectric.buildActivity(type, next).setup().get();
				quietSince = System.currentTimeMillis();
			}
			// Lets the back end's replies arrive between idles.
			Thread.sleep(20);
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(screen.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + "\nTexts:" + texts);
		return screen;
	}

	private void collectTexts(View view, StringBuilder texts) {
		// Hidden subtrees, GONE or INVISIBLE, print nothing, so the output shows what is on
		// screen.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
