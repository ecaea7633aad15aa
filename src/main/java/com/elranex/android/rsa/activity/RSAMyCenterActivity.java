/*
 * Shows the signed-in rescuer's personal page with dealer code, dealer name and assistance ID, and
 * offers back, change-password and logout actions. onCreate finds the views, then bindData fills
 * them in one of two ways: from values cached in SharedPreferencesManager, or, when nothing is
 * cached and the network is up, by chaining two requests. In that chain getDealerID fetches the
 * dealer id and on success passes it to getDealerName, which caches code and name so later visits
 * need no request. One progress dialog is opened before the chain, and each path that ends it
 * dismisses the dialog. Error codes "user.0032" and "user.0007" from either request clear the
 * online flag, stop the location client and send the user to login.
 */
package com.elranex.android.rsa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.R;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.utils.LogUtils;
import com.elranex.android.rsa.utils.ViewUtils;
import com.elranex.android.rsa.view.CommonTitleView;
import com.elranex.android.rsa.view.NetStateJudge;
import com.elranex.android.rsa.view.ProgressDialogUtil;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.dealer.restpojo.DealerPojoResponse;
import com.elranex.roadside.assistance.pojo.RoadsideAssistanceServiceResponse;

/**
 * 类名：RSAMyCenterActivity.java
 *
 *个人中心
 */
public class RSAMyCenterActivity extends RSABaseActivity implements OnClickListener{
	
	/**
	 * Title bar; bindData sets its back button, its caption and its quit button with the logout
	 * dialog.
	 */
	private CommonTitleView mCommonTitleView = null;
	/**
	 * Filled from the cache, or by getDealerName once the second request succeeds.
	 */
	private TextView mDealersName = null;
	private TextView mDealersID = null;
	/**
	 * Always shows the stored mobile number, whether or not the dealer data loads.
	 */
	private TextView mAssistanceID = null;
	private Button mModifyPwd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, and the views must be found
		// before listeners are attached or data is bound, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rsa_mycenter_activity);
		initView();
		initListeners();
		initVariable();
		bindData();
	}

	/**
	 * Looks up views in rsa_mycenter_activity, so it depends on setContentView having run first.
	 */
	protected void initView() {
		mCommonTitleView = (CommonTitleView)findViewById(R.id.rsa_mycenter_title);
		mDealersID = (TextView)findViewById(R.id.rsa_mycenter_dealersid_tv);
		mDealersName = (TextView)findViewById(R.id.rsa_mycenter_dealersname_tv);
		mAssistanceID = (TextView)findViewById(R.id.rsa_mycenter_assistanceid_tv);
		mModifyPwd = (Button)findViewById(R.id.rsa_mycenter_modifypwd_btn);
	}

	protected void initListeners() {
		mModifyPwd.setOnClickListener(this);
	}

	protected void initVariable() {
		
	}

	protected void bindData() {
		mCommonTitleView.reSetBackBtnStatus("", R.drawable.rsa_back_btn_selector, View.VISIBLE, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to RSAAssistanceActivity with "isNeed" set to true and finishes this
				// page, the same steps onKeyDown takes for the hardware back key.
				Intent _intent = new Intent(RSAMyCenterActivity.this, RSAAssistanceActivity.class);
				_intent.putExtra("isNeed", true);
				startActivity(_intent);
				finish();
			}
		});
		mCommonTitleView.reSetContentStatus(getResources().getString(R.string.rsa_commontitleview_personinfo_text), View.VISIBLE);
		mCommonTitleView.reSetQuitBtnStatus(getResources().getString(R.string.rsa_commontitleview_quit_text), 0, View.VISIBLE, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Resources resources = getResources();
				// Confirmation before logout: the cancel listener does nothing, so the dialog just
				// closes, while the OK listener performs the logout.
				ViewUtils.showDialog(RSAMyCenterActivity.this, resources.getString(R.string.rsa_mycenter_quit_dialogtitle_text), resources.getString(R.string.rsa_mycenter_quit_dialogmessage_text)
						, resources.getString(R.string.rsa_commontitleview_cancel_text), resources.getString(R.string.rsa_commontitleview_ok_text), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clears the online flag and overwrites the cached dealer data
								// with false and empty strings, so the next login's visit fetches
								// the dealer again.
								SharedPreferencesManager.saveOnline(false);
								SharedPreferencesManager.saveMyCenter(false, "", "");
								//注销
								((RSAApplication) getApplicationContext()).mLocationClient.stop();
								// Location updates are already stopped at this point; opening
								// login and finishing this page removes it from the back stack.
								Intent intent = new Intent(RSAMyCenterActivity.this, RSALoginActivity.class);
								startActivity(intent);
								finish();
							}
						});
			}
		});
		
		// When getDealerName has cached a dealer on an earlier visit, the code and name are read
		// locally and no request is made.
		if (SharedPreferencesManager.isSavedMyCenter()) {
			mDealersID.setText(SharedPreferencesManager.getDealerCode());
			mDealersName.setText(SharedPreferencesManager.getDealerName());
		} else {
			// With no connection the method returns here, after filling in the assistance ID.
			if (!NetStateJudge.getInstance.NetState(this, getResources().getString(R.string.rsa_outline))) {
				mAssistanceID.setText(SharedPreferencesManager.getMobile());
				return;
			}
			// The dialog opened here is dismissed by whichever callback ends the getDealerID to
			// getDealerName chain.
			ProgressDialogUtil.getInstance.showPb(this, null);
			getDealerID();
		}			
		// Reached on the cached path, and also right after getDealerID starts its asynchronous
		// request, so the assistance ID appears without waiting for the network.
		mAssistanceID.setText(SharedPreferencesManager.getMobile());
	}
	
	/**
	 * 获取经销商ID
	 */
	private void getDealerID() {
		((RSAApplication) getApplicationContext()).assistanceAPI.getDealerIdByRescuerId(new IResponseCallback<RoadsideAssistanceServiceResponse>() {
			
			@Override
			public void onSuccess(RoadsideAssistanceServiceResponse response) {
				// On SUCCEED with a non-null id, for example 1024, the id becomes the string
				// "1024", is shown, and is passed to getDealerName, which keeps the dialog open; a
				// null id ends the chain with a toast.
				if (response.getStatus() == BaseResponse.Status.SUCCEED) {
					if (response.getDealerId() != null) {
						String _id = String.valueOf(response.getDealerId());
						mDealersID.setText(_id);
						getDealerName(_id);
					} else {
						ProgressDialogUtil.getInstance.dismissPb();
						Toast.makeText(RSAMyCenterActivity.this, "无经销商信息", Toast.LENGTH_LONG).show();
					}
				} else {
					// Any non-SUCCEED status ends the chain, so the dialog is dismissed before the
					// error code is examined.
					ProgressDialogUtil.getInstance.dismissPb();
					if("user.0032".equals(response.getErrorCode())){
		        		// The location client is stopped only if it is running; the online flag is
		        		// then cleared and login replaces this page.
		        		if(((RSAApplication) getApplicationContext()).mLocationClient.isStarted()) {
							((RSAApplication) getApplicationContext()).mLocationClient.stop();
						}
		        		SharedPreferencesManager.saveOnline(false);
		        		Toast.makeText(RSAMyCenterActivity.this, "认证无效，请重新登录", Toast.LENGTH_LONG).show();
		        		Intent intent = new Intent();
		        		intent.setClass(RSAMyCenterActivity.this, RSALoginActivity.class);
		        		startActivity(intent);
		        		finish();
		        	}else if("user.0007".equals(response.getErrorCode())){
		        		if(((RSAApplication) getApplicationContext()).mLocationClient.isStarted()) {
							((RSAApplication) getApplicationContext()).mLocationClient.stop();
						}
		        		SharedPreferencesManager.saveOnline(false);
		        		Toast.makeText(RSAMyCenterActivity.this, "登录过期，请重新登录", Toast.LENGTH_LONG).show();
		        		Intent intent = new Intent();
		        		intent.setClass(RSAMyCenterActivity.this, RSALoginActivity.class);
		        		startActivity(intent);
		        		finish();
		        	}else{
		        		// Any other error code only shows a toast, and the page stays open with no
		        		// dealer data.
		        		Toast.makeText(RSAMyCenterActivity.this, "获取经销商标识异常,请稍后再试", Toast.LENGTH_LONG).show();
		        	}
				}
			}
			
			@Override
			public void onFailure(int code, String message) {
				// Network-level failure: the message is logged before the toast so the cause is
				// kept.
				LogUtils.LogError(RSAMyCenterActivity.this, message);
				ProgressDialogUtil.getInstance.dismissPb();
				Toast.makeText(RSAMyCenterActivity.this, "获取经销商标识失败,请稍后再试", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onError(IError iError) {
				ProgressDialogUtil.getInstance.dismissPb();
				Toast.makeText(RSAMyCenterActivity.this, "获取经销商标识异常,请稍后再试", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 获取经销商名称
	 */
	private void getDealerName(final String pDealerID) {
		((RSAApplication) getApplicationContext()).assistanceAPI.getDealerBydealerCode(pDealerID, new IResponseCallback<DealerPojoResponse>() {
			
			@Override
			public void onSuccess(DealerPojoResponse response) {
				// This is the last request in the chain, so the dialog closes before the response
				// is checked.
				ProgressDialogUtil.getInstance.dismissPb();
				if (response.getStatus() == BaseResponse.Status.SUCCEED) {
					// Only a non-null name is shown and cached together with the id passed in from
					// getDealerID. With a null name the field stays blank and nothing is cached,
					// so the next visit requests the data again.
					if (response.getDealerPoJo().getDealerName() != null) {
						mDealersName.setText(response.getDealerPoJo().getDealerName());
						SharedPreferencesManager.saveMyCenter(true, pDealerID, response.getDealerPoJo().getDealerName());
					}
				} else {
					// "Dealer-Handler.0005" gets its own toast, while the two user codes follow
					// the same logout steps as in getDealerID.
					if (response.getErrorCode().equals("Dealer-Handler.0005")) {
						Toast.makeText(RSAMyCenterActivity.this, "无效的经销商名称代码", Toast.LENGTH_LONG).show();
					} else if("user.0007".equals(response.getErrorCode())){
		        		if(((RSAApplication) getApplicationContext()).mLocationClient.isStarted()) {
							((RSAApplication) getApplicationContext()).mLocationClient.stop();
						}
		        		SharedPreferencesManager.saveOnline(false);
		        		Toast.makeText(RSAMyCenterActivity.this, "登录过期，请重新登录", Toast.LENGTH_LONG).show();
		        		Intent intent = new Intent();
		        		intent.setClass(RSAMyCenterActivity.this, RSALoginActivity.class);
		        		startActivity(intent);
		        		finish();
		        	}else if("user.0032".equals(response.getErrorCode())){
		        		if(((RSAApplication) getApplicationContext()).mLocationClient.isStarted()) {
							((RSAApplication) getApplicationContext()).mLocationClient.stop();
						}
		        		SharedPreferencesManager.saveOnline(false);
		        		Toast.makeText(RSAMyCenterActivity.this, "认证无效，请重新登录", Toast.LENGTH_LONG).show();
		        		Intent intent = new Intent();
		        		intent.setClass(RSAMyCenterActivity.this, RSALoginActivity.class);
		        		startActivity(intent);
		        		finish();
		        	}else{
		        		Toast.makeText(RSAMyCenterActivity.this, "获取经销商名称异常,请稍后再试", Toast.LENGTH_LONG).show();
		        	}
				}
			}
			
			@Override
			public void onFailure(int code, String message) {
				LogUtils.LogError(RSAMyCenterActivity.this, message);
				ProgressDialogUtil.getInstance.dismissPb();
				Toast.makeText(RSAMyCenterActivity.this, "获取经销商名称失败,请稍后再试", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onError(IError iError) {
				ProgressDialogUtil.getInstance.dismissPb();
				Toast.makeText(RSAMyCenterActivity.this, "获取经销商名称异常,请稍后再试", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Only the change-password button is handled, and this page is not finished, so backing
		// out of RSAModifyPwdActivity returns here.
		switch (view.getId()) {
		case R.id.rsa_mycenter_modifypwd_btn:
			Intent intent = new Intent();
			intent.setClass(this, RSAModifyPwdActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Like the title back button, the back key reopens RSAAssistanceActivity with "isNeed" and
		// finishes this page.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent _intent = new Intent(RSAMyCenterActivity.this, RSAAssistanceActivity.class);
			_intent.putExtra("isNeed", true);
			startActivity(_intent);
			finish();
        }
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onDestroy() {
		// No cleanup beyond the base class; the location client is stopped only on logout or on
		// the two login error codes.
		super.onDestroy();
	}

}
