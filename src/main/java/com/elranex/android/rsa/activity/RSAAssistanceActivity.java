/*
 * Shows a rescuer's task list, with in-progress tasks (started, then new) followed by delayed
 * tasks and then two summary rows for the canceled and finished counts. onCreate wires the views
 * and listeners, then initVariable either shows the mutex dialog or loads tasks through
 * getAssistanceList; pull-to-refresh and onNewIntent reload as well. Each load clears the two
 * lists that the adapter shares with this class and refills them on success. A successful load
 * also starts or stops the application's location client according to whether any task is started,
 * and restarts a 60-second timer that counts down each delayed task's remaining time. Two session
 * error codes log the user out to the login screen, and an "isNeedLogin" intent logs in again with
 * stored credentials before reloading.
 */
package com.elranex.android.rsa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.R;
import com.elranex.android.rsa.adapter.RSAAssistanceAdapter;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.utils.LogUtils;
import com.elranex.android.rsa.utils.RSAPushUtils;
import com.elranex.android.rsa.view.CommonTitleView;
import com.elranex.android.rsa.view.ProgressDialogUtil;
import com.elranex.android.rsa.view.RSAFreshListView;
import com.elranex.android.rsa.view.RSAListHeaderView;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.roadside.assistance.pojo.RoadsideAssistanceServiceResponse;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;
import com.elranex.roadside.assistance.pojo.vo.GroupedTasks;
import com.elranex.user.restpojo.UserLoginResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RSAAssistanceActivity extends RSABaseActivity{
    private CommonTitleView mCommonTitleView = null;
    private RSAFreshListView mListview = null;
    private RSAAssistanceAdapter mAdapter = null;
    /**
     * These two list instances are handed to the adapter in initVariable and are only ever cleared
     * and refilled in place, never reassigned, so the adapter sees new contents after
     * notifyDataSetChanged.
     */
    private List<AssistanceTask> mUnderprogressData = null;
    private List<AssistanceTask> mDelayData = null;
    /**
     * The canceled and finished totals are counts only, with no task objects; freshList pushes
     * them into the adapter for the summary rows.
     */
    private long mCanceledCount = 0;
    private TextView mNoData = null;
    private long mFinisthedCount = 0;
    /**
     * Set by the first Back press and not reset anywhere in this class, so any later Back press
     * finishes the screen.
     */
    private boolean isExit = false;
    private RSAListHeaderView mHeaderView = null;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * True while a pull-to-refresh load is running; the progress dialog is shown and dismissed
     * only when it is false, so both sides must read the same value.
     */
    private boolean isPullToFresh = false;
    /**
     * Number of started tasks from the last successful load; it decides whether the location
     * client runs.
     */
    private int mStartedCount = 0;
    /**
     * Registered for "com.exit.action" in initVariable and unregistered in onDestroy; any such
     * broadcast closes this screen.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RSAAssistanceActivity.this.finish();
        }
    };
    private boolean isFirestStartActivity = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, and initVariable
        // must build the adapter before bindData attaches it to the list.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rsa_assistance_activity);
        isFirestStartActivity = true;
        initView();
        initListeners();
        initVariable();
        bindData();
    }

    /**初始化控件
     *onCreate->initView
     */
    protected void initView(){
        mCommonTitleView = (CommonTitleView) findViewById(R.id.rsa_assistance_title);
        mListview = (RSAFreshListView)findViewById(R.id.rsa_login_forgetpwd_lst);
        mNoData = (TextView)findViewById(R.id.rsa_assistance_nodata);
    }

    /**
     * onCreate->initListeners
     */
    protected void initListeners(){
        //下拉刷新
        mListview.setonRefreshListener(new RSAFreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startToFresh();
            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,  View view, int position, long id) {
                Intent intent = new Intent(RSAAssistanceActivity.this, RSAAssistanceInfoActivity.class);
                if(position <= mUnderprogressData.size()){
                    AssistanceTask value = mUnderprogressData.get(position - 1);
                    intent.putExtra("assistance", value);
                    startActivity(intent);
                }
                else if(position- mUnderprogressData .size()<= mDelayData.size()) {
                    AssistanceTask value = mDelayData.get(position - mUnderprogressData.size() -1);
                    intent.putExtra("assistance", value);
                    startActivity(intent);
                }
                else if(position ==1 + mUnderprogressData.size() + mDelayData.size()){
                    intent.setClass(RSAAssistanceActivity.this, RSAFinishedAssistanceListActivity.class);
                    // "assistancetype" 0 selects canceled tasks and 1 selects finished tasks; the
                    // count travels as a string in "totalmessage".
                    intent.putExtra("assistancetype", 0);
                    intent.putExtra("totalmessage", "" + mCanceledCount);
                    startActivity(intent);
                }
                else if(position ==2 + mUnderprogressData.size() + mDelayData.size()){
                    intent.setClass(RSAAssistanceActivity.this, RSAFinishedAssistanceListActivity.class);
                    intent.putExtra("assistancetype", 1);
                    intent.putExtra("totalmessage", "" + mFinisthedCount);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * onCreate->initVariable
     */
    protected void initVariable(){
        mHeaderView = new RSAListHeaderView(this);
        mUnderprogressData = new ArrayList<>();
        mDelayData = new ArrayList<>();
        mAdapter = new RSAAssistanceAdapter(this, mUnderprogressData, mDelayData);
        Bundle extrasBundle = getIntent().getExtras();
        // && binds tighter than ||, so the mutex dialog appears when the intent carries
        // isNeedLogin=true or whenever the stored mutex status is set, whatever the extras; only
        // otherwise is the list loaded.
        if(extrasBundle != null && extrasBundle.containsKey("isNeedLogin") && extrasBundle.getBoolean("isNeedLogin", false) || SharedPreferencesManager.getMutexStatus()){
            RSAPushUtils.showMutexDialog(this);
        }
        else {
            getAssistanceList();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.exit.action");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     *开始刷新
     **/
    private void startToFresh(){
        // The flag must be set before the load so that getAssistanceList skips the progress
        // dialog.
        isPullToFresh = true;
        getAssistanceList();
    }

    /**
     *刷新结束
     **/
    private void finishToFresh(){
        // Called at the end of every callback path, including non-pull loads and the logout paths
        // after finish(), so the list view always leaves its refreshing state.
        mListview.onRefreshComplete();
        isPullToFresh = false;
    }

    /**
     *initVariable->获取救援任务列表
     **/
    private void getAssistanceList(){
        if(!isPullToFresh){
            ProgressDialogUtil.getInstance.showPb(RSAAssistanceActivity.this, null);
        }
        // Lists and counts are cleared before the request is sent, not when it succeeds, and the
        // adapter is told at once. On failure the list stays empty until the next refresh.
        mUnderprogressData.clear();
        mDelayData.clear();
        mCanceledCount = 0;
        mFinisthedCount = 0;
        freshList();
        RSAApplication.getInstance().assistanceAPI.getTasksOfRescuer(new IResponseCallback<RoadsideAssistanceServiceResponse>() {
            @Override
            public void onSuccess(RoadsideAssistanceServiceResponse response) {
                if(!isPullToFresh){
                    ProgressDialogUtil.getInstance.dismissPb();
                }
                if(response.getStatus() == BaseResponse.Status.SUCCEED){
                    GroupedTasks userTasks = response.getGroupedTasks();
                    // Started tasks are added before new ones, so they lead the in-progress
                    // section and come first in the click-position mapping.
                    mUnderprogressData.addAll(userTasks.getStartedTasks());
                    mUnderprogressData.addAll(userTasks.getNewTasks());
                    mDelayData.addAll(userTasks.getDelayedTasks());
                    mStartedCount = userTasks.getStartedTasks().size();
                    mCanceledCount = userTasks.getCanceledTaskCount();
                    mFinisthedCount = userTasks.getFinishedTaskCount();
                    // Example: a load with 0 started tasks while the client runs stops it and
                    // clears the stored first location; a load with 1 or more started tasks starts
                    // an idle client. Other combinations leave it unchanged.
                    if(mStartedCount == 0 && RSAApplication.getInstance().mLocationClient.isStarted()){
                        RSAApplication.getInstance().mLocationClient.stop();
                        RSAApplication.getInstance().setFirstLocation(null);
                    }
                    else if(mStartedCount > 0 && !RSAApplication.getInstance().mLocationClient.isStarted()){
                        RSAApplication.getInstance().mLocationClient.start();
                    }
                    // The empty message appears only when both lists are empty and both counts are
                    // zero; with no open tasks but 1 finished task it stays hidden because the
                    // summary rows still show. INVISIBLE keeps its layout space.
                    if(mUnderprogressData.size()+mDelayData.size()+mCanceledCount+mFinisthedCount == 0){
                        mNoData.setVisibility(View.VISIBLE);
                    }
                    else{
                        mNoData.setVisibility(View.INVISIBLE);
                    }
                    freshList();
                    // Cancelling the previous timer and task first keeps a single countdown
                    // running; otherwise each reload would add another 60-second decrement per
                    // minute.
                    if(mTimer != null){
                        mTimer.cancel();
                    }
                    if(mTimerTask != null){
                        mTimerTask.cancel();
                    }
                    // This is a daemon timer, so it does not keep the process alive. It first
                    // fires 60 seconds after a successful load and then every 60 seconds, until
                    // the next successful load replaces it or the screen is destroyed.
                    mTimer = new Timer(true);
                    // A fresh TimerTask is built for every schedule call because java.util.Timer
                    // rejects a task that has already been scheduled.
                    initTimerTask();
                    mTimer.schedule(mTimerTask, 60 * 1000, 60 * 1000);
                }
                else if("user.0007".equals(response.getErrorCode())){
                    //登录过期后登出
                    if(RSAApplication.getInstance().mLocationClient.isStarted()){
                        RSAApplication.getInstance().mLocationClient.stop();
                    }
                    SharedPreferencesManager.saveOnline(false);
                    Toast.makeText(RSAAssistanceActivity.this, "登录过期，请重新登录", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setClass(RSAAssistanceActivity.this, RSALoginActivity.class);
                    RSAAssistanceActivity.this.startActivity(intent);
                    RSAAssistanceActivity.this.finish();
                }
                else if("user.0032".equals(response.getErrorCode())){
                    //认证无效
                    if(RSAApplication.getInstance().mLocationClient.isStarted()){
                        RSAApplication.getInstance().mLocationClient.stop();
                    }
                    SharedPreferencesManager.saveOnline(false);
                    Toast.makeText(RSAAssistanceActivity.this, "认证无效，请重新登录", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setClass(RSAAssistanceActivity.this, RSALoginActivity.class);
                    RSAAssistanceActivity.this.startActivity(intent);
                    RSAAssistanceActivity.this.finish();
                }
                else{
                    // Any other non-success status keeps the cleared, empty lists and shows the
                    // server error code after the message.
                    Toast.makeText(RSAAssistanceActivity.this, "获取数据失败,请稍后再试"+ response.getErrorCode(), Toast.LENGTH_LONG).show();
                }
                finishToFresh();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Transport failures and errors leave the lists empty as cleared before the
                // request, and they do not touch the timer or the location client.
                LogUtils.LogError(RSAAssistanceActivity.this, errorMessage);
                if(!isPullToFresh){
                    ProgressDialogUtil.getInstance.dismissPb();
                }
                finishToFresh();
                Toast.makeText(RSAAssistanceActivity.this, "获取数据失败,请稍后再试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(IError iError) {
                if(!isPullToFresh){
                    ProgressDialogUtil.getInstance.dismissPb();
                }
                finishToFresh();
                Toast.makeText(RSAAssistanceActivity.this,"获取数据失败,请稍后再试", Toast.LENGTH_LONG).show();
            }
        });
    }


    /** onCreate->bindData
     *
     **/
    protected void bindData(){
        // The title button opens the user center; the list adapter is attached last, after the
        // adapter is built in initVariable.
        mCommonTitleView.reSetContentStatus(getResources().getString(R.string.rsa_commontitleview_content_text),  View.VISIBLE);
        mCommonTitleView.reSetQuitBtnStatus("", R.drawable.icon_usercenter, View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(RSAAssistanceActivity.this, RSAMyCenterActivity.class);
                RSAAssistanceActivity.this.startActivity(intent);
            }
        });
        mCommonTitleView.reSetQuitBtnLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        //设置布局数据
        mListview.setAdapter(mAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.LogError(RSAAssistanceActivity.this, "onNewIntent");
        Bundle extrasBundle = intent.getExtras();
        if(extrasBundle != null && extrasBundle.containsKey("isNeed") && extrasBundle.getBoolean("isNeed", false)){
            getAssistanceList();
        }
        else if(extrasBundle != null && extrasBundle.containsKey("isNeedLogin") && extrasBundle.getBoolean("isNeedLogin", false)){
            loginByUserName();
        }
        else if(extrasBundle != null && extrasBundle.containsKey("isExitApp") && extrasBundle.getBoolean("isExitApp", false)){
            finish();
        }
        super.onNewIntent(intent);
    }
    /**
     * Applies one task's new status to the local lists by id, stopping at the first match. In the
     * in-progress list, FINISHED or CANCELED removes the task and increments the matching counter,
     * DELAYED moves it to the front of the delayed list, and STARTED only updates its status. In
     * the delayed list, STARTED moves it to the front of the in-progress list. Removing inside the
     * loop is followed straight away by break. The adapter is not notified here.
     */
    private void findAssistanceData(AssistanceTask pAssistance){
        boolean isFindInUnderProgress = false;
        for(int index = 0;index < mUnderprogressData.size();index++){
            if(mUnderprogressData.get(index).getId() == pAssistance.getId()){
                isFindInUnderProgress = true;
                if(pAssistance.getTaskStatus() == AssistanceTask.TaskStatus.FINISHED){
                    mFinisthedCount ++;
                    mUnderprogressData.remove(index);
                }
                else if(pAssistance.getTaskStatus() == AssistanceTask.TaskStatus.CANCELED){
                    mCanceledCount ++;
                    mUnderprogressData.remove(index);
                }
                else if(pAssistance.getTaskStatus() == AssistanceTask.TaskStatus.DELAYED){
                    mUnderprogressData.remove(index);
                    mDelayData.add(0,pAssistance);
                }
                else if(pAssistance.getTaskStatus() == AssistanceTask.TaskStatus.STARTED){
                    mUnderprogressData.get(index).setTaskStatus(AssistanceTask.TaskStatus.STARTED);
                }
                break;
            }
        }
        if(!isFindInUnderProgress){
            for(int index = 0;index < mDelayData.size();index++){
                if(mDelayData.get(index).getId() == pAssistance.getId()){
                    if(pAssistance.getTaskStatus() == AssistanceTask.TaskStatus.FINISHED){
                        mFinisthedCount ++;
                        mDelayData.remove(index);
                    }
                    else if(pAssistance.getTaskStatus() == AssistanceTask.TaskStatus.CANCELED){
                        mCanceledCount ++;
                        mDelayData.remove(index);
                    }
                    else if(pAssistance.getTaskStatus() == AssistanceTask.TaskStatus.STARTED){
                        mDelayData.remove(index);
                        mUnderprogressData.add(0,pAssistance);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 刷新列表
     */
    private void freshList()
    {
        // Counts are passed before the notify call so that the summary rows redraw with the new
        // totals.
        mAdapter.setCountData(mCanceledCount,mFinisthedCount);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isNormal = false;
        // The first Back press only shows a hint. The second stops location updates and finishes.
        // Back always returns false, and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(isExit){
                //关闭定位
                if(RSAApplication.getInstance().mLocationClient.isStarted()){
                    RSAApplication.getInstance().mLocationClient.stop();
                }
                finish();
            }
            else{
                isExit = true;
                Toast.makeText(RSAAssistanceActivity.this,"再按一次退出界面",Toast.LENGTH_SHORT).show();
            }
        }
        else{
          isNormal =  super.onKeyDown(keyCode, event);
        }
        return isNormal;
    }

    private void initTimerTask(){
        // The TimerTask runs on the timer's background thread, so the list changes and the adapter
        // notification are posted to the UI thread. Each tick subtracts 60 from every delayed
        // task's remaining seconds, for example 300 to 240 to 180, with no floor applied here.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                RSAAssistanceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for(int index = 0;index < mDelayData.size();index++){
                            mDelayData.get(index).setDelayRemainTimeInSeconds(mDelayData.get(index).getDelayRemainTimeInSeconds() - 60);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
    }

    @Override
    protected void onResume() {
        LogUtils.LogError(RSAAssistanceActivity.this, "onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // This balances the registerReceiver call in initVariable. Cancelling the timer also
        // discards its scheduled task, so no tick touches the adapter after destruction.
        unregisterReceiver(broadcastReceiver);
        if(mTimer != null){
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        LogUtils.LogError(RSAAssistanceActivity.this, "onRestart");
        super.onRestart();
    }
    /**登录
     * 直接登录
     * */
    private void loginByUserName(){
        // Logs in with the mobile number and password saved in preferences. On success it clears
        // the mutex and base-activity-resumed flags, rebinds push, and reloads the task list.
        // Known login error codes get specific toasts, and unknown codes have the code appended to
        // the message.
        ProgressDialogUtil.getInstance.showPb(RSAAssistanceActivity.this,null);
        ((RSAApplication)getApplicationContext()).assistanceAPI.loginByUserName(RSAAssistanceActivity.this,
                SharedPreferencesManager.getMobile(),
                SharedPreferencesManager.getPWD(), new IResponseCallback<UserLoginResponse>() {
                    @Override
                    public void onSuccess(UserLoginResponse userLoginResponse) {
                        ProgressDialogUtil.getInstance.dismissPb();
                        if(userLoginResponse.getStatus() == BaseResponse.Status.SUCCEED) {
                            SharedPreferencesManager.saveMutexStatus(false);
                            SharedPreferencesManager.saveBaseActivityResumed(false);
                            RSAPushUtils.bindPojo(RSAAssistanceActivity.this);
                            getAssistanceList();
                        }
                        else if("user.0005".equals(userLoginResponse.getErrorCode())){
                            Toast.makeText(RSAAssistanceActivity.this, "该用户不存在", Toast.LENGTH_SHORT).show();
                        }
                        else if("user.0006".equals(userLoginResponse.getErrorCode())){
                            Toast.makeText(RSAAssistanceActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                        }
                        else if("APP.0008".equals(userLoginResponse.getErrorCode())){
                            Toast.makeText(RSAAssistanceActivity.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(RSAAssistanceActivity.this, "登录失败，请稍后再试"+ userLoginResponse.getErrorCode(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        LogUtils.LogError(RSAAssistanceActivity.this,errorMessage);
                        ProgressDialogUtil.getInstance.dismissPb();
                        Toast.makeText(RSAAssistanceActivity.this, "登录失败，请稍后再试", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(IError iError) {
                        ProgressDialogUtil.getInstance.dismissPb();
                        Toast.makeText(RSAAssistanceActivity.this, "登录失败，请稍后再试", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
