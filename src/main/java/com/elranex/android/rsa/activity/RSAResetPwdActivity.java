/*
 * Lets the user set a new password. Both fields are checked locally first, then the new password
 * is sent through the application's assistanceAPI.resetUserPassword. On success the activity hands
 * RESULT_OK back to its caller and closes. All validation and the request run in onClick; cancel
 * simply closes the page.
 */
package com.elranex.android.rsa.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.R;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.view.CommonTitleView;
import com.elranex.android.rsa.view.NetStateJudge;
import com.elranex.android.rsa.view.ProgressDialogUtil;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;

/**
 * 类名：RSAResetPwdActivity.java
 *
 *重置密码页面
 */
public class RSAResetPwdActivity extends RSABaseActivity implements OnClickListener{

	private CommonTitleView mCommonTitleView = null;
	private EditText mNewPwd = null;
	/**
	 * Second entry of the password; the request is sent only when it equals the first field after
	 * trimming.
	 */
	private EditText mConfirm = null;
	private Button mOkBtn = null;
	private Button mCancelPwd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rsa_resetpwd_activity);
		initView();
		initListeners();
		initVariable();
		bindData();
	}
	
	protected void initView() {
		mCommonTitleView = (CommonTitleView)findViewById(R.id.rsa_resetpwd_title);
		mNewPwd = (EditText)findViewById(R.id.rsa_resetpwd_pwd);
		mConfirm = (EditText)findViewById(R.id.rsa_resetpwd_again);
		mOkBtn = (Button)findViewById(R.id.rsa_resetpwd_ok);
		mCancelPwd = (Button)findViewById(R.id.rsa_resetpwd_cancel);
	}

	protected void initListeners() {
		mOkBtn.setOnClickListener(this);
		mCancelPwd.setOnClickListener(this);
	}

	protected void initVariable() {
		
	}

	protected void bindData() {
		mCommonTitleView.reSetContentStatus(getResources().getString(R.string.rsa_commontitleview_resetpwd_text), View.VISIBLE);
		mCommonTitleView.reSetBackBtnStatus("", R.drawable.rsa_back_btn_selector, View.VISIBLE, null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rsa_resetpwd_ok:
			// Both inputs are trimmed, so an entry of only spaces counts as empty, and outer
			// spaces do not count toward the length or get sent.
			String _newpwd = mNewPwd.getText().toString().trim();
			String _confim = mConfirm.getText().toString().trim();
			// With no connection nothing is validated or sent.
			if (!NetStateJudge.getInstance.NetState(this, getResources().getString(R.string.rsa_outline))) {
				return;
			}
			// Checks run in this order and only the first failure is reported. For example, "abc"
			// typed twice fails the 6–50 length rule, while "abcdef" and "abcdeg" pass the length
			// rule but fail the match.
			if (_newpwd.equals("")) {
				//新密码为空
				Toast.makeText(this, "新密码不能为空", Toast.LENGTH_LONG).show();
			} else if (_confim.equals("")) {
				//再次输入为空
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_LONG).show();
			} else if (_newpwd.length() < 6 || _newpwd.length() > 50) {
				//新密码须在6-50位之间
				Toast.makeText(this, "请输入6-50位密码", Toast.LENGTH_LONG).show();
			} else if (!_confim.equals(_newpwd)) {
				//两次输入密码不一致
				Toast.makeText(this, "密码不一致，请重新输入", Toast.LENGTH_LONG).show();
			} else {
				//设置新密码
				ProgressDialogUtil.getInstance.showPb(this, null);
				((RSAApplication) getApplicationContext()).assistanceAPI.resetUserPassword(_newpwd, new IResponseCallback<BaseResponse>() {
					
					@Override
					public void onSuccess(BaseResponse response) {
						ProgressDialogUtil.getInstance.dismissPb();
						if (response.getStatus() == BaseResponse.Status.SUCCEED) {
							// The result is set before finish so the caller's onActivityResult
							// receives RESULT_OK.
							RSAResetPwdActivity.this.setResult(RESULT_OK);
							finish();
							Toast.makeText(RSAResetPwdActivity.this, "重置密码成功", Toast.LENGTH_LONG).show();
						} else {
							// The server's error code is appended to the failure toast.
							Toast.makeText(RSAResetPwdActivity.this, "重置密码失败,请稍后再试"+response.getErrorCode(), Toast.LENGTH_LONG).show();
						}
					}
					
					@Override
					public void onFailure(int code, String message) {
						ProgressDialogUtil.getInstance.dismissPb();
						Toast.makeText(RSAResetPwdActivity.this, "重置密码失败,请稍后再试", Toast.LENGTH_LONG).show();
					}
					
					@Override
					public void onError(IError iError) {
						ProgressDialogUtil.getInstance.dismissPb();
						Toast.makeText(RSAResetPwdActivity.this, "重置密码异常,请稍后再试", Toast.LENGTH_LONG).show();
					}
				});
			}
			break;
		// Cancelling finishes without setResult, so the caller receives the default
		// RESULT_CANCELED.
		case R.id.rsa_resetpwd_cancel:
			//取消重置密码
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back-key handling is left to the base class.
		return super.onKeyDown(keyCode, event);
	}
}
