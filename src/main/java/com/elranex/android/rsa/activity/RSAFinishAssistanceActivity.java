/*
 * Closes out a roadside assistance task. It reads the task passed in the starting intent and lets
 * the user pick how the job was handled from three radio buttons, the third taking free text, plus
 * a completion note. It sends these to the server. onCreate wires the views, listeners and
 * resources in that order, then bindData sets up the title bar, whose OK button drives the
 * request. On success the local task is marked finished and returned to the caller, while session
 * and credential errors send the user to the login screen instead.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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

/**
 * 
 * @ClassName: RSAFinishAssistanceActivity
 * @Description: 结束救援界面
 *
 */
public class RSAFinishAssistanceActivity extends RSABaseActivity implements OnClickListener {
	private CommonTitleView mCommonTitleView = null;
    /**
     * The task being finished; it comes from the launching intent's "assistance" extra and is the
     * object handed back in every result this screen sets.
     */
    private AssistanceTask assistance = null;
    private Resources resources = null;
    private RadioGroup mRadioGroup = null;
    private EditText mOtherContent = null;
    private EditText mFinishedContent = null;
    private RadioButton mLocateType = null;
    private RadioButton mTrailerType = null;
    private RadioButton mOtherType = null;
    /**
     * Id of the checked radio button, used both to reset the old button's icon and to pick which
     * text is sent; it starts as the locate button, so the first change clears that button's icon.
     */
    private int mChosedRadioButton = R.id.rsa_finishassistance_locate_rb;
    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rsa_finishassistance_activity);
		// The caller must put a serializable AssistanceTask under "assistance"; without extras
		// this line fails before any view exists.
		assistance = (AssistanceTask) this.getIntent().getExtras().getSerializable("assistance");
		// Views are looked up first because the listeners and bindData use them, and initVariable
		// must run before bindData, which reads resources.
		initView();
		initListeners();
		initVariable();
		bindData();
	}

	protected void initView() {
		 mCommonTitleView = (CommonTitleView)findViewById(R.id.rsa_finishassistance_title);
		 mRadioGroup = (RadioGroup)findViewById(R.id.rsa_finishassistance_rg);
		 mOtherContent  = (EditText)findViewById(R.id.rsa_finishassistance_other_edt);
		 mFinishedContent = (EditText)findViewById(R.id.rsa_assistancelater_completecondition_edt);
		 
		 mLocateType = (RadioButton)findViewById(R.id.rsa_finishassistance_locate_rb);
		 mTrailerType = (RadioButton)findViewById(R.id.rsa_finishassistance_trailer_rb);
		 mOtherType = (RadioButton)findViewById(R.id.rsa_finishassistance_other_rb);
	}
	
	protected void initListeners() {
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Icons are swapped by hand: the old selection gets select_off, then the new id is
				// stored and gets select_on. For example, picking trailer while locate is checked
				// turns locate's icon off and trailer's on.
				setRadioButtonStatus(mChosedRadioButton, R.drawable.select_off);
				mChosedRadioButton = checkedId;
				setRadioButtonStatus(mChosedRadioButton, R.drawable.select_on);
			}
		});
	}
	
	/**
	 * 设置radioButton显示
	 * @param pRadioButtonID
	 * @param pDrawableID
	 */
	private void setRadioButtonStatus(int pRadioButtonID,int pDrawableID){
		// Only the three known ids change an icon, always placed on the left; any other id does
		// nothing.
		if(pRadioButtonID == R.id.rsa_finishassistance_locate_rb){
			mLocateType.setCompoundDrawablesWithIntrinsicBounds(pDrawableID,0,0,0);
		}else if(pRadioButtonID == R.id.rsa_finishassistance_trailer_rb){
			mTrailerType.setCompoundDrawablesWithIntrinsicBounds(pDrawableID,0,0,0);
		}else if(pRadioButtonID == R.id.rsa_finishassistance_other_rb){
			mOtherType.setCompoundDrawablesWithIntrinsicBounds(pDrawableID,0,0,0);
		}
	}

	protected void initVariable() {
		resources = this.getResources();
	}

	protected void bindData() {
		mCommonTitleView.reSetBackBtnStatus(resources.getString(R.string.rsa_commontitleview_cancel_text), 
				0, View.VISIBLE, new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Cancel hands the task back unchanged with RESULT_OK, the same code used
						// after a real finish, so the caller receives the task either way.
						RSAFinishAssistanceActivity.this
								.setResult(Activity.RESULT_OK,IntentUtils.getSetResultIntent("assistance",assistance));
						RSAFinishAssistanceActivity.this.finish();
					}
		});
		mCommonTitleView.reSetContentStatus(resources.getString(R.string.rsa_commontitleview_overrsa_text), View.VISIBLE);
		mCommonTitleView.reSetQuitBtnStatus(resources.getString(R.string.rsa_commontitleview_ok_text), 
				0, View.VISIBLE, new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The request goes ahead only when the network check returns true;
						// otherwise the click does nothing further here.
						boolean _isJudge = NetStateJudge.getInstance.NetState(RSAFinishAssistanceActivity.this,RSAFinishAssistanceActivity.this.getResources().getString(R.string.rsa_outline));
						if( _isJudge == true ){
							// The note is trimmed, and a note that reads exactly "null" is sent as
							// an empty string.
							final String  _finishContent = RSAFinishAssistanceActivity.this.mFinishedContent.getText().toString().trim().equals("null")?
																""
																:RSAFinishAssistanceActivity.this.mFinishedContent.getText().toString().trim();
							
							// The handling type is the trimmed label of the locate or trailer
							// button, or the text typed in the other field; choosing trailer, for
							// instance, sends that button's label.
							String _chosedContent = "";
							if( mChosedRadioButton == R.id.rsa_finishassistance_locate_rb ){
								_chosedContent = RSAFinishAssistanceActivity.this.mLocateType.getText().toString().trim();
							}else if( mChosedRadioButton == R.id.rsa_finishassistance_trailer_rb ){
								_chosedContent = RSAFinishAssistanceActivity.this.mTrailerType.getText().toString().trim();
							}else if( mChosedRadioButton == R.id.rsa_finishassistance_other_rb ){
								_chosedContent = RSAFinishAssistanceActivity.this.mOtherContent.getText().toString().trim();
							}
							// An empty value or the literal text "null" stops here with a toast,
							// before any progress dialog or request.
							if(_chosedContent.equals("") || _chosedContent.equals("null")){
								Toast.makeText(RSAFinishAssistanceActivity.this, "其它类型不能为空", Toast.LENGTH_LONG).show();
							}else{
								// This dialog is dismissed first thing in each of the three
								// callbacks, whatever the outcome.
								ProgressDialogUtil.getInstance.showPb(RSAFinishAssistanceActivity.this, null);
								// A final copy is needed so the callback can write the type
								// sent to the server back into the task.
								final String handleType =_chosedContent;
								((RSAApplication) RSAFinishAssistanceActivity.this.getApplicationContext())
										 .assistanceAPI
										 .finishTask(assistance.getId(), _chosedContent, _finishContent, new IResponseCallback<RoadsideAssistanceServiceResponse>() {
											@Override
											public void onSuccess(RoadsideAssistanceServiceResponse response) {
												ProgressDialogUtil.getInstance.dismissPb();
												if (response.getStatus() == BaseResponse.Status.SUCCEED ) {
													// The local task gets finished status, the sent type
													// and note, and the device's current time as finish
													// time; location updates stop before the task is
													// returned.
													assistance.setTaskStatus(AssistanceTask.TaskStatus.FINISHED);
													assistance.setHandleType(handleType);
													assistance.setFinishDescription(_finishContent);
													assistance.setFinishTime(System.currentTimeMillis());
													RSAApplication.getInstance().mLocationClient.stop();
													Toast.makeText(RSAFinishAssistanceActivity.this, "救援完成", Toast.LENGTH_LONG).show();
													setResult(Activity.RESULT_OK,IntentUtils.getSetResultIntent("assistance",assistance));
													RSAFinishAssistanceActivity.this.finish();
												}else if("user.0007".equals(response.getErrorCode())){
													//登录超时情况
													if (((RSAApplication) getApplicationContext()).mLocationClient.isStarted()) {
														((RSAApplication) getApplicationContext()).mLocationClient.stop();
													}
													// The saved online flag is cleared before opening
													// the login screen, and this activity then finishes
													// without setting a result.
													SharedPreferencesManager.saveOnline(false);
													Toast.makeText(RSAFinishAssistanceActivity.this, "登录过期，请重新登录", Toast.LENGTH_LONG).show();
													Intent intent = new Intent();
													intent.setClass(RSAFinishAssistanceActivity.this,RSALoginActivity.class);
													startActivity(intent);
													RSAFinishAssistanceActivity.this.finish();
												}else if("user.0032".equals(response.getErrorCode())){
													//认证无效情况
													if (((RSAApplication) getApplicationContext()).mLocationClient.isStarted()) {
														((RSAApplication) getApplicationContext()).mLocationClient.stop();
													}
													SharedPreferencesManager.saveOnline(false);
													Toast.makeText(RSAFinishAssistanceActivity.this, "认证无效，请重新登录", Toast.LENGTH_LONG).show();
													Intent intent = new Intent();
													intent.setClass(RSAFinishAssistanceActivity.this,RSALoginActivity.class);
													startActivity(intent);
													RSAFinishAssistanceActivity.this.finish();
												}else if("RA.0006".equals(response.getErrorCode())){
													// Transferred or cancelled task codes only show a
													// toast; the screen stays open so the user can
													// cancel out and refresh.
													Toast.makeText(RSAFinishAssistanceActivity.this, "该任务已被转移，请刷新任务列表", Toast.LENGTH_LONG).show();
												}else if("RA.0002".equals(response.getErrorCode())){
													Toast.makeText(RSAFinishAssistanceActivity.this, "该任务已被呼叫人员取消或结束，请刷新任务列表", Toast.LENGTH_LONG).show();
												}else {
													// Any other error code is appended to the message so
													// the user can see which one came back.
													Toast.makeText(RSAFinishAssistanceActivity.this, "结束救援异常,请稍后再试"+response.getErrorCode(), Toast.LENGTH_LONG).show();
												}
											}
											@Override
											public void onFailure(int code, String message) {
												// Transport failures log the message and, like
												// onError, leave the task unchanged and the screen
												// open.
												LogUtils.LogError(RSAFinishAssistanceActivity.this, message);
												ProgressDialogUtil.getInstance.dismissPb();
												Toast.makeText(RSAFinishAssistanceActivity.this, "结束救援失败,请稍后再试", Toast.LENGTH_LONG).show();
											}
											@Override
											public void onError(IError error) {
												ProgressDialogUtil.getInstance.dismissPb();
												Toast.makeText(RSAFinishAssistanceActivity.this, "结束救援异常,请稍后再试", Toast.LENGTH_LONG).show();
											}
								});
							}
						}
					}
		});
	}

	@Override
	public void onClick(View v) {
		//占位符
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back behaves like cancel, returning the task with RESULT_OK before finishing.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		setResult(Activity.RESULT_OK,IntentUtils.getSetResultIntent("assistance",assistance));
			RSAFinishAssistanceActivity.this.finish();
    	}
    	// Back ends here; every other key gets the default handling.
    	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
	
}
