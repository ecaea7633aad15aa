/*
 * Lets the user cancel one assistance task and give a reason, then hands the task back to the
 * screen that opened this one. onCreate reads the task from the launching intent and builds the
 * title bar. The title bar's OK button checks the network, checks the reason, calls cancelTask and
 * shows a progress dialog until a callback arrives. On success the local task is marked canceled
 * and returned with RESULT_OK. The back button and the back key return the same task unchanged,
 * also with RESULT_OK. When the server reports an expired login or invalid authentication, this
 * screen opens login and closes without setting a result.
 */
package com.elranex.android.rsa.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.R;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.utils.IntentUtils;
import com.elranex.android.rsa.utils.LogUtils;
import com.elranex.android.rsa.view.CommonTitleView;
import com.elranex.android.rsa.view.NetStateJudge;
import com.elranex.android.rsa.view.ProgressDialogUtil;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.roadside.assistance.pojo.RoadsideAssistanceServiceResponse;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;

public class RSAAssistanceCancelActivity extends RSABaseActivity implements OnClickListener{
	private CommonTitleView mCommonTitleView = null;
	private EditText mQuestion = null;
	private Resources resources = null;
	/**
	 * The task passed in by the caller. It is changed in place only after a successful cancel and
	 * is put into every result this screen sets.
	 */
	private AssistanceTask assistance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.rsa_assistancecancel_activity);
		// The launching intent must carry extras with a serializable "assistance" entry, because
		// getExtras() returns null when there are no extras.
		assistance = (AssistanceTask)getIntent().getExtras().getSerializable("assistance");
        // Order matters: bindData uses mCommonTitleView, which initView sets, and resources, which
        // initVariable sets.
        initView();
		initListeners();
		initVariable();
		bindData();
	}

	protected void initView() {
		mCommonTitleView = (CommonTitleView)findViewById(R.id.rsa_assistancecancel_title);
		mQuestion = (EditText)findViewById(R.id.rsa_assistancecancel_cancelquestion_edt);
	}

	protected void initListeners() {
		
	}

	protected void initVariable() {
		resources = getResources();
	}

	protected void bindData() {
		// Backing out also uses RESULT_OK, so a caller can only tell a cancel from a back-out by
		// the returned task's status.
		mCommonTitleView.reSetBackBtnStatus(resources.getString(R.string.rsa_commontitleview_cancel_text), 0, View.VISIBLE, new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK, IntentUtils.getSetResultIntent("assistance", assistance));
				finish();
			}
		});
		mCommonTitleView.reSetContentStatus(resources.getString(R.string.rsa_commontitleview_cancelrsa_text), View.VISIBLE);
		mCommonTitleView.reSetQuitBtnStatus(resources.getString(R.string.rsa_commontitleview_ok_text), 0, View.VISIBLE, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel goes ahead only when NetState returns true; NetState is given the
				// rsa_outline text.
				if(NetStateJudge.getInstance.NetState(RSAAssistanceCancelActivity.this,RSAAssistanceCancelActivity.this.getResources().getString(R.string.rsa_outline))){
					final String _question = mQuestion.getText().toString().trim();
					// After trimming, an empty reason or the literal text "null" is rejected, so "
					// null " is refused as well.
					if(_question.equals("") || _question.equals("null")){
						Toast.makeText(RSAAssistanceCancelActivity.this, "取消原因不能为空", Toast.LENGTH_LONG).show();
					}else{
						// The progress dialog shown here is dismissed at the start of each of the
						// three callbacks before anything else runs. The request sends the task id
						// and the trimmed reason.
						ProgressDialogUtil.getInstance.showPb(RSAAssistanceCancelActivity.this, null);
						((RSAApplication) getApplicationContext()).assistanceAPI.cancelTask(assistance.getId(), _question, new IResponseCallback<RoadsideAssistanceServiceResponse>() {
						                @Override
						                public void onSuccess(RoadsideAssistanceServiceResponse response) {
							                ProgressDialogUtil.getInstance.dismissPb();
							                if (response.getStatus() == BaseResponse.Status.SUCCEED) {
							                	Toast.makeText(RSAAssistanceCancelActivity.this, "取消救援成功",Toast.LENGTH_LONG).show();
							                	// Only the local copy is updated, so the caller can
							                	// show the new state without reloading. The cancel
							                	// time is the device clock in milliseconds.
							                	assistance.setTaskStatus(AssistanceTask.TaskStatus.CANCELED);
							            		assistance.setCancelReason(_question);
							            		assistance.setCancelTime(System.currentTimeMillis());
							            		setResult(Activity.RESULT_OK, IntentUtils.getSetResultIntent("assistance", assistance));
							                	finish();
							                }else{
							                	// An expired login stops the location client if it
							                	// is running, marks the user offline and opens
							                	// login. finish() runs without setResult, so the
							                	// caller gets Android's default RESULT_CANCELED.
							                	if("user.0007".equals(response.getErrorCode())){
							            			if(((RSAApplication)getApplicationContext()).mLocationClient.isStarted()){
							            				((RSAApplication)getApplicationContext()).mLocationClient.stop();
							            			}
							            			SharedPreferencesManager.saveOnline(false);
							            			Toast.makeText(RSAAssistanceCancelActivity.this, "登录过期，请重新登录",Toast.LENGTH_LONG).show();
							            			Intent intent = new Intent();
							                		intent.setClass(RSAAssistanceCancelActivity.this, RSALoginActivity.class);
							                		startActivity(intent);
							            			finish();
							                	}else if("user.0032".equals(response.getErrorCode())){
							            			if(((RSAApplication)getApplicationContext()).mLocationClient.isStarted()){
							            				((RSAApplication)getApplicationContext()).mLocationClient.stop();
							            			}
							            			SharedPreferencesManager.saveOnline(false);
							            			Toast.makeText(RSAAssistanceCancelActivity.this, "认证无效，请重新登录",Toast.LENGTH_LONG).show();
							            			Intent intent = new Intent();
							                		intent.setClass(RSAAssistanceCancelActivity.this, RSALoginActivity.class);
							                		startActivity(intent);
							            			finish();
							                	}else if("RA.0006".equals(response.getErrorCode())){
							                		Toast.makeText(RSAAssistanceCancelActivity.this, "该任务已被转移，请刷新任务列表",Toast.LENGTH_LONG).show();
							                    }else if("RA.0002".equals(response.getErrorCode())){
							                    	Toast.makeText(RSAAssistanceCancelActivity.this, "该任务已被呼叫人员取消或结束，请刷新任务列表",Toast.LENGTH_LONG).show();
							                    }else{
							                    	// Any other error code is added to the end of the
							                    	// generic failure message.
							                    	Toast.makeText(RSAAssistanceCancelActivity.this, "取消失败,请稍后再试"+response.getErrorCode(),Toast.LENGTH_LONG).show();
							                    }
						                    }
						                }

						                @Override
						                public void onFailure(int code, String message) {
							                // A transport-level failure logs the message text; the
							                // numeric code is not used.
							                LogUtils.LogError(RSAAssistanceCancelActivity.this, message);
							                ProgressDialogUtil.getInstance.dismissPb();
							                Toast.makeText(RSAAssistanceCancelActivity.this, "取消失败,请稍后再试",Toast.LENGTH_LONG).show();
							            }

						                @Override
						                public void onError(IError error) {
							            	// The error object is not inspected; the user sees
							            	// only a generic message.
							            	ProgressDialogUtil.getInstance.dismissPb();
							            	Toast.makeText(RSAAssistanceCancelActivity.this, "取消异常,请稍后再试",Toast.LENGTH_LONG).show();
							            }
					        		});
						
					}
				}
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Back does the same as the back button: it returns the unchanged task. The back key is
	 * consumed; other keys go to the base class handler.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		setResult(Activity.RESULT_OK, IntentUtils.getSetResultIntent("assistance", assistance));
    		finish();
    	}
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
