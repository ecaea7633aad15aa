/*
 * Lets a signed-in user change the password by checking three fields locally, then sending the old
 * and new passwords through the application's AssistanceAPI token-based call. The callback always
 * dismisses the progress dialog. On success it returns to the login screen. For two session error
 * codes it stops location, marks the user offline and also returns to login. Other codes keep the
 * user on this screen with a message. Only the complete button is registered with the onClick
 * handler.
 */
package com.elranex.android.rsa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.R;
import com.elranex.android.rsa.api.AssistanceAPI;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.utils.LogUtils;
import com.elranex.android.rsa.view.CommonTitleView;
import com.elranex.android.rsa.view.NetStateJudge;
import com.elranex.android.rsa.view.ProgressDialogUtil;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;

public class RSAModifyPwdActivity extends RSABaseActivity implements
		OnClickListener {
	private CommonTitleView mCommonTitleView = null;
	private EditText mOldPwd = null;
	private EditText mNewPwd = null;
	private EditText mConfirmPwd = null;
	private Button mComplete = null;
	private AssistanceAPI mAssistanceAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rsa_modifypwd_activity);
		initView();
		initListeners();
		initVariable();
		bindData();
	}

	protected void initView() {
		mCommonTitleView = (CommonTitleView) findViewById(R.id.rsa_modifypwd_title);
		mOldPwd = (EditText) findViewById(R.id.rsa_modifypwd_old_edt);
		mNewPwd = (EditText) findViewById(R.id.rsa_modifypwd_new_edt);
		mConfirmPwd = (EditText) findViewById(R.id.rsa_modifypwd_confirm_edt);
		mComplete = (Button) findViewById(R.id.rsa_modifypwd_complete_btn);
	}

	protected void initListeners() {
		mComplete.setOnClickListener(this);
	}

	protected void initVariable() {
		// This instance is created here, but the request below goes through the application's
		// AssistanceAPI instead.
		mAssistanceAPI = new AssistanceAPI();
	}

	protected void bindData() {
		// 设置标题
		mCommonTitleView.reSetBackBtnStatus("",
				R.drawable.rsa_back_btn_selector, View.VISIBLE, null);
		mCommonTitleView.reSetContentStatus(getResources().getString(
				R.string.rsa_commontitleview_modifypwd_text), View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rsa_modifypwd_complete_btn:
			// All three values are trimmed, so leading or trailing spaces never count toward the
			// length limits or the confirmation match.
			String _oldpwd = mOldPwd.getText().toString().trim();
			String _newpwd = mNewPwd.getText().toString().trim();
			String _confim = mConfirmPwd.getText().toString().trim();
			// Checks run in a fixed order and stop at the first failure: old password empty, then
			// its length, then the new password, then the confirmation. Lengths from 6 to 50
			// inclusive pass. For example, 5 characters is rejected, while 6 and 50 are accepted.
			if (NetStateJudge.getInstance.NetState(RSAModifyPwdActivity.this,
					getResources().getString(R.string.rsa_outline)) == true) {
				if (_oldpwd.equals("")) {
					Toast.makeText(RSAModifyPwdActivity.this, "旧密码不能为空",
							Toast.LENGTH_LONG).show();
				} else if (_oldpwd.length() < 6 || _oldpwd.length() > 50) {
					Toast.makeText(RSAModifyPwdActivity.this, "请输入6-50位旧密码",
							Toast.LENGTH_LONG).show();
				} else if (_newpwd.equals("")) {
					Toast.makeText(RSAModifyPwdActivity.this, "新密码不能为空",
							Toast.LENGTH_LONG).show();
				} else if (_newpwd.length() < 6 || _newpwd.length() > 50) {
					Toast.makeText(RSAModifyPwdActivity.this, "请输入6-50位新密码",
							Toast.LENGTH_LONG).show();
				} else if (_confim.equals("")) {
					Toast.makeText(RSAModifyPwdActivity.this, "确认密码不能为空",
							Toast.LENGTH_LONG).show();
				} else if (!_confim.equals(_newpwd)) {
					Toast.makeText(RSAModifyPwdActivity.this, "确认密码不一致，请重新输入",
							Toast.LENGTH_LONG).show();
				} else {
					ProgressDialogUtil.getInstance.showPb(this, null);
					((RSAApplication) getApplicationContext()).assistanceAPI
							.modifyPasswordByToken(_oldpwd,
									_newpwd,
									new IResponseCallback<BaseResponse>() {
										@Override
										public void onSuccess(
												BaseResponse baseResponse) {
											ProgressDialogUtil.getInstance
													.dismissPb();
											// On success the login screen opens and this activity
											// finishes, so the user signs in again with the new
											// password.
											if (baseResponse.getStatus() == BaseResponse.Status.SUCCEED) {
												Toast.makeText(
														RSAModifyPwdActivity.this,
														getResources()
																.getString(
																		R.string.rsa_modifypwd_success_text),
														Toast.LENGTH_LONG)
														.show();
												Intent intent = new Intent(
														RSAModifyPwdActivity.this,
														RSALoginActivity.class);
												startActivity(intent);
												finish();
											} else if (baseResponse
													.getErrorCode().equals(
															"user.0006")) {
												Toast.makeText(
														RSAModifyPwdActivity.this,
														"旧密码错误",
														Toast.LENGTH_LONG)
														.show();
											} else if (baseResponse
													.getErrorCode().equals(
															"user.0026")) {
												Toast.makeText(
														RSAModifyPwdActivity.this,
														"请输入6-50位密码",
														Toast.LENGTH_LONG)
														.show();
											} else if ("user.0007"
													.equals(baseResponse
															.getErrorCode())) {
												// user.0007 (login expired) and user.0032 (invalid
												// authentication) are handled the same way, apart
												// from the message. Location is stopped if it is
												// running, the online flag is saved as false, and
												// the user is sent back to login.
												if (((RSAApplication) getApplicationContext()).mLocationClient
														.isStarted()) {
													// 停止定位服务
													((RSAApplication) getApplicationContext()).mLocationClient
															.stop();
												}
												SharedPreferencesManager
														.saveOnline(false);
												Toast.makeText(
														RSAModifyPwdActivity.this,
														"登录过期，请重新登录",
														Toast.LENGTH_LONG)
														.show();
												Intent intent = new Intent();
												intent.setClass(
														RSAModifyPwdActivity.this,
														RSALoginActivity.class);
												startActivity(intent);
												finish();
											} else if ("user.0032"
													.equals(baseResponse
															.getErrorCode())) {
												if (((RSAApplication) getApplicationContext()).mLocationClient
														.isStarted()) {
													// 停止定位服务
													((RSAApplication) getApplicationContext()).mLocationClient
															.stop();
												}
												SharedPreferencesManager
														.saveOnline(false);
												Toast.makeText(
														RSAModifyPwdActivity.this,
														"认证无效，请重新登录",
														Toast.LENGTH_LONG)
														.show();
												Intent intent = new Intent();
												intent.setClass(
														RSAModifyPwdActivity.this,
														RSALoginActivity.class);
												startActivity(intent);
												finish();
											} else {
												// Any unrecognised code shows the generic error text
												// with the raw code appended.
												Toast.makeText(
														RSAModifyPwdActivity.this,
														"修改密码异常,请稍后再试"
																+ baseResponse
																		.getErrorCode(),
														Toast.LENGTH_LONG)
														.show();
											}
										}

										@Override
										public void onFailure(int errorCode,
												String responseString) {
											// A transport failure logs the response body, then
											// shows a fixed failure message without the HTTP code.
											LogUtils.LogError(
													RSAModifyPwdActivity.this,
													responseString);
											ProgressDialogUtil.getInstance
													.dismissPb();
											Toast.makeText(
													RSAModifyPwdActivity.this,
													"修改密码失败,请稍后再试",
													Toast.LENGTH_LONG).show();
										}

										@Override
										public void onError(IError error) {
											// An IError shows the same generic error text as an
											// unknown code, but with no code appended.
											ProgressDialogUtil.getInstance
													.dismissPb();
											Toast.makeText(
													RSAModifyPwdActivity.this,
													"修改密码异常,请稍后再试",
													Toast.LENGTH_LONG).show();
										}

									});
				}
			}
			break;
		}
	}
}
