/*
 * Shared base for the app's screens. It logs each lifecycle step through LogUtils.LogError, closes
 * the screen on the back key, and on restart shows the mutex dialog when SharedPreferencesManager
 * says so.
 */
package com.elranex.android.rsa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elranex.android.rsa.utils.LogUtils;
import com.elranex.android.rsa.utils.RSAPushUtils;
import com.elranex.android.rsa.view.SharedPreferencesManager;

public class RSABaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The screen is finished, and the key is still passed to the default handler. Subclasses
    	// that consume back override this method.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		finish();
    	}
        return super.onKeyDown(keyCode, event);
    }
	 @Override
	protected void onStart() {
		 LogUtils.LogError(this, "base onStart");
		super.onStart();
	}
	 
	 @Override
	protected void onRestart() {
		 LogUtils.LogError(this, "base onRestart");
		 // The dialog is shown only when the mutex status is set and the base-activity-resumed
		 // flag is not. The check runs before super.onRestart.
		 if(SharedPreferencesManager.getMutexStatus() && !SharedPreferencesManager.getBaseActivityResumed()){
			 RSAPushUtils.showMutexDialog(this);
		 }
		super.onRestart();
	}
	 
	 @Override
	protected void onResume() {
		 LogUtils.LogError(this, "base onResume");
		super.onResume();
	}
	 @Override
	protected void onPause() {
		 LogUtils.LogError(this, "base onPause");
		super.onPause();
	}
	 
	 @Override
	protected void onDestroy() {
		 LogUtils.LogError(this, "base onDestroy");
		super.onDestroy();
	}
	

}
