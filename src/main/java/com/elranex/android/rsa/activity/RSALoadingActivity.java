/*
 * Splash screen that decides where the app starts. On creation it registers for push, loads the
 * stored server URL into Constants.ROOTURL, installs a new AssistanceAPI on the application and
 * asks the server for the current Android version. Each outcome of that check either shows an
 * update dialog or sends message 1 to mHandler, and the dialog's buttons and back key also send
 * message 1. The handler then restores the stored session and opens the assistance screen, or
 * opens the login screen, and finishes this activity either way.
 */
package com.elranex.android.rsa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.R;
import com.elranex.android.rsa.api.AssistanceAPI;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.constants.Constants;
import com.elranex.android.rsa.utils.LogUtils;
import com.elranex.android.rsa.utils.RSAPushUtils;
import com.elranex.android.rsa.view.ProgressDialogUtil;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.app.server.pojo.AppVersionResponse;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;

/**
 * 启动页面
 * 
 * 
 */
public class RSALoadingActivity extends Activity {
	
	/**
	 * 加载进度条
	 */
	private ProgressBar mProgressBar = null;
	
	/**
	 * Messages 0 and 1 route the same way. Only message 1 also dismisses the progress dialog shown
	 * in initVariable. Both finish this activity, so pressing back does not return to the splash.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==0){
				// A stored online flag sends the user past login. The token, uid, aid and mobile
				// are copied from preferences into Constants, and initDefault is called on the
				// application's API before the assistance screen opens.
				if(SharedPreferencesManager.getOnline()){ 
					Constants.token=SharedPreferencesManager.getToken();
					Constants.uID=SharedPreferencesManager.getUid();
					Constants.aID=SharedPreferencesManager.getAid();
					Constants.mobile=SharedPreferencesManager.getMobile();
					((RSAApplication) getApplicationContext()).assistanceAPI.initDefault();
					Intent intent = new Intent(RSALoadingActivity.this,RSAAssistanceActivity.class);
					startActivity(intent);
					RSALoadingActivity.this.finish();
				}
				else{
					Intent intent = new Intent(RSALoadingActivity.this,RSALoginActivity.class);
					startActivity(intent);
					RSALoadingActivity.this.finish();
				}
			}else if(msg.what==1){
				ProgressDialogUtil.getInstance.dismissPb();
				if(SharedPreferencesManager.getOnline()){ 
					Constants.token=SharedPreferencesManager.getToken();
					Constants.uID=SharedPreferencesManager.getUid();
					Constants.aID=SharedPreferencesManager.getAid();
					Constants.mobile=SharedPreferencesManager.getMobile();
					((RSAApplication) getApplicationContext()).assistanceAPI.initDefault();
					Intent intent = new Intent(RSALoadingActivity.this,RSAAssistanceActivity.class);
					startActivity(intent);
					RSALoadingActivity.this.finish();
				}
				else{
					Intent intent = new Intent(RSALoadingActivity.this,RSALoginActivity.class);
					startActivity(intent);
					RSALoadingActivity.this.finish();
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 *  加载页面任务
	 */
	private AsyncTask<String, Void, String> mLoading = null;

	/**
	 * onCreate()
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 绑定界面
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rsa_loading_activity);
		
		// When the stored push status is false, any earlier push binding is cleared before
		// registering again.
		if(!SharedPreferencesManager.getBaiduPushStatus()){
			RSAPushUtils.clearBind(this);
		}
		RSAPushUtils.registerPush(this);

		initView();
		initListeners();
		initVariable();
		bindData();
		
		
	}

	/**
	 * 初始化视图的方法
	 */
	protected void initView() {
		// 获取进度条控件
		mProgressBar = (ProgressBar) findViewById(R.id.rsa_loading_pb);
	}

	/**
	 * 初始化监听器的方法
	 */
	protected void initListeners() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化变量的方法
	 */
	protected void initVariable() {
		ProgressDialogUtil.getInstance.showPb(this, null);
		Constants.ROOTURL=SharedPreferencesManager.getUrl();
		// A new AssistanceAPI replaces the application's instance each time this screen is
		// created. The handler later calls initDefault on this same instance when a session
		// exists.
		RSAApplication.getInstance().assistanceAPI = new AssistanceAPI();
		RSAApplication.getInstance().assistanceAPI.checkVersion("ANDROID", new IResponseCallback<AppVersionResponse>(){

			@Override
			public void onSuccess(AppVersionResponse appVersionResponse) {
				// A null version lets startup continue. A forced update, or a server version above
				// the local one, shows the dialog. A non-success status also continues.
				if(appVersionResponse.getStatus()==BaseResponse.Status.SUCCEED){
					if(appVersionResponse.getVersion()==null){
						Message message = mHandler.obtainMessage(1);
						mHandler.sendMessage(message);
					}
					else if(appVersionResponse.getVersion().getIsForceUpdate()){
						updateToastShow(appVersionResponse);
					}
					else if(compareVersion(appVersionResponse.getVersion().getVersion())){
						updateToastShow(appVersionResponse);
					}
					else{
						Message message = mHandler.obtainMessage(1);
						mHandler.sendMessage(message);
					}
				}
				else{
					Message message = mHandler.obtainMessage(1);
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				// Both network failure and error let startup continue. Only the failure is logged.
				LogUtils.LogError(RSALoadingActivity.this, errorMessage);
				Message msgObj = mHandler.obtainMessage(1);
				mHandler.sendMessage(msgObj);
			}

			@Override
			public void onError(IError error) {
				Message message = mHandler.obtainMessage(1);
				mHandler.sendMessage(message);
			}
			});
		
		// When executed, this task shows the small progress bar, posts message 0 from its
		// background thread so the handler routes on the main thread, and then hides the bar.
		mLoading = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// 通知主线程跳转页面
				mHandler.sendEmptyMessage(0);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// 执行完以后，隐藏进度条
				mProgressBar.setVisibility(View.GONE);
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				// 开始执行，显示进度条
				mProgressBar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

		};
	}

	/**
	 * 绑定数据的方法
	 */
	protected void bindData() {
	}
	
	/**
	 * 提示服务器新版本的方法选择提示框
	 * @param appVersionResponse
	 */
	private void updateToastShow(final AppVersionResponse appVersionResponse){
		AlertDialog updateDialog = new AlertDialog.Builder(RSALoadingActivity.this)
		.setTitle(R.string.rsa_hasupdate)
		.setMessage(appVersionResponse.getErrorMessage())
		.setPositiveButton(R.string.rsa_commontitleview_ok_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK opens the version's URL with ACTION_VIEW and still continues startup with
				// message 1.
				Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(appVersionResponse.getVersion().getUrl()));
				startActivity(intent);
				Message message = mHandler.obtainMessage(1);
				mHandler.sendMessage(message);
			}
		})
		.setNegativeButton(R.string.rsa_commontitleview_cancel_text, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message message = mHandler.obtainMessage(1);
				mHandler.sendMessage(message);
			}
		
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the first back key-down sends message 1, so a held or repeated key does not
				// route twice.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					Message message = mHandler.obtainMessage(1);
					mHandler.sendMessage(message);
				}
				// Only the key down sends the message. Returning false lets the dialog still handle
				// the back key in the usual way after it is sent.
				return false;
			}
		}).create();
		updateDialog.show();
		// Tapping outside is disabled because that dismissal would send no message. Only the
		// buttons and the back key lead on.
		updateDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Returns true only when the installed versionCode is lower than the server value. For
	 * example, local 12 with server "13" gives true, while "12" or "11" gives false. If the
	 * package is not found, the result stays false.
	 */
	private boolean compareVersion(String serversion){
		boolean isUpadate = false;
		try {
			int localversion = getPackageManager().getPackageInfo("com.elranex.android.rsa", 0).versionCode;
			int ServerVersion = Integer.parseInt(serversion);
			if(localversion < ServerVersion){
				isUpadate = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isUpadate;
	}
}
