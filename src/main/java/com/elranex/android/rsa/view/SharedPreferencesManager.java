/*
 * Static wrapper around one private preferences file that stores login, push, binding, dealer and
 * URL values under fixed keys. The file is opened from RSAApplication.getInstance() when the class
 * is first loaded. Each save method opens a fresh editor, writes its keys and commits
 * synchronously. Each getter reads one key with a default.
 */
package com.elranex.android.rsa.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.constants.Constants;

public class SharedPreferencesManager
{
	public static Context mContext = RSAApplication.getInstance();
	public static SharedPreferences mSPreferences = mContext.getSharedPreferences("rsa_assistanceinfo", Context.MODE_PRIVATE);
	/**
	 * Reassigned by every save method, so no pending edits carry over from one call to the next.
	 */
	public static SharedPreferences.Editor mEditor;
	
	/**
	 * All six login values go into one commit, so they change together. The online flag shares its
	 * key with saveOnline.
	 */
	public static void saveLoginInfo(boolean pOnline,String pMobile,String pPassword,long pAid,long pUid,String pToken){
		mEditor = mSPreferences.edit();
		mEditor.putBoolean("rsa_online_status", pOnline);
		mEditor.putString("rsa_mobile", pMobile);
		mEditor.putString("rsa_password", pPassword);
		mEditor.putLong("rsa_aID", pAid);
		mEditor.putLong("rsa_uID", pUid);
		mEditor.putString("rsa_token", pToken);
		// commit blocks until the write finishes and returns a success flag, which is not checked
		// here.
		mEditor.commit();
	}
	public static void savePojo(String channelId,String userId){
		mEditor = mSPreferences.edit();
		mEditor.putString("channelId", channelId);
		mEditor.putString("userId", userId);
		mEditor.commit();
	}
	public static void saveOnline(boolean pOnline){
		mEditor = mSPreferences.edit();
		mEditor.putBoolean("rsa_online_status", pOnline);
		mEditor.commit();
	}
	public static void saveBaiduPushStatus(boolean pStatus){
		mEditor = mSPreferences.edit();
		mEditor.putBoolean("rsa_baidupush_status", pStatus);
		mEditor.commit();
	}
	
	public static void saveBaseActivityResumed(boolean pStatus){
		mEditor = mSPreferences.edit();
		mEditor.putBoolean("rsa_baseactivityresume_status", pStatus);
		mEditor.commit();
	}
	public static void saveMutexStatus(boolean pStatus){
		mEditor = mSPreferences.edit();
		mEditor.putBoolean("rsa_mutex_status", pStatus);
		mEditor.commit();
	}
	public static void saveBind(boolean isBind){
		mEditor = mSPreferences.edit();
		mEditor.putBoolean("hasbind", isBind);
		mEditor.commit();
	}
	public static void saveUrl(String pUrl){
		mEditor = mSPreferences.edit();
		mEditor.putString("rsa_url", pUrl);
		mEditor.commit();
	}
	/**
	 * Missing text keys read as an empty string. The id getters below return -1 and the flag
	 * getters return false.
	 */
	public static String getMobile()
	{
		return mSPreferences.getString("rsa_mobile", "");
	}
	
	public static long getAid()
	{
		// -1 marks an id that was never saved.
		return mSPreferences.getLong("rsa_aID", -1);
	}
	
	public static long getUid()
	{
		return mSPreferences.getLong("rsa_uID", -1);
	}
	
	public static String getToken()
	{
		return mSPreferences.getString("rsa_token", "");
	}
	public static boolean getOnline()
	{
		return mSPreferences.getBoolean("rsa_online_status", false);
	}
	public static String getChannelID()
	{
		return mSPreferences.getString("channelId", "");
	}
	public static String getUserID()
	{
		return mSPreferences.getString("userId", "");
	}
	public static String getUrl()
	{
		// Falls back to Constants.ROOTURL until saveUrl stores another value.
		return mSPreferences.getString("rsa_url", Constants.ROOTURL);
	}
	public static String getPWD()
	{
		return mSPreferences.getString("rsa_password", "");
	}
	public static boolean getBaiduPushStatus(){
		return mSPreferences.getBoolean("rsa_baidupush_status", false);
	}
	public static boolean getBaseActivityResumed(){
		return mSPreferences.getBoolean("rsa_baseactivityresume_status", false);
	}
	public static boolean getMutexStatus(){
		return mSPreferences.getBoolean("rsa_mutex_status", false);
	}
	public static boolean isBind()
	{
		return mSPreferences.getBoolean("hasbind", false);
	}
	/**
	 * The saved flag and both dealer strings share one commit, so when isSavedMyCenter is true the
	 * dealer values came from the same write.
	 */
	public static void saveMyCenter(boolean isMyCenterSaved,String pDealerCode,String pDealerName){
		mEditor = mSPreferences.edit();
		mEditor.putBoolean("savedmycenter", isMyCenterSaved);
		mEditor.putString("dealercode", pDealerCode);
		mEditor.putString("dealername", pDealerName);
		mEditor.commit();
	}
	public static boolean isSavedMyCenter(){
		return mSPreferences.getBoolean("savedmycenter", false);
	}
	public static String getDealerCode(){
		return mSPreferences.getString("dealercode", "");
	}
	public static String getDealerName(){
		return mSPreferences.getString("dealername", "");
	}
}
