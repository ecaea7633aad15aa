/*
 * Shows one roadside assistance task passed in the intent, fills labelled rows and a map from it,
 * and offers actions that depend on the task status. onCreate reads the task, stores it on the
 * application object, then runs initView, initListeners, initVariable and bindData in that order.
 * bindData runs again from onActivityResult whenever a child screen returns an updated task with
 * RESULT_OK. CREATED and DELAYED tasks get three control buttons, a STARTED task gets a finish
 * button in the title bar, and CANCELED or FINISHED tasks show their closing details without the
 * map. Back navigation, from the title button or the hardware key, opens RSAAssistanceActivity
 * with isNeed set to true and finishes this screen.
 */
package com.elranex.android.rsa.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.R;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.utils.TimeUtils;
import com.elranex.android.rsa.utils.ViewUtils;
import com.elranex.android.rsa.view.CommonAssistanceItemView;
import com.elranex.android.rsa.view.CommonTitleView;
import com.elranex.android.rsa.view.NetStateJudge;
import com.elranex.android.rsa.view.ProgressDialogUtil;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.roadside.assistance.pojo.RoadsideAssistanceServiceResponse;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;

/**
 * Receives clicks only for the point-change button and the car address row; every other button
 * gets an anonymous listener in bindData, setControlBtnFunction or showFinishAssistanceBtn.
 */
public class RSAAssistanceInfoActivity extends RSABaseActivity implements View.OnClickListener{
	
	/**
	 * Each row view exposes title, content and call text views, and bindData reuses some rows for
	 * different meanings by status: mCompleteTime shows a start, cancel or finish time, and
	 * mFinishedState shows a delay reason, cancel reason or finish description.
	 */
	private CommonTitleView mCommonTitleView = null;
	private CommonAssistanceItemView mTaskTime = null;
	private CommonAssistanceItemView mCompleteTime = null;
	private CommonAssistanceItemView mUserName = null;
	private CommonAssistanceItemView mUserTel = null;
	private CommonAssistanceItemView mCarType = null;
	private CommonAssistanceItemView mCarColor = null;
	private CommonAssistanceItemView mCarNumber = null;
	private CommonAssistanceItemView mAssistanceType = null;
	private CommonAssistanceItemView mEvaluation = null;
	private CommonAssistanceItemView mFinishedState = null;
	/**
	 * Used as a bar of three buttons: the title view starts the task now, the content view opens
	 * the later screen and the call view opens the cancel screen.
	 */
	private CommonAssistanceItemView mControlBtn = null;
	private CommonAssistanceItemView mCarAddress = null;
	
	private MapView mBaiduMapView = null;
	private RelativeLayout mBaiduMapViewRLT = null;
	private View mMiddleLine = null;
	
	/**
	 * The task being shown; it is replaced by the copy a child screen returns and is changed in
	 * place when startTask succeeds.
	 */
	private AssistanceTask assistance = null;
	private Resources resources = null;
	
	/**
	 * Public and static, so it is reached through the class rather than an instance; this activity
	 * assigns it only in setBaiduMap, which bindData calls only for unfinished statuses, and
	 * clears it in onDestroy.
	 */
	public static BaiduMap mBaiduMap = null;
	private MapStatusUpdate mMapStatusUpdate = null;
	
	private ImageButton mPointChange = null;
	/**
	 * Cycles 1, 2, 3 and back to 1 on each press of mPointChange; the current value picks which
	 * point the next press centers on.
	 */
	private int pointChangeStep = 1;
	
	/**
	 * True while the message panel is hidden so the map has the screen; flipped by each click on
	 * the car address row.
	 */
	private boolean isMapFull = false;
	
	private LinearLayout mMessageInfo = null;
	private RelativeLayout mMapInfo = null;
	
	private boolean isNeed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The Baidu SDK has to be initialized before the layout holding the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext()); 
		setContentView(R.layout.rsa_assistanceinfo_activity);
		
		// Assumes the intent carries extras with an "assistance" entry; without them getExtras or
		// getTaskStatus fails with a NullPointerException.
		assistance = (AssistanceTask)getIntent().getExtras().getSerializable("assistance");
		// Keep-screen-on is set only here, so it applies only to a task already STARTED when this
		// screen opens, not to one started from this screen.
		if(assistance.getTaskStatus() == AssistanceTask.TaskStatus.STARTED){
			//保持屏幕不休眠
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		((RSAApplication)getApplicationContext()).setAssistance(assistance);
		
		// initView must run first because initListeners and bindData use the views it finds, and
		// initVariable must set resources before bindData reads strings from it.
		initView();
		initListeners();
		initVariable();
		bindData();
	}

	protected void initView() {
		mCommonTitleView = (CommonTitleView)findViewById(R.id.rsa_assistanceinfo_title);
		mTaskTime = (CommonAssistanceItemView)findViewById(R.id.rsa_assistanceinfo_tasktime);
		mCompleteTime = (CommonAssistanceItemView)findViewById(R.id.rsa_assistanceinfo_completetime);
		mUserName = (CommonAssistanceItemView)findViewById(R.id.rsa_assistanceinfo_username);
		mUserTel = (CommonAssistanceItemView)findViewById(R.id.rsa_assistanceinfo_usettel);
		mCarType = (CommonAssistanceItemView)findViewById(R.id.rsa_assistanceinfo_cartype);
		mCarColor = (CommonAssistanceItemView)findViewById(R.id.rsa_assistanceinfo_carcolor);
		mCarNumber = (CommonAssistanceItemView)findViewById(R.id.rsa_assistanceinfo_carnumber);
		mAssistanceType = (CommonAssistanceItemView)findViewById(R.id.rsa_assistanceinfo_assistancetype);
		mEvaluation = (CommonAssistanceItemView)findViewById(R.id.rsa_assistanceinfo_evaluation);
		mFinishedState = (CommonAssistanceItemView)findViewById(R.id.rsa_assistanceinfo_finishedstate);
		mControlBtn =  (CommonAssistanceItemView)findViewById(R.id.rsa_assistanceinfo_controlbtn);
		mCarAddress = (CommonAssistanceItemView)findViewById(R.id.rsa_assistanceinfo_caraddress);
		mBaiduMapView = (MapView)findViewById(R.id.rsa_assistanceinfo_baidumapview);
		mBaiduMapViewRLT = (RelativeLayout)findViewById(R.id.rsa_assistanceinfo_baidumapview_rlt);
		mMiddleLine = findViewById(R.id.rsa_assistanceinfo_midline);
		mPointChange = (ImageButton)findViewById(R.id.rsa_assistanceinfo_pointchange);
		mMessageInfo = (LinearLayout)findViewById(R.id.rsa_assistanceinfo_msgs);
		mMapInfo = (RelativeLayout)findViewById(R.id.rsa_map_model_rlt);
	}

	protected void initListeners() {
		mPointChange.setOnClickListener(this);
		mCarAddress.setOnClickListener(this);
	}

	protected void initVariable() {
		resources = getResources();
	}

	/**
	 * Fills every row from assistance and sets visibility by status; because it reruns after child
	 * screens, each visibility that differs between statuses is set again on every call.
	 */
	protected void bindData() {
		// The title back button does the same as the hardware back key in onKeyDown.
		mCommonTitleView.reSetBackBtnStatus("",
				R.drawable.rsa_back_btn_selector, 
				View.VISIBLE, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RSAAssistanceInfoActivity.this,RSAAssistanceActivity.class);
						intent.putExtra("isNeed", true);
						startActivity(intent);
						finish();
					}
				});
		
		mCommonTitleView.reSetContentStatus(assistance.getRescueeName(), View.VISIBLE);
		
		mTaskTime.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_tasktime_title));
		mTaskTime.getContentTextView().setText(TimeUtils.changeLongToString(assistance.getCreateTime()));
		
		mUserName.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_username_title));
		mUserName.getContentTextView().setText(assistance.getRescueeName());
		
		mUserTel.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_usertel_title));
		mUserTel.getContentTextView().setText(assistance.getRescueePhone());
		mUserTel.getCallTextView().setText(resources.getString(R.string.rsa_assistanceinfo_call_title));
		mUserTel.getCallTextView().setTextColor(resources.getColor(R.color.rsa_app_blue_color));
		mUserTel.getCallTextView().setBackgroundResource(R.drawable.rsa_call_btn_selector);
		mUserTel.getCallTextView().setGravity(Gravity.CENTER);
		mUserTel.getCallTextView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the number from the displayed row rather than from assistance, trimming
				// spaces first.
				String tel = mUserTel.getContentTextView().getText().toString().trim();
				if(tel.equals("")){
					Toast.makeText(RSAAssistanceInfoActivity.this, "没有电话号码", Toast.LENGTH_SHORT).show();
				}
				else{
					// Only a length of exactly 11 characters passes, with no digit check; a
					// 10-character value shows the error toast, and a valid one dials at once
					// through ACTION_CALL.
					if(tel.length() != 11){
						Toast.makeText(RSAAssistanceInfoActivity.this, "电话号码不正确", Toast.LENGTH_SHORT).show();
					}
					else{
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel));
						startActivity(intent);
					}
				}
			}
		});
		
		mCarType.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_cartype_title));
		mCarType.getContentTextView().setText(assistance.getVehicleModel());
		
		mCarColor.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_carcolor_title));
		mCarColor.getContentTextView().setText(assistance.getVehicleColor());
		
		mCarNumber.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_carnumber_title));
		mCarNumber.getContentTextView().setText(assistance.getLicensePlate());
		
		// The up arrow matches the initial isMapFull value of false.
		mCarAddress.getCallTextView().setBackgroundResource(R.drawable.rsa_up_normal);
		
		//如果是未开始的任务，则显示控制按钮
		if(assistance.getTaskStatus() == AssistanceTask.TaskStatus.CREATED || 
				assistance.getTaskStatus() == AssistanceTask.TaskStatus.DELAYED){
			mControlBtn.setVisibility(View.VISIBLE);
		}
		else{
			mControlBtn.setVisibility(View.GONE);
		}
		
		//如果是未完成的任务，则显示地图
		if(assistance.getTaskStatus() == AssistanceTask.TaskStatus.CREATED ||
				assistance.getTaskStatus() == AssistanceTask.TaskStatus.STARTED || 
				assistance.getTaskStatus() == AssistanceTask.TaskStatus.DELAYED){
			setViewToVisible(View.VISIBLE);
			setBaiduMap();
		}
		else{
			setViewToVisible(View.GONE);
		}
		// Hidden first so that, on a rerun, they stay hidden unless the FINISHED branch below
		// shows them again.
		mAssistanceType.setVisibility(View.GONE);
		mEvaluation.setVisibility(View.GONE);
		
		if(assistance.getTaskStatus() == AssistanceTask.TaskStatus.CREATED){
			// Passing -1 and "" makes showCompleteTime leave the row's title and text as they
			// were; only the GONE visibility takes effect.
			showCompleteTime(
					View.GONE, 
					-1, 
					"");
			mFinishedState.setVisibility(View.GONE);
			setControlBtnFunction();
			mCarAddress.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_caraddress_title));
			mCarAddress.getContentTextView().setText(assistance.getLocation());
		}
		else if(assistance.getTaskStatus() == AssistanceTask.TaskStatus.STARTED){
			showCompleteTime(
					View.GONE, 
					-1, 
					"");
			mFinishedState.setVisibility(View.GONE);
			showFinishAssistanceBtn();
			mCarAddress.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_caraddress_title));
			mCarAddress.getContentTextView().setText(assistance.getLocation());
		}
		else if(assistance.getTaskStatus() == AssistanceTask.TaskStatus.DELAYED){
			// For a delayed task the same row is relabelled with the start-time title and shows
			// getDelayEndTim.
			showCompleteTime(
					View.VISIBLE, 
					R.string.rsa_assistanceinfo_starttime_title, 
					TimeUtils.changeLongToString(assistance.getDelayEndTim()));
			mFinishedState.setVisibility(View.VISIBLE);
			mFinishedState.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_delayreason_title));
			mFinishedState.getContentTextView().setText(assistance.getDelayReason());
			setControlBtnFunction();
			mCarAddress.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_caraddress_title));
			mCarAddress.getContentTextView().setText(assistance.getLocation());
		}
		else if(assistance.getTaskStatus() == AssistanceTask.TaskStatus.CANCELED){
			showCompleteTime(
					View.VISIBLE, 
					R.string.rsa_assistanceinfo_canceltime_title, 
					TimeUtils.changeLongToString(assistance.getCancelTime()));
			mFinishedState.setVisibility(View.VISIBLE);
			mFinishedState.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_cancelreason_title));
			mFinishedState.getContentTextView().setText(assistance.getCancelReason());
		}
		else if(assistance.getTaskStatus() == AssistanceTask.TaskStatus.FINISHED){
			showCompleteTime(
					View.VISIBLE, 
					R.string.rsa_assistanceinfo_completetime_title, 
					TimeUtils.changeLongToString(assistance.getFinishTime()));
			mAssistanceType.setVisibility(View.VISIBLE);
			mEvaluation.setVisibility(View.VISIBLE);
			mFinishedState.setVisibility(View.VISIBLE);
			mAssistanceType.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_assistancetype_title));
			mAssistanceType.getContentTextView().setText(assistance.getHandleType());
			mEvaluation.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_evaluation_title));
			// A null, empty or literal "null" evaluation counts as not rated; any other value
			// shows only the rated label, not the evaluation itself.
			mEvaluation.getContentTextView().setText((assistance.getEvaluation() == null || assistance.getEvaluation().equals("")||assistance.getEvaluation().equals("null")) ? "未评价" : "已评价"); 
			mFinishedState.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_finishedstate_title));
			// The same three cases show a placeholder; otherwise the finish description itself is
			// shown.
			mFinishedState.getContentTextView().setText((assistance.getFinishDescription() == null || assistance.getFinishDescription().equals("") || assistance.getFinishDescription().equals("null")) ? "未填写" : assistance.getFinishDescription());	
		}
		
		((RSAApplication)getApplicationContext()).addAssistancePersionPoint(((RSAApplication)getApplicationContext()).firstLocation);
		((RSAApplication)getApplicationContext()).addUserPoint(); 
	}
	
	/**
	 * Turns the row's three text views into centered buttons: the title stays at the parent's
	 * default top-left, the content is centered and the call view is right-aligned. A new
	 * LayoutParams is built for each view so a rule added for one view does not apply to the
	 * others.
	 */
	private void setControlBtnFunction(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mControlBtn.getTitleTextView().setLayoutParams(params);
		mControlBtn.getTitleTextView().setGravity(Gravity.CENTER);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mControlBtn.getContentTextView().setLayoutParams(params);
		mControlBtn.getContentTextView().setGravity(Gravity.CENTER);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mControlBtn.getCallTextView().setLayoutParams(params);
		mControlBtn.getCallTextView().setGravity(Gravity.CENTER);
		
		mControlBtn.getTitleTextView().setText(resources.getString(R.string.rsa_assistanceinfo_assistancenow_title));
		mControlBtn.getContentTextView().setText(resources.getString(R.string.rsa_assistanceinfo_assistancemoment_title));
		mControlBtn.getCallTextView().setText(resources.getString(R.string.rsa_assistanceinfo_assistancecancel_title));
		
		mControlBtn.getTitleTextView().setBackgroundResource(R.drawable.rsa_control_btn_selector);
		mControlBtn.getContentTextView().setBackgroundResource(R.drawable.rsa_control_btn_selector);
		mControlBtn.getCallTextView().setBackgroundResource(R.drawable.rsa_control_btn_selector);
		
		mControlBtn.getTitleTextView().setTextColor(resources.getColor(R.color.rsa_app_blue_color));
		mControlBtn.getContentTextView().setTextColor(resources.getColor(R.color.rsa_app_blue_color));
		mControlBtn.getCallTextView().setTextColor(resources.getColor(R.color.rsa_app_blue_color));
		
		mControlBtn.getContentTextView().setGravity(Gravity.CENTER);
		//立即救援按钮
		mControlBtn.getTitleTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果GPS还没有开
				if(!isGPSEnabled()){
					showGPSDialog();
				}
				else{
					// The cancel listener is empty; only the confirm listener goes on to send the
					// request.
					ViewUtils.showDialog(RSAAssistanceInfoActivity.this, 
							resources.getString(R.string.rsa_assistanceinfo_assistancedialog_title),
							resources.getString(R.string.rsa_assistanceinfo_assistancedialog_content), 
							resources.getString(R.string.rsa_commontitleview_cancel_text),
							resources.getString(R.string.rsa_commontitleview_ok_text),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {}
							}, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
										// Only when NetState returns true are the progress dialog
										// shown and startTask sent.
										if(NetStateJudge.getInstance.NetState(RSAAssistanceInfoActivity.this, 
												getResources().getString(R.string.rsa_outline))){
											ProgressDialogUtil.getInstance.showPb(RSAAssistanceInfoActivity.this, null);
											((RSAApplication)getApplicationContext()).assistanceAPI.startTask(
													assistance.getId(), 
													new IResponseCallback<RoadsideAssistanceServiceResponse>() {
														@Override
														public void onSuccess(RoadsideAssistanceServiceResponse response) {
															// All three callbacks dismiss the progress dialog
															// before anything else, so it never stays up
															// whatever the outcome.
															ProgressDialogUtil.getInstance.dismissPb();
															if(response.getStatus() == BaseResponse.Status.SUCCEED){
																// The location client is started only if it is not
																// already running.
																if(!RSAApplication.getInstance().mLocationClient.isStarted()){	
																	RSAApplication.getInstance().mLocationClient.start();
																}
																mControlBtn.setVisibility(View.GONE);
																// The status is updated locally instead of fetching
																// the task again, and the control bar is hidden and
																// the finish button shown, the same state bindData
																// sets up for STARTED.
																assistance.setTaskStatus(AssistanceTask.TaskStatus.STARTED);
																showFinishAssistanceBtn();
																Toast.makeText(RSAAssistanceInfoActivity.this,"救援开始", Toast.LENGTH_LONG).show();
															}
															else{
																// These two error codes are handled the same way:
																// stop location updates, save offline state, open
																// the login screen and finish; other codes only show
																// a toast.
																if("user.0007".equals(response.getErrorCode())){
																	if(RSAApplication.getInstance().mLocationClient.isStarted()){	
																		RSAApplication.getInstance().mLocationClient.stop();
																	}
																	SharedPreferencesManager.saveOnline(false);
																	Toast.makeText(RSAAssistanceInfoActivity.this,"登录过期，请重新登录",Toast.LENGTH_LONG).show();
																	Intent intent = new Intent();
																	intent.setClass(RSAAssistanceInfoActivity.this, RSALoginActivity.class);
																	startActivity(intent);
																	finish();
																}
																else if("user.0032".equals(response.getErrorCode())){
																	if(RSAApplication.getInstance().mLocationClient.isStarted()){	
																		RSAApplication.getInstance().mLocationClient.stop();
																	}
																	SharedPreferencesManager.saveOnline(false);
																	Toast.makeText(RSAAssistanceInfoActivity.this,"认证无效，请重新登录",Toast.LENGTH_LONG).show();
																	Intent intent = new Intent();
																	intent.setClass(RSAAssistanceInfoActivity.this, RSALoginActivity.class);
																	startActivity(intent);
																	finish();
																}
																else if("RA.0006".equals(response.getErrorCode())){
																	//任务已被转移，提示刷新任务列表
																	Toast.makeText(RSAAssistanceInfoActivity.this,"该任务已被转移，请刷新任务列表",Toast.LENGTH_LONG).show();
																}
																else if("RA.0002".equals(response.getErrorCode())){
																	//任务已被呼叫人员取消或结束，提示刷新任务列表
																	Toast.makeText(RSAAssistanceInfoActivity.this,"该任务已被呼叫人员取消或结束，请刷新任务列表",Toast.LENGTH_LONG).show();
																}
																else{
																	Toast.makeText(RSAAssistanceInfoActivity.this,"立即救援异常,请稍后再试",Toast.LENGTH_LONG).show();
																}
															}
														}
														
														@Override
														public void onFailure(int code, String message) {
															ProgressDialogUtil.getInstance.dismissPb();
															Toast.makeText(RSAAssistanceInfoActivity.this,"立即救援失败,请稍后再试",Toast.LENGTH_LONG).show();
														}
														@Override
														public void onError(IError error) {
															ProgressDialogUtil.getInstance.dismissPb();
															Toast.makeText(RSAAssistanceInfoActivity.this,"立即救援异常,请稍后再试",Toast.LENGTH_LONG).show();
														}
													});
											}
								}
							});
				}
			}
		});
		
		// 稍等救援按钮
		mControlBtn.getContentTextView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 10301; the updated task comes back through onActivityResult, which
				// rebinds on RESULT_OK.
				Intent intent = new Intent(RSAAssistanceInfoActivity.this,RSAAssistanceLaterActivity.class);
				intent.putExtra("assistance", assistance);
				startActivityForResult(intent, 10301);
			}
		});
		
		//取消救援按钮
		mControlBtn.getCallTextView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 10201; handled the same way as the later screen's result.
				Intent intent = new Intent(RSAAssistanceInfoActivity.this,RSAAssistanceCancelActivity.class);
				intent.putExtra("assistance", assistance);
				startActivityForResult(intent, 10201);
			}
		});
	}
	
	/**
	 * 显示完成救援按钮
	 */
	private void showFinishAssistanceBtn(){
		// Reuses the title bar's quit button slot; request code 10101 is the only code
		// onActivityResult compares.
		mCommonTitleView.reSetQuitBtnStatus(resources.getString(R.string.rsa_assistanceinfo_assistancefinished_title), 
				0, 
				View.VISIBLE,
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RSAAssistanceInfoActivity.this,RSAFinishAssistanceActivity.class);
				intent.putExtra("assistance", assistance);
				startActivityForResult(intent, 10101);
			}
		});
	}
	
	/**
	 * 隐藏完成救援按钮
	 */
	private void hideFinishAssistanceBtn(){
		// INVISIBLE keeps the button's space in the title bar, and the empty listener makes any
		// click do nothing.
		mCommonTitleView.reSetQuitBtnStatus(resources.getString(R.string.rsa_assistanceinfo_assistancefinished_title), 
				0, 
				View.INVISIBLE,
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
			}
		});
	}
	
	/**
	 * 完成时间栏
	 * @param visibility
	 * @param id
	 * @param content
	 */
	private void showCompleteTime(int visibility,int id,String content){
		// Visibility is always applied; the title changes only when id is not -1 and the text only
		// when content is non-empty, so content must not be null.
		mCompleteTime.setVisibility(visibility);
		if(id != -1){
			mCompleteTime.getTitleTextView().setText(resources.getString(id));
		}
		if(!content.equals(""))
			mCompleteTime.getContentTextView().setText(content);
	}
	
	/**
	 * 设置控件可见状态
	 * @param visibility
	 */
	private void setViewToVisible(int visibility){
		// The middle line and the map panel are shown or hidden together.
		mMiddleLine.setVisibility(visibility);
		mMapInfo.setVisibility(visibility);
	}
	
	private void setBaiduMap(){
		// Fetches the map from the view on each call, so a rebind after a child result assigns the
		// static field again.
		mBaiduMap = mBaiduMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);	//设置为默认模式
		mBaiduMap.setTrafficEnabled(true);				//开启交通图
		
		// Every bind resets the zoom to a fixed level of 16.
		mMapStatusUpdate = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView gets the activity's destroy call, and the static map is cleared so it no
		// longer points at the destroyed view's map.
		mBaiduMapView.onDestroy();
		mBaiduMap = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mBaiduMapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mBaiduMapView.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same as the title back button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this,RSAAssistanceActivity.class);
			intent.putExtra("isNeed", true);
			startActivity(intent);
			finish();
		}
		// Returns true for the back key so the event is consumed; other keys go to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely, and super is called only for
		// RESULT_OK.
		if(resultCode == RESULT_OK){
			// Assumes data is non-null and carries the updated task under "assistance".
			assistance = (AssistanceTask)data.getSerializableExtra("assistance");
			bindData();
			
			// bindData's FINISHED branch never touches the title bar's quit button, so a finish
			// button shown earlier would otherwise stay visible.
			if(requestCode == 10101 && assistance.getTaskStatus() == AssistanceTask.TaskStatus.FINISHED){
				hideFinishAssistanceBtn();
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Trace: step 1 centers on getmAssistancePoint and moves to 2, step 2 centers on
		// getmCarPoint and moves to 3, step 3 zooms to getZoomNumber, pans to gpsmid and returns
		// to 1; each step also swaps the icon.
		if(v.getId() == R.id.rsa_assistanceinfo_pointchange){
			//如果是显示人点的状态
			if(pointChangeStep == 1){
				mPointChange.setImageResource(R.drawable.button_my_location_normal);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(((RSAApplication)getApplicationContext()).getmAssistancePoint()));		
				pointChangeStep ++;
			}
			else if(pointChangeStep == 2){
				mPointChange.setImageResource(R.drawable.button_location_normal);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(((RSAApplication)getApplicationContext()).getmCarPoint()));
				pointChangeStep ++;
			}
			else if(pointChangeStep == 3){
				mPointChange.setImageResource(R.drawable.button_car_location_normal);
				// setMapStatus applies the zoom at once, so the following animation only pans.
				mMapStatusUpdate = MapStatusUpdateFactory.zoomTo(((RSAApplication)getApplicationContext()).getZoomNumber());
				mBaiduMap.setMapStatus(mMapStatusUpdate);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(((RSAApplication)getApplicationContext()).gpsmid()));
				pointChangeStep = 1;
			}
		}
		else if(v.getId() == R.id.rsa_assistanceinfo_caraddress){
			// In both branches the panel's visibility changes immediately and the arrow drawable
			// follows the new state.
			if(isMapFull){
				isMapFull = false;
				mCarAddress.getCallTextView().setBackgroundResource(R.drawable.rsa_up_normal);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.drawer_pull);
				animation.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {					
					}

					@Override
					public void onAnimationStart(Animation animation) {				
					}
					
				});
				mMessageInfo.setVisibility(View.VISIBLE);
			}
			else{
				isMapFull = true;
				mCarAddress.getCallTextView().setBackgroundResource(R.drawable.rsa_down_normal);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.drawer_push);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mMessageInfo.setVisibility(View.GONE);
					}
				});
				mMessageInfo.setVisibility(View.GONE);
			}
		}
	}
	
	private boolean isGPSEnabled() {
        // Checks only the GPS provider; network-based location being on does not count.
        LocationManager mLocationManager = (LocationManager) 
        		getSystemService(Context.LOCATION_SERVICE);
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	private void showGPSDialog(){
		ViewUtils.showDialog(this, resources.getString(R.string.rsa_gpsdialog_title),
				resources.getString(R.string.rsa_gpsdialog_content), 
				resources.getString(R.string.rsa_gpsdialog_cancel), 
				resources.getString(R.string.rsa_gpsdialog_ok),
			 	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// Opens the system location settings; request code 1060 is not compared in
						// onActivityResult, so returning from settings does not recheck GPS or
						// restart the task.
						intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivityForResult(intent,1060);
                }
            });
	}
}
