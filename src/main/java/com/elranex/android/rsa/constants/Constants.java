package com.elranex.android.rsa.constants;

/**
 * Values shared by every screen: the server address, the app's key and secret, and the session of
 * the logged-in rescuer (written by the loading and login screens).
 */
public class Constants {
	/**
	 * The back end's root address; SharedPreferencesManager.getUrl falls back to it.
	 */
	public static String ROOTURL = "http://prod.example/prod";
	/**
	 * The key and secret that every request is signed with.
	 */
	public static final String APP_KEY = "rsa-android";
	public static final String APP_SECRET = "rsa-android-secret";
	/**
	 * The push channel's API key.
	 */
	public static final String PUSH_API_KEY = "rsa-push";

	/**
	 * An empty token and -1 ids mean no logged-in rescuer; login overwrites all four.
	 */
	public static String token = "";
	public static long uID = -1;
	public static long aID = -1;
	public static String mobile = "";
}
