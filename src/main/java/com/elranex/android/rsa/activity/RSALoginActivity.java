/*
 * Runs the sign-in screen, with the username and password fields prefilled from stored
 * preferences, a login button and a forgot-password link, all dispatched through one onClick.
 * Login trims and checks the fields and the network state, shows a progress dialog, then calls the
 * AssistanceAPI held by the application. The callback dismisses the dialog and either opens the
 * assistance screen or turns the error code into a message. Editing the username clears the
 * password, and the back key must be pressed twice to leave.
 */
package com.elranex.android.rsa.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.elranex.android.rsa.constants.Constants;
import com.elranex.android.rsa.utils.CleanDataUtils;
import com.elranex.android.rsa.utils.LogUtils;
import com.elranex.android.rsa.utils.RSAPushUtils;
import com.elranex.android.rsa.view.CommonTitleView;
import com.elranex.android.rsa.view.NetStateJudge;
import com.elranex.android.rsa.view.ProgressDialogUtil;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.user.restpojo.UserLoginResponse;

public class RSALoginActivity extends RSABaseActivity implements
		OnClickListener {
	private CommonTitleView mCommonTitleView = null;
	private EditText mUserName = null;
	private EditText mPassword = null;
	private Button mLoginBtn = null;
	private AssistanceAPI assistanceAPI = null;
	/**
	 * Taps on the left title icon. On the fifth tap the count goes back to 0 and the server picker
	 * opens, so five more taps are needed to open it again.
	 */
	private int serverClickedCount = 0;
	/**
	 * Taps on the right title icon. It uses the same five-tap cycle as serverClickedCount.
	 */
	private int versionClickedCount = 0;
	/**
	 * Set by the first back press, after which the next back press exits. Nothing in this class
	 * sets it back to false.
	 */
	private boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rsa_login_activity);
		// initView fills both fields before initListeners attaches the username watcher. In the
		// reverse order, setting the stored username would fire the watcher and wipe the stored
		// password.
		initView();
		initListeners();
		initVariable();
		// Only the no-op title handlers are installed here, so on this screen the five-tap server
		// and version actions of bindData are not wired to the icons.
		bindDataNullClick();
	}

	protected void initView() {
		mCommonTitleView = (CommonTitleView) findViewById(R.id.rsa_login_title);
		mUserName = (EditText) findViewById(R.id.rsa_login_username);
		mPassword = (EditText) findViewById(R.id.rsa_login_pwd);
		mLoginBtn = (Button) findViewById(R.id.rsa_login_loginbtn);
		// 设置密码默认值
		mUserName.setText(SharedPreferencesManager.getMobile());
		mPassword.setText(SharedPreferencesManager.getPWD());
		// Places the cursor after the last character of the prefilled username.
		mUserName.setSelection(mUserName.getText().toString().length());
	}

	protected void initListeners() {
		mLoginBtn.setOnClickListener(this);
		findViewById(R.id.rsa_login_forgetpwd).setOnClickListener(this);
		// The watcher empties the password whenever the username changes, so a prefilled password
		// stays only while the prefilled username is left as it is.
		mUserName.addTextChangedListener(watcher);
	}

	protected void initVariable() {
		assistanceAPI = new AssistanceAPI();
	}

	protected void bindData() {
		mCommonTitleView.reSetBackBtnStatus("", R.drawable.logo_long, View.VISIBLE,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog opens only when the count equals exactly 5. Taps 1 to 4 just
						// increment it.
						serverClickedCount++;
						if (serverClickedCount == 5) {
							serverClickedCount = 0;
							final String[] arrayServer = { "内部开发环境 93", "内部测试环境 102", "UAT环境", "生产环境" };
							AlertDialog alertDialog = new AlertDialog.Builder(
									RSALoginActivity.this)
									.setTitle("请选择服务器地址")
									.setItems(arrayServer,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The picked index selects both the base URL and the
													// label for the confirmation toast. Indices 0 to 3
													// each map to one server, and any other index would
													// leave url empty.
													String url = "";
													String server = "Server : ";
													if (which == 0) {
														url = "http://server.example/dev";
														server += "Dev";
													} else if (which == 1) {
														url = "http://server.example/test";
														server += "Test";
													} else if (which == 2) {
														url = "http://uat.example/test-access";
														server += "UAT";
													} else if (which == 3) {
														url = "http://prod.example/prod";
														server += "生产80";
													}
													// Stored application data is cleared only when the
													// chosen URL differs from the current root. For
													// example, re-picking the server already in use
													// keeps all data.
													if (!url
															.equals(Constants.ROOTURL)) {
														CleanDataUtils
																.cleanApplicationData(RSAApplication
																		.getInstance());
													}
													// The new root goes into the shared constant, and a
													// fresh AssistanceAPI replaces the application's
													// instance. Login calls go through that application
													// instance, not this activity's field.
													Constants.ROOTURL = url;
													RSAApplication.getInstance().assistanceAPI = new AssistanceAPI();
													// The URL is persisted, and the saved my-center
													// state is reset to false with empty strings.
													SharedPreferencesManager
															.saveUrl(url);
													SharedPreferencesManager
															.saveMyCenter(
																	false, "",
																	"");
													Toast.makeText(
															RSALoginActivity.this,
															server
																	+ "  "
																	+ Constants.ROOTURL,
															Toast.LENGTH_LONG)
															.show();
												}
											}).create();
							alertDialog.show();
						}
					}
				});
		mCommonTitleView.reSetQuitBtnStatus("", R.drawable.logo_das, View.VISIBLE,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Every fifth tap shows the current root URL together with this package's
						// versionName and versionCode, read from the PackageManager.
						versionClickedCount++;
						if (versionClickedCount == 5) {
							versionClickedCount = 0;
							PackageInfo packInfo = null;
							PackageManager packageManager = getPackageManager();
							try {
								packInfo = packageManager.getPackageInfo(
										getPackageName(), 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String _version = packInfo.versionName;
							int _versioncode = packInfo.versionCode;
							Toast.makeText(
									RSALoginActivity.this,
									"Server:" + Constants.ROOTURL
											+ "    Version:" + _version
											+ "    VersionCode:" + _versioncode,
									Toast.LENGTH_LONG).show();
						}

					}
				});

	}

	protected void bindDataNullClick() {
		mCommonTitleView.reSetBackBtnStatus("", R.drawable.logo_long, View.VISIBLE,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		mCommonTitleView.reSetQuitBtnStatus("", R.drawable.logo_das, View.VISIBLE,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press returns false without calling super, so the default finish-on-back does not
		// run here. Every other key is handled by the superclass.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == true) {
				// On the second press, location updates stop if they are running, then the exit
				// action is broadcast and this screen finishes.
				if (RSAApplication.getInstance().mLocationClient
						.isStarted()) {
					// 停止定位服务
					RSAApplication.getInstance().mLocationClient.stop();
				}
				// 在登陆界面点击两次后退退出软件
				Intent intent = new Intent();
				intent.setAction("com.exit.action");
				sendBroadcast(intent);
				finish();
			} else {
				isExit = true;
				// The first press only arms isExit and shows a prompt to press again.
				Toast.makeText(RSALoginActivity.this, "再按一次退出界面",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit to the username, even a single character, empties the password field.
			mPassword.setText("");
		}
	};

	private void loginByUserName() {
		// Resets the saved my-center state before each attempt, whatever its outcome.
		SharedPreferencesManager.saveMyCenter(false, "", "");
		String _userName = mUserName.getText().toString().trim();
		String _password = mPassword.getText().toString().trim();
		// If the network check fails, nothing more happens here. Otherwise the username is checked
		// before the password, so with both fields empty only the username message appears.
		if (NetStateJudge.getInstance.NetState(RSALoginActivity.this,
				getResources().getString(R.string.rsa_outline)) == true) {
			if (_userName.equals("")) {
				Toast.makeText(RSALoginActivity.this, "用户名不能为空",
						Toast.LENGTH_LONG).show();
			} else if (_password.equals("")) {
				Toast.makeText(RSALoginActivity.this, "密码不能为空",
						Toast.LENGTH_LONG).show();
			} else {
				// Each of the three callback paths dismisses this progress dialog first.
				ProgressDialogUtil.getInstance.showPb(this, null);
				((RSAApplication) getApplicationContext()).assistanceAPI
						.loginByUserName(RSALoginActivity.this, _userName,
								_password,
								new IResponseCallback<UserLoginResponse>() {
									@Override
									public void onSuccess(
											UserLoginResponse userLoginResponse) {
										ProgressDialogUtil.getInstance
												.dismissPb();
										// On SUCCEED, the mutex and base-activity-resumed flags
										// are reset to false and push is bound. The assistance
										// screen is then opened with isNeed set to true, and this
										// activity finishes so back does not return to it.
										if (userLoginResponse.getStatus() == BaseResponse.Status.SUCCEED) {
											// 保存互斥状态
											SharedPreferencesManager
													.saveMutexStatus(false);
											// 当登陆成功后将标示位还原
											SharedPreferencesManager
													.saveBaseActivityResumed(false);
											// 绑定Pojo
											RSAPushUtils.bindPojo(RSALoginActivity.this);
											Intent intent = new Intent();
											intent.setClass(
													RSALoginActivity.this,
													RSAAssistanceActivity.class);
											intent.putExtra("isNeed", true);
											startActivity(intent);
											finish();
										} else {
											// Known error codes map to fixed messages: user does
											// not exist, wrong username or password, or try again
											// later. Any other code gets the generic failure text
											// with the raw code appended.
											if ("user.0005"
													.equals(userLoginResponse
															.getErrorCode())) {
												Toast.makeText(
														RSALoginActivity.this,
														"该用户不存在",
														Toast.LENGTH_SHORT)
														.show();

											} else if ("user.0006"
													.equals(userLoginResponse
															.getErrorCode())) {
												Toast.makeText(
														RSALoginActivity.this,
														"用户名或密码错误",
														Toast.LENGTH_SHORT)
														.show();
											} else if ("APP.0008"
													.equals(userLoginResponse
															.getErrorCode())) {
												Toast.makeText(
														RSALoginActivity.this,
														"登录失败，请稍后再试",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(
														RSALoginActivity.this,
														"登录失败，请稍后再试"
																+ userLoginResponse
																		.getErrorCode(),
														Toast.LENGTH_LONG)
														.show();
											}

										}
									}

									@Override
									public void onFailure(int errorCode,
											String responseString) {
										// A transport failure logs the response body and shows the
										// generic failure message. The HTTP errorCode is not shown
										// to the user.
										LogUtils.LogError(
												RSALoginActivity.this,
												responseString);
										ProgressDialogUtil.getInstance
												.dismissPb();
										Toast.makeText(RSALoginActivity.this,
												"登录失败，请稍后再试",
												Toast.LENGTH_LONG).show();
									}

									@Override
									public void onError(IError error) {
										ProgressDialogUtil.getInstance
												.dismissPb();
										Toast.makeText(RSALoginActivity.this,
												"登录失败，请稍后再试",
												Toast.LENGTH_LONG).show();
									}

								});
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The login button and the forgot-password link are the only views registered with this
		// listener. Any other id falls through to default and is ignored.
		int id = v.getId();
		switch (id) {
		case R.id.rsa_login_loginbtn:
			loginByUserName();
			break;
		case R.id.rsa_login_forgetpwd:
			startActivity(new Intent(this, RSAForgetPwdActivity.class));
			break;
		default:
			break;
		}
	}
}
