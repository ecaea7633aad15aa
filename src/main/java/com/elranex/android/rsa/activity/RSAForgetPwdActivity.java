/*
 * Lets a user who forgot the password prove ownership of a phone number before resetting it.
 * Tapping the code link checks the number and asks the application's AssistanceAPI to send a
 * verification code. If that succeeds, a one-second Timer runs a countdown on the link, which
 * stays unclickable until the count ends. Tapping OK sends the number and the entered code for
 * checking and, if they are accepted, opens RSAResetPwdActivity with request code 10501. When that
 * screen returns RESULT_OK this one finishes too, and destroying the screen cancels the timer.
 */
package com.elranex.android.rsa.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.R;
import com.elranex.android.rsa.api.AssistanceAPI;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.constants.Constants;
import com.elranex.android.rsa.view.CommonTitleView;
import com.elranex.android.rsa.view.NetStateJudge;
import com.elranex.android.rsa.view.ProgressDialogUtil;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.user.restpojo.UserResetPasswordResponse;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <strong>根据手机号找回密码的页面 </strong>
 * 
 * 
 */

public class RSAForgetPwdActivity extends RSABaseActivity implements
		View.OnClickListener {

	/**
	 * 标题部分
	 */
	private CommonTitleView mCommonTitleView = null;

	/**
	 * 手机号
	 */
	private EditText mTelephone = null;

	/**
	 * 验证码
	 */
	private EditText mAuthCode = null;

	/**
	 * 获取验证码
	 */
	private TextView mGetAuthCode = null;

	/**
	 * 描述
	 */
	private TextView mDescription = null;

	/**
	 * 确定
	 */
	private Button mOkBtn = null;

	/**
	 * 取消
	 */
	private Button mCancelPwd = null;

	/**
	 * 接口Aip
	 */
	private AssistanceAPI assistanceAPI = null;

	/**
	 * 计时器
	 */
	private Timer mTimer;

	/**
	 * timer任务
	 */
	private TimerTask mTimerTask;

	/**
	 * 获取验证码后倒数读秒
	 */
	private int mTime = 60;

	/**
	 * onCreate()
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The init steps run in this order because the listeners and the title need the views that
		// initView finds, and the countdown task must exist before any request can schedule it.
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, because Android requires window
		// features to be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rsa_forgetpwd_activity);
		initView();
		initListeners();
		initVariable();
		bindData();
	}

	/**
	 * 初始化View视图的方法
	 */
	protected void initView() {
		mCommonTitleView = (CommonTitleView) findViewById(R.id.rsa_forgetpwd_title);
		mTelephone = (EditText) findViewById(R.id.rsa_forgetpwd_tel);
		mAuthCode = (EditText) findViewById(R.id.rsa_forgetpwd_authcode);
		mGetAuthCode = (TextView) findViewById(R.id.rsa_forgetpwd_getauthcode);
		mOkBtn = (Button) findViewById(R.id.rsa_forgetpwd_ok);
		mCancelPwd = (Button) findViewById(R.id.rsa_forgetpwd_cancel);
		mDescription = (TextView) findViewById(R.id.rsa_forgetpwd_description);
		// 给获取验证码控件加下划线
		mGetAuthCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mGetAuthCode.getPaint().setFakeBoldText(true);
	}

	/**
	 * 初始化监听器的方法
	 */
	protected void initListeners() {
		mGetAuthCode.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		mCancelPwd.setOnClickListener(this);
	}

	/**
	 * 初始化变量的方法
	 */
	protected void initVariable() {
		assistanceAPI = new AssistanceAPI();
		initTimerTask();
		// The timer uses a daemon thread, so it does not keep the process alive. Tasks are only
		// scheduled on it after a code request succeeds.
		mTimer = new Timer(true);
	}

	/**
	 * 绑定数据的方法
	 */
	protected void bindData() {
		// 初始化标题与左侧按键图片
		mCommonTitleView.reSetContentStatus(getResources().getString(
				R.string.rsa_commontitleview_findpwd_text),
				View.VISIBLE);
		mCommonTitleView.reSetBackBtnStatus("", R.drawable.rsa_back_btn_selector,
				View.VISIBLE, null);
	}

	/**
	 * 初始化timetask的方法
	 */
	private void initTimerTask() {
		// Each tick is posted with runOnUiThread because Timer runs on its own thread, and the
		// views may only be changed on the main thread.
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// With mTime starting at 60, the ticks show the label followed by 60, 59,
						// down to 1, decrementing after each. The 61st tick, about 60 seconds
						// after scheduling, finds 0 and restores the link.
						if (mTime <= 0) {
							mGetAuthCode.setTextColor(getResources().getColor(R.color.rsa_app_blue_color));
							mGetAuthCode.setClickable(true);
							// 恢复初始内容
							mGetAuthCode.setText(getResources().getString(
									R.string.rsa_forgetpwd_getauthcode));
							mTime = 60;
							// A TimerTask cannot be scheduled twice, so the finished task is
							// cancelled and a fresh one is built for the next successful request.
							// mTime is reset to 60 first so the next countdown starts full.
							mTimerTask.cancel();
							initTimerTask();
						} else {
							// 计算时间文字 "获取验证码n"
							mGetAuthCode.setText(getResources().getString(
									R.string.rsa_forgetpwd_getauthcode)
									+ " "
									+ mTime);
							mTime--;
						}
					}
				});
			}
		};
	}

	/**
	 * 控件onClick()
	 */
	@Override
	public void onClick(View v) {

		// The code request goes ahead only when NetState returns true and the trimmed number is
		// non-empty and exactly 11 characters long. Any other length, such as 10 or 12, is
		// rejected with a toast.
		if (v.getId() == R.id.rsa_forgetpwd_getauthcode) {

			if (NetStateJudge.getInstance.NetState(
					RSAForgetPwdActivity.this,
					getResources().getString(R.string.rsa_outline))) {
				if (mTelephone.getText().toString().trim().equals("")) {
					Toast.makeText(RSAForgetPwdActivity.this, "手机号不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if ((mTelephone.getText().toString().trim().length() != 11)
						&& !"".equals(mTelephone.getText().toString())) {
					Toast.makeText(RSAForgetPwdActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The link is disabled before the request so repeated taps cannot send several
					// requests. Every failure path below re-enables it, while success leaves it
					// disabled until the countdown ends.
					mGetAuthCode.setClickable(false);
					ProgressDialogUtil.getInstance.showPb(RSAForgetPwdActivity.this,
							null);

					((RSAApplication) getApplicationContext()).assistanceAPI
							.requestResetPasswordByMobile(mTelephone.getText()
									.toString().trim(),
									new IResponseCallback<UserResetPasswordResponse>() {

										@Override
										public void onSuccess(
												UserResetPasswordResponse response) {
											ProgressDialogUtil.getInstance.dismissPb();
											if (response.getStatus() == BaseResponse.Status.SUCCEED) {
												// Starts the countdown at once and then repeats it
												// every 1000 ms.
												mTimer.schedule(mTimerTask,
														0, 1000);
												mGetAuthCode.setTextColor(getResources().getColor(R.color.rsa_logintext_color));
												// The response's aid is stored in the static
												// Constants.aID, so it outlives this activity.
												Constants.aID = response
														.getAid();
												mDescription
														.setText(R.string.rsa_forgetpwd_description2);
											} else {
												mGetAuthCode.setClickable(true);
												// Error code user.0005 gets its own user-not-found
												// toast. Any other code is appended to the generic
												// failure message.
												if ("user.0005"
														.equals(response
																.getErrorCode())) {
													Toast.makeText(
															RSAForgetPwdActivity.this,
															"该用户不存在",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													Toast.makeText(
															RSAForgetPwdActivity.this,
															"获取验证码失败，"
																	+ "请稍后再试"
																	+ response
																			.getErrorCode(),
															Toast.LENGTH_LONG)
															.show();
												}
											}
										}

										@Override
										public void onFailure(int errorCode,
												String errorMessage) {
											mGetAuthCode.setClickable(true);
											ProgressDialogUtil.getInstance.dismissPb();
											Toast.makeText(
													RSAForgetPwdActivity.this,
													"获取验证码失败，" + "请稍后再试",
													Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onError(IError error) {
											mGetAuthCode.setClickable(true);
											ProgressDialogUtil.getInstance.dismissPb();
											Toast.makeText(
													RSAForgetPwdActivity.this,
													"获取验证码失败，" + "请稍后再试",
													Toast.LENGTH_SHORT).show();
										}
									});

				}
			}

		} else if (v.getId() == R.id.rsa_forgetpwd_ok) {
			// Both fields are trimmed once here, and the same trimmed values are both validated
			// and sent.
			final String _mobile = mTelephone.getText().toString().trim();
			final String _authcode = mAuthCode.getText().toString().trim();
			if (NetStateJudge.getInstance.NetState(
					RSAForgetPwdActivity.this,
					getResources().getString(R.string.rsa_outline))) {
				// The checks run in order: empty number, length not 11, empty code. Only when all
				// of them pass is the progress dialog shown and the code sent for checking.
				if (_mobile.equals("")) {
					Toast.makeText(RSAForgetPwdActivity.this, "手机号不能为空",
							Toast.LENGTH_LONG).show();
				} else if ((_mobile.length() != 11)
						&& !"".equals(_mobile)) {
					Toast.makeText(RSAForgetPwdActivity.this, "请输入正确的手机号",
							Toast.LENGTH_SHORT).show();
				}

				else if (_authcode.equals("")) {
					Toast.makeText(RSAForgetPwdActivity.this, "验证码不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					ProgressDialogUtil.getInstance.showPb(RSAForgetPwdActivity.this,
							null);
					((RSAApplication) getApplicationContext()).assistanceAPI
							.checkResetPasswordVerifyCode(_mobile, _authcode,
									new IResponseCallback<BaseResponse>() {

										@Override
										public void onSuccess(
												BaseResponse response) {
											ProgressDialogUtil.getInstance.dismissPb();
											if (response.getStatus() == BaseResponse.Status.SUCCEED) {
												Intent intent = new Intent();
												intent.setClass(
														RSAForgetPwdActivity.this,
														RSAResetPwdActivity.class);

												// Request code 10501 ties this launch to
												// onActivityResult, which finishes this screen once
												// the reset screen reports RESULT_OK.
												startActivityForResult(intent,
														10501);
											} else {
												// Codes user.0020 and user.0025 map to wrong-code
												// and expired-code toasts. Other codes are appended
												// to the generic message.
												if ("user.0020"
														.equals(response
																.getErrorCode())) {
													Toast.makeText(
															RSAForgetPwdActivity.this,
															"验证码不正确,请重新输入",
															Toast.LENGTH_SHORT)
															.show();
												} else if ("user.0025"
														.equals(response
																.getErrorCode())) {
													Toast.makeText(
															RSAForgetPwdActivity.this,
															"验证码过期,请重新获取",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													Toast.makeText(
															RSAForgetPwdActivity.this,
															"验证失败，请稍后再试"
																	+ response
																			.getErrorCode(),
															Toast.LENGTH_LONG)
															.show();
												}
											}
										}

										@Override
										public void onFailure(int errorCode,
												String errorMessage) {
											ProgressDialogUtil.getInstance.dismissPb();
											Toast.makeText(
													RSAForgetPwdActivity.this,
													"验证失败，请稍后再试",
													Toast.LENGTH_LONG).show();
										}

										@Override
										public void onError(IError error) {
											ProgressDialogUtil.getInstance.dismissPb();
											Toast.makeText(
													RSAForgetPwdActivity.this,
													"验证失败，请稍后再试",
													Toast.LENGTH_LONG).show();
										}
									});
				}
			}
		} else if (v.getId() == R.id.rsa_forgetpwd_cancel) {
			finish();
		}

	}

	/**
	 * 系统按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as RESULT_CANCELED, leaves this screen open so that another code
		// can be requested or entered.
		if (requestCode == 10501
				&& resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
