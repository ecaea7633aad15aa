/*
 * Lets the user delay one assistance task by a number of hours and minutes and give a reason, then
 * returns the updated task to the screen that opened this one. The hour and minute fields can be
 * typed into or stepped with four +/- buttons. All four buttons go through onClick, which keeps
 * the hours between 0 and 23 and the minutes between 0 and 59. It also keeps the total from
 * dropping below 10 minutes when the hour is zero. On OK, the same 10-minute rule and a non-empty
 * reason are checked, the total in minutes is sent with delayTask, and on success the local task
 * is marked delayed and returned with RESULT_OK. The back button and the back key return the task
 * unchanged; session errors send the user to login.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.R;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.utils.IntentUtils;
import com.elranex.android.rsa.utils.LogUtils;
import com.elranex.android.rsa.utils.TimeUtils;
import com.elranex.android.rsa.view.CommonTitleView;
import com.elranex.android.rsa.view.NetStateJudge;
import com.elranex.android.rsa.view.ProgressDialogUtil;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.roadside.assistance.pojo.RoadsideAssistanceServiceResponse;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;

public class RSAAssistanceLaterActivity extends RSABaseActivity implements OnClickListener{
	private CommonTitleView mCommonTitleView = null;
	/**
	 * The hour and minute fields are read as integers everywhere, and empty text counts as 0. Any
	 * other text must be digits, because parseInt is applied to it directly.
	 */
	private EditText mHourContent = null;
	private EditText mMinuteContent = null;
	private EditText mDelayReason = null;
	private Button mHourAddBtn = null;
	private Button mHourSubBtn = null;
	private Button mMinuteAddBtn = null;
	private Button mMinuteSubBtn = null;
	/**
	 * Task from the launching intent's "assistance" extra. Its delay fields are filled in only
	 * after the server accepts the delay.
	 */
	private AssistanceTask assistance = null;
	private Resources resources = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.rsa_assistancelater_activity);
		assistance = (AssistanceTask)getIntent().getExtras().getSerializable("assistance");
        initView();
		initListeners();
		initVariable();
		bindData();
	}

	protected void initView() {
		mCommonTitleView = (CommonTitleView)findViewById(R.id.rsa_assistancelater_title);
		mHourContent = (EditText)findViewById(R.id.rsa_assistancelater_hour_content_edt);
		mMinuteContent = (EditText)findViewById(R.id.rsa_assistancelater_minute_content_edt);
		mDelayReason = (EditText)findViewById(R.id.rsa_assistancelater_other_edt);
		mHourAddBtn = (Button)findViewById(R.id.rsa_assistancelater_hour_add);
		mHourSubBtn = (Button)findViewById(R.id.rsa_assistancelater_hour_sub);
		mMinuteAddBtn = (Button)findViewById(R.id.rsa_assistancelater_minute_add);
		mMinuteSubBtn = (Button)findViewById(R.id.rsa_assistancelater_minute_sub);
	}

	protected void initListeners() {
		// All four stepper buttons share onClick, which tells them apart by view id.
		mHourAddBtn.setOnClickListener(this);
		mHourSubBtn.setOnClickListener(this);
		mMinuteAddBtn.setOnClickListener(this);
		mMinuteSubBtn.setOnClickListener(this);
	}

	protected void initVariable() {
		resources = getResources();
		// Puts the cursor after any text the layout already placed in the fields.
		mHourContent.setSelection(mHourContent.getText().length());
		mMinuteContent.setSelection(mMinuteContent.getText().length());
	}

	protected void bindData() {
		mCommonTitleView.reSetBackBtnStatus(resources.getString(R.string.rsa_commontitleview_cancel_text), 0, View.VISIBLE, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Backing out returns the task unchanged, still with RESULT_OK.
				setResult(Activity.RESULT_OK, IntentUtils.getSetResultIntent("assistance", assistance));
				finish();
			}
		});
		mCommonTitleView.reSetContentStatus(resources.getString(R.string.rsa_commontitleview_momentrsa_text), View.VISIBLE);
		mCommonTitleView.reSetQuitBtnStatus(resources.getString(R.string.rsa_commontitleview_ok_text), 0, View.VISIBLE, new OnClickListener() {
			@Override
			public void onClick(View v) {
				 if(NetStateJudge.getInstance.NetState(RSAAssistanceLaterActivity.this,RSAAssistanceLaterActivity.this.getResources().getString(R.string.rsa_outline))){
					 final String _delayReason = mDelayReason.getText().toString().trim();
					 // an empty field counts as 0, as with the +/- buttons
					 String _hourText = mHourContent.getText().toString().trim().equals("")?"0":mHourContent.getText().toString().trim();
					 String _minuteText = mMinuteContent.getText().toString().trim().equals("")?"0":mMinuteContent.getText().toString().trim();
					 // The time check runs before the reason check. For example, 0 h 5 min is
					 // rejected, while 0 h 10 min and 1 h 0 min pass.
					 if(Integer.parseInt(_hourText)==0 && Integer.parseInt(_minuteText)<10){
						 Toast.makeText(RSAAssistanceLaterActivity.this, "等待时间不能少于10分钟", Toast.LENGTH_LONG).show();
					 }else if(_delayReason.equals("") || _delayReason.equals("null")){
						 Toast.makeText(RSAAssistanceLaterActivity.this, "延迟原因不能为空", Toast.LENGTH_LONG).show();
					 }else{
						 // The request takes one total in minutes. For example, 1 h 30 min gives
						 // 60 + 30 = 90.
						 final int _minutes = Integer.parseInt(_hourText)*60 + Integer.parseInt(_minuteText);
						 ProgressDialogUtil.getInstance.showPb(RSAAssistanceLaterActivity.this, null);
						 ((RSAApplication) getApplicationContext()).assistanceAPI.delayTask(assistance.getId(), _minutes, _delayReason, new IResponseCallback<RoadsideAssistanceServiceResponse>() {
					                @Override
					                public void onSuccess(RoadsideAssistanceServiceResponse response) {
						                ProgressDialogUtil.getInstance.dismissPb();
						                if (response.getStatus() == BaseResponse.Status.SUCCEED) {
						                	// The local task is updated only after success. The
						                	// remaining time is stored in seconds, so 90 minutes
						                	// becomes 5400. The end time comes from
						                	// TimeUtils.addTime, given the total minutes.
						                	assistance.setTaskStatus(AssistanceTask.TaskStatus.DELAYED);
						                	assistance.setDelayReason(_delayReason);
						                	assistance.setDelayRemainTimeInSeconds(_minutes*60);
						                	assistance.setDelayEndTim(TimeUtils.addTime(0, _minutes, 0));
						                	setResult(Activity.RESULT_OK, IntentUtils.getSetResultIntent("assistance", assistance));
						                	finish();
						                }else{
						              //统一登录过期和认证无效处理
				            				if("user.0007".equals(response.getErrorCode())){
				            					// The location client is stopped only if it is
				            					// running. The user is then marked offline, login is
				            					// opened, and this screen closes without a result,
				            					// so the caller gets RESULT_CANCELED.
				            					if(((RSAApplication)getApplicationContext()).mLocationClient.isStarted()){
				            						((RSAApplication)getApplicationContext()).mLocationClient.stop();
				            					}
				            					SharedPreferencesManager.saveOnline(false);
				            					Toast.makeText(RSAAssistanceLaterActivity.this, "登录过期，请重新登录",Toast.LENGTH_LONG).show();
				            					Intent intent = new Intent();
				                				intent.setClass(RSAAssistanceLaterActivity.this, RSALoginActivity.class);
				                				startActivity(intent);
				                				finish();
				            				}else if("user.0032".equals(response.getErrorCode())){
				            					if(((RSAApplication)getApplicationContext()).mLocationClient.isStarted()){
				            						((RSAApplication)getApplicationContext()).mLocationClient.stop();
				            					}
				            					SharedPreferencesManager.saveOnline(false);
				            					Toast.makeText(RSAAssistanceLaterActivity.this, "认证无效，请重新登录",Toast.LENGTH_LONG).show();
				            					Intent intent = new Intent();
				                				intent.setClass(RSAAssistanceLaterActivity.this, RSALoginActivity.class);
				                				startActivity(intent);
				                				finish();
				            				}else if("RA.0006".equals(response.getErrorCode())){
				                        		// For these two task-state errors only a toast is
				                        		// shown; the screen stays open so the user can back
				                        		// out.
				                        		Toast.makeText(RSAAssistanceLaterActivity.this, "该任务已被转移，请刷新任务列表",Toast.LENGTH_LONG).show();
				                        	}else if("RA.0002".equals(response.getErrorCode())){
				                        		Toast.makeText(RSAAssistanceLaterActivity.this, "该任务已被呼叫人员取消或结束，请刷新任务列表",Toast.LENGTH_LONG).show();
				                        	}else{
				                        		// Other codes are added to the end of the generic
				                        		// failure text.
				                        		Toast.makeText(RSAAssistanceLaterActivity.this, "延迟失败,请稍后再试"+response.getErrorCode(),Toast.LENGTH_LONG).show();
				                        	}
						                }
					                }

					                @Override
					                public void onFailure(int code, String message) {
						                // A transport failure logs the message text before the
						                // dialog is dismissed.
						                LogUtils.LogError(RSAAssistanceLaterActivity.this, message);
						                ProgressDialogUtil.getInstance.dismissPb();
						                Toast.makeText(RSAAssistanceLaterActivity.this, "延迟失败,请稍后再试",Toast.LENGTH_LONG).show();
						            }

					                @Override
					                public void onError(IError error) {
						            	// Errors get a generic message; the IError object is not
						            	// read.
						            	ProgressDialogUtil.getInstance.dismissPb();
						            	Toast.makeText(RSAAssistanceLaterActivity.this, "延迟异常,请稍后再试",Toast.LENGTH_LONG).show();
						            }
				        		});
						
					 }
				 }
			}
		});
	}

	/**
	 * Both fields are reparsed on every press, so typed values are picked up. Each button writes
	 * its new value back and moves the cursor to the end of the text.
	 */
	@Override
	public void onClick(View v) {
		int _hour = Integer.parseInt(mHourContent.getText().toString().trim().equals("")?"0":mHourContent.getText().toString().trim());
		int _minute = Integer.parseInt(mMinuteContent.getText().toString().trim().equals("")?"0":mMinuteContent.getText().toString().trim());
		if(v.getId()==R.id.rsa_assistancelater_hour_add){
			// Plus on hours stops at 23, and any larger typed value also becomes 23: a typed 30
			// turns into 23.
			if(_hour+1 < 24){
				mHourContent.setText((_hour+1)+"");
				mHourContent.setSelection(mHourContent.getText().length());
			}else{
				mHourContent.setText("23");
				mHourContent.setSelection(mHourContent.getText().length());
			}
		}else if(v.getId()==R.id.rsa_assistancelater_hour_sub){
			// Minus on hours stops at 0. When the hour drops to 0, the minutes are raised to 10 if
			// needed: 1 h 5 min becomes 0 h 10 min.
			if(_hour-1 >= 0){
				mHourContent.setText((_hour-1)+"");
				mHourContent.setSelection(mHourContent.getText().length());
				if(_hour-1==0 && _minute<10){
					mMinuteContent.setText("10");
					mMinuteContent.setSelection(mMinuteContent.getText().length());
				}
			}else{
				mHourContent.setText("0");
				mHourContent.setSelection(mHourContent.getText().length());
			}
		}else if(v.getId()==R.id.rsa_assistancelater_minute_add){
			// Plus on minutes stops at 59 and never carries into the hours.
			if(_minute+1 < 60){
				mMinuteContent.setText((_minute+1)+"");
				mMinuteContent.setSelection(mMinuteContent.getText().length());
			}else{
				mMinuteContent.setText("59");
				mMinuteContent.setSelection(mMinuteContent.getText().length());
			}
		}else if(v.getId()==R.id.rsa_assistancelater_minute_sub){
			// This check comes before the plain decrement. With the hour at 0, minus on 10 stays
			// at 10 and shows a warning, and 15 goes to 14. With the hour above 0, the minutes can
			// go down to 0 but never borrow from the hours.
			if(_hour==0 && _minute-1<10){
				mMinuteContent.setText("10");
				mMinuteContent.setSelection(mMinuteContent.getText().length());
				Toast.makeText(this, "等待时间不能少于10分钟", Toast.LENGTH_SHORT).show();
			}else if(_minute-1 >= 0){
				mMinuteContent.setText((_minute-1)+"");
				mMinuteContent.setSelection(mMinuteContent.getText().length());
			}else{
				mMinuteContent.setText("0");
				mMinuteContent.setSelection(mMinuteContent.getText().length());
			}
		}
	}
	
	/**
	 * Back returns the unchanged task and consumes the key, as on the cancel screen; other keys get
	 * the default handling.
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
