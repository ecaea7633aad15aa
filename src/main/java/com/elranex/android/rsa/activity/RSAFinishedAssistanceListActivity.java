/*
 * Shows a paged list of either canceled or finished roadside assistance tasks, picked by the
 * "assistancetype" extra, and opens a task's detail screen when a row is tapped. onCreate reads
 * the total row count and the list type, builds the views and listeners, then bindData requests
 * page 1. Later pages are requested as currentPage+1 when the list is scrolled to the bottom or
 * the load-more footer is tapped. Each response either appends rows through setSuccessFooterData
 * or resets the footer through setFaultFooterData. The shared fields isLoading, currentPage,
 * currentTotal and lastItem tie these steps together.
 */
package com.elranex.android.rsa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.rsa.R;
import com.elranex.android.rsa.adapter.RSAFinishedAssistanceListAdapter;
import com.elranex.android.rsa.application.RSAApplication;
import com.elranex.android.rsa.utils.LogUtils;
import com.elranex.android.rsa.view.CommonTitleView;
import com.elranex.android.rsa.view.LoadMoreDataView;
import com.elranex.android.rsa.view.NetStateJudge;
import com.elranex.android.rsa.view.ProgressDialogUtil;
import com.elranex.android.rsa.view.SharedPreferencesManager;
import com.elranex.common.server.exception.error.IError;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.roadside.assistance.pojo.RoadsideAssistanceServiceResponse;
import com.elranex.roadside.assistance.pojo.vo.AssistanceTask;

import java.util.ArrayList;
import java.util.List;

/**
* <p>Description: 已结束救援任务列表界面</p>
*/
public class RSAFinishedAssistanceListActivity extends RSABaseActivity{

	//公共标题自定义控件
	private CommonTitleView mCommonTitleView = null;
	
	//已取消（完成）救援任务列表控件
	private ListView mListview = null;
	
	//已取消（完成）救援任务列表适配器
	private RSAFinishedAssistanceListAdapter mAdapter = null;
	
	//已取消（完成）救援任务列表数据
	private List<AssistanceTask> mFinishedAssistanceData = null;
	
	/**
	 * 0 selects canceled tasks and 1 selects finished tasks; any other value sets no title and
	 * sends no request.
	 */
	private int mListType = -1;
	
	//服务端返回的满足条件的总条数
	private long mTotalMessage = -1;
	/**
	 * Last page merged into the list after page 1; it stays 1 after page 1 and goes up by one per
	 * later successful page, so the next request is always currentPage+1.
	 */
	private long currentPage = 1 ;
	private LoadMoreDataView footerView;// 加载更多的view 
	private boolean isLoading = false ;// 记录当前是否处于正在加载的状态。 
	private long currentTotal = 0 ; //分页列表的总条目
	private long lastItem;  //显示屏幕的最后一条记录
	private long visibleItemCount ; //屏幕上可见item的总条数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No title bar is requested after super.onCreate and before setContentView, because
		// requestWindowFeature must run before any content is set.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rsa_finishedassistancelist_activity);
		
		//获得已取消（完成）救援任务列表的服务端返回的满足条件的总条数
		Bundle data = getIntent().getExtras();
		String _total = data.getString("totalmessage");
		// The total arrives as a string extra, and Integer.parseInt throws NumberFormatException
		// if it is not a plain integer.
		mTotalMessage = Integer.parseInt(_total);
		mListType = data.getInt("assistancetype");
		
		//初始化界面控件
		 initView();
		 
		 //设置界面空间的消息监听器
		 initListeners();
		 
		 //初始化变量
		 initVariable();
		 
		 //绑定页面的数据
		 bindData();
	}

	protected void initView() {
		
		//初始化公共标题自定义控件
		mCommonTitleView = (CommonTitleView)findViewById(R.id.rsa_assistance_title);
		
		//初始化已取消（完成）救援任务列表控件
		mListview = (ListView)findViewById(R.id.rsa_login_forgetpwd_tv);
		
		// The footer is only created here; it is added to the list after page 1 loads, and only
		// when more rows remain.
		footerView = new LoadMoreDataView(this);
	}

	/**
	 * Must run before bindData, since the response handler appends to this list and sets this
	 * adapter on the ListView.
	 */
	protected void initVariable() {
		
		//初始化已取消（完成）救援任务列表数据
		mFinishedAssistanceData = new ArrayList<AssistanceTask>();
		
		//初始化已取消（完成）救援任务列表适配器
		mAdapter = new RSAFinishedAssistanceListAdapter(this,mFinishedAssistanceData);
	}

	/**
	 * Listeners only read the data list when an event fires, so they may be registered before
	 * initVariable creates it.
	 */
	protected void initListeners() {
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				//跳转到该条记录的救援信息详情界面
				Intent intent = new Intent(RSAFinishedAssistanceListActivity.this, RSAAssistanceInfoActivity.class);
				// The position maps directly into the data list because the footer is the only
				// extra row and comes after all tasks.
				AssistanceTask value = mFinishedAssistanceData.get(position);
				intent.putExtra("assistance", value);
				startActivity(intent);
		
			}
		});
		
		// 页面头部数据区设置： 标题，返回键，跳转按钮的位置，事件等监聽器设置
		mCommonTitleView.reSetBackBtnStatus("" , 0 , View.VISIBLE , new
		View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转至 RSAAssistanceActivity界面
				Intent _intent = new Intent(
				RSAFinishedAssistanceListActivity.this,
				RSAAssistanceActivity.class);
				// Back from this screen opens the assistance screen with "isNeed" set and closes
				// this one, matching the hardware back key in onKeyDown.
				_intent.putExtra("isNeed", true);
				startActivity(_intent);
				finish();
				}
			});
		//给页脚布局设置监听事件  
		footerView.getLoadView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the footer requests the next page again, so after a failed load the
				// same page can be retried without scrolling. Like a scroll to the bottom, it marks
				// the load as in flight.
				footerView.setLoading();
				// Setting the flag here keeps the scroll listener from sending a second request
				// for the same page while this one is pending.
				isLoading = true ;
				if(mListType ==0){
					getCanceledAssistanceList(currentPage+1);  
				}else if(mListType==1){
					getFinishedAssistanceList(currentPage+1);  
				}
			}
		});
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() { 
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.e("pagedebug",lastItem+"--"+currentTotal);
				// Loads the next page only when scrolling has stopped, no load is pending, and the
				// rows reached at least the count already loaded. Example: total 45, currentTotal
				// 20, lastItem 21 with the footer visible gives 21 <= 45 and 21 >= 20, so page
				// currentPage+1 is requested.
				if (lastItem <= mTotalMessage && !isLoading &&scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem >= currentTotal) { //滑动状态必须为停止状态，所在屏幕可见item的最后一条记录必须为最后一条记录
					//滑动到底部  
					footerView.setLoading();
					isLoading = true ;
					if(mListType==0){
						getCanceledAssistanceList(currentPage+1);   
					}else if(mListType==1){
						getFinishedAssistanceList(currentPage+1);     //获得分页列表集合的请求请加上查询条件和页数
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index just past the last visible row, counting the footer row. Example: first
				// visible 12 and 9 visible gives 21.
				lastItem = firstVisibleItem + visibleItemCount; 
				Log.i("pagedebug",lastItem+"-----"+currentTotal);
				RSAFinishedAssistanceListActivity.this.visibleItemCount = visibleItemCount;
			}
		});
	}

	/**
	 * Sets the title and sends the page 1 request for the chosen type.
	 */
	protected void bindData() {
		
		//根据救援任务列表取消和完成的不同标记，设置相应的头数据和列表数据
		if(mListType == 0) {
			
			//设置取消标题
			mCommonTitleView.reSetContentStatus(getResources().getString(R.string.rsa_assistance_cancelname_text),View.VISIBLE);
			
			//获得已取消救援任务列表数据
			getCanceledAssistanceList(currentPage);
		} else if(mListType == 1) {
			
			//设置结束标题
			mCommonTitleView.reSetContentStatus(getResources().getString(R.string.rsa_assistance_completename_text),View.VISIBLE);
			
			//获得已结束救援任务列表数据
			getFinishedAssistanceList(currentPage);
		} 
		
		//设置返回按钮
		mCommonTitleView.reSetBackBtnStatus("", R.drawable.rsa_back_btn_selector, View.VISIBLE,null);	
	}

	/**
	 * 
	* @Title: getCanceledAssistanceList
	* @Description: 获得已取消救援任务列表数据
	* @param pCurrentPage 请求的页数
	 */
	private void getCanceledAssistanceList(final long pCurrentPage) {
	
		//判断网络状态,只有网络状态良好的时候，才请求数据
		boolean result = NetStateJudge.getInstance.NetState(this,getResources().getString(R.string.rsa_outline));			
		if(result) {	
			
			// The blocking progress dialog is shown only for the first page; later pages show
			// progress through the footer instead.
			if(pCurrentPage == 1){
				ProgressDialogUtil.getInstance.showPb(this, null);
			}
			//获得已取消救援任务列表数据
			((RSAApplication)getApplicationContext()).assistanceAPI.getCanceledTasksByPage(pCurrentPage,
					new IResponseCallback<RoadsideAssistanceServiceResponse>() {
	
						@Override
						public void onSuccess(RoadsideAssistanceServiceResponse response) {
							if(response.getStatus() == BaseResponse.Status.SUCCEED) {		
										 // Appends the returned tasks and updates the footer and
										 // paging state.
										 setSuccessFooterData(pCurrentPage,response);
							} else if("user.0007".equals(response.getErrorCode())) {
								
								//如果过期，则提示过期信息并跳转到登录
								//停止定位
								if(((RSAApplication)getApplicationContext()).mLocationClient.isStarted()) {
									((RSAApplication)getApplicationContext()).mLocationClient.stop();
								}
								// On an expired session, location updates are stopped if running
								// and the stored online flag is cleared before the login screen
								// opens and this activity finishes.
								SharedPreferencesManager.saveOnline(false);
								Toast.makeText(RSAFinishedAssistanceListActivity.this, "登录过期，请重新登录", Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
						        intent.setClass(RSAFinishedAssistanceListActivity.this, RSALoginActivity.class);
						        startActivity(intent);
						        RSAFinishedAssistanceListActivity.this.finish();
							} else if("user.0032".equals(response.getErrorCode())) {
								//如果认证无效，则提示认证无效信息并跳转到登录
								//停止定位
								if(((RSAApplication)getApplicationContext()).mLocationClient.isStarted()) {
									((RSAApplication)getApplicationContext()).mLocationClient.stop();
								}
								SharedPreferencesManager.saveOnline(false);
								Toast.makeText(RSAFinishedAssistanceListActivity.this, "认证无效，请重新登录", Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								intent.setClass(RSAFinishedAssistanceListActivity.this, RSALoginActivity.class);
								startActivity(intent);
								RSAFinishedAssistanceListActivity.this.finish();
							}
							else {
								//提示获取数据失败,请稍后再试
								if(pCurrentPage==1){
									Toast.makeText(RSAFinishedAssistanceListActivity.this,"获取数据失败,请稍后再试", Toast.LENGTH_LONG).show();
								}else{
									setFaultFooterData();  
								}
							}
							// Dismisses the dialog for responses to page 1 or page 2, even though
							// it is shown only for page 1.
							if (pCurrentPage ==1 || pCurrentPage -1 == 1 ) {
								ProgressDialogUtil.getInstance.dismissPb();
							}
						}
	
						@Override
						public void onFailure(int code, String message) {
							LogUtils.LogError(RSAFinishedAssistanceListActivity.this,message);
							// Resets the footer and isLoading so the same page can be requested
							// again.
							setFaultFooterData();   
							// Only a first-page request showed the dialog, so only that case
							// dismisses it here.
							if (pCurrentPage ==1 ) {
								ProgressDialogUtil.getInstance.dismissPb();
							}
							//消息框提醒获取数据失败，请稍后再试
							Toast.makeText(RSAFinishedAssistanceListActivity.this,"获取数据失败,请稍后再试", Toast.LENGTH_LONG).show();
							
						}
	
						@Override
						public void onError(IError error) {
							setFaultFooterData();  
							if (pCurrentPage ==1 ) {
								ProgressDialogUtil.getInstance.dismissPb();
							}
					        //消息框提醒获取数据异常，请稍后再试
					        Toast.makeText(RSAFinishedAssistanceListActivity.this,"获取数据异常,请稍后再试", Toast.LENGTH_LONG).show();
						}
					});
		}
	}
	
	/**
	 * 
	* @Title: getFinishedAssistanceList
	* @Description: 获得已结束救援任务列表数据
	* @param pCurrentPage 请求的页数
	 */
	private void getFinishedAssistanceList(final long pCurrentPage) {
	
		//判断网络状态,只有网络状态良好的时候，才请求数据
		boolean result = NetStateJudge.getInstance.NetState(this,getResources().getString(R.string.rsa_outline));			
		// Same flow as getCanceledAssistanceList, but it calls getFinishedTasksByPage on the
		// shared application API.
		if(result) {	
			
			if(pCurrentPage == 1){
				ProgressDialogUtil.getInstance.showPb(this, null);
			}
			//获得已结束救援任务列表数据
			((RSAApplication)getApplicationContext()).assistanceAPI.getFinishedTasksByPage(pCurrentPage,new IResponseCallback<RoadsideAssistanceServiceResponse>() {
							@Override
							public void onSuccess(RoadsideAssistanceServiceResponse response) {
								if(response.getStatus() == BaseResponse.Status.SUCCEED) {		
									setSuccessFooterData(pCurrentPage,response);
								} else if("user.0007".equals(response.getErrorCode())) {
									
									//如果过期，则提示过期信息并跳转到登录
									//停止定位
									if(((RSAApplication)getApplicationContext()).mLocationClient.isStarted()) {
										((RSAApplication)getApplicationContext()).mLocationClient.stop();
									}
									SharedPreferencesManager.saveOnline(false);
									Toast.makeText(RSAFinishedAssistanceListActivity.this, "登录过期，请重新登录", Toast.LENGTH_LONG).show();
									Intent intent = new Intent();
							        intent.setClass(RSAFinishedAssistanceListActivity.this, RSALoginActivity.class);
							        startActivity(intent);
							        RSAFinishedAssistanceListActivity.this.finish();
								}else if("user.0032".equals(response.getErrorCode())) {
									//如果认证无效，则提示认证无效信息并跳转到登录
									//停止定位
									if(((RSAApplication)getApplicationContext()).mLocationClient.isStarted()) {
										((RSAApplication)getApplicationContext()).mLocationClient.stop();
									}
									SharedPreferencesManager.saveOnline(false);
									Toast.makeText(RSAFinishedAssistanceListActivity.this, "认证无效，请重新登录", Toast.LENGTH_LONG).show();
									Intent intent = new Intent();
									intent.setClass(RSAFinishedAssistanceListActivity.this, RSALoginActivity.class);
									startActivity(intent);
									RSAFinishedAssistanceListActivity.this.finish();
								}
								else {
									//提示获取数据失败,请稍后再试
									if(pCurrentPage==1){
										Toast.makeText(RSAFinishedAssistanceListActivity.this,"获取数据失败,请稍后再试", Toast.LENGTH_LONG).show();
									}else{
										setFaultFooterData();  
									}
								}
								// Dismisses the dialog for responses to page 1 or page 2, as in
								// the canceled-list handler.
								if (pCurrentPage ==1 || pCurrentPage -1 == 1 ) {
									ProgressDialogUtil.getInstance.dismissPb();
								}
							}
			
							@Override
							public void onFailure(int code, String message) {
								LogUtils.LogError(RSAFinishedAssistanceListActivity.this,message);
								setFaultFooterData();  
								if (pCurrentPage ==1 ) {
									ProgressDialogUtil.getInstance.dismissPb();
								}
								//消息框提醒获取数据失败，请稍后再试
								Toast.makeText(RSAFinishedAssistanceListActivity.this,"获取数据失败,请稍后再试", Toast.LENGTH_LONG).show();
								
							}
			
							@Override
							public void onError(IError error) {
								setFaultFooterData();  
								if (pCurrentPage ==1 ) {
									ProgressDialogUtil.getInstance.dismissPb();
								}
						        //消息框提醒获取数据异常，请稍后再试
						        Toast.makeText(RSAFinishedAssistanceListActivity.this,"获取数据异常,请稍后再试", Toast.LENGTH_LONG).show();
							}
						});
		}
	}

	
	@Override
	protected void onDestroy() {
		// Resets the page counter and empties the shared list that the adapter reads.
		currentPage = 0 ; 
		mFinishedAssistanceData.clear();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the assistance screen with "isNeed" and finishes, as the title's back button
		// does.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent _intent = new Intent(this,RSAAssistanceActivity.class);
			_intent.putExtra("isNeed", true );
			startActivity( _intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * 
	* @Title: setSuccessFooterData
	* @Description: 列表加载数据成功后，页脚的设置
	* @param pCurrentPage 加载的页数
	* @param response 服务端返回的数据
	 */
	private void setSuccessFooterData(final long pCurrentPage,RoadsideAssistanceServiceResponse response) {
		// Counts each successful page as 20 rows, whatever number of tasks is returned. Example
		// with a total of 45: page 1 gives 20 and adds the footer, page 2 gives 40 and sets
		// currentPage to 2, page 3 gives 60 >= 45 and removes the footer.
		mFinishedAssistanceData.addAll(response.getTasks());
		currentTotal+=20;
		if(mTotalMessage>currentTotal&&pCurrentPage==1){
			// The footer is added before setAdapter on page 1, so the list includes it as a footer
			// row.
			mListview.addFooterView(footerView.getLoadView());  
		}
		if(pCurrentPage==1){
			mListview.setAdapter(mAdapter);
			mListview.setSelection(0);
		}
		if(pCurrentPage>1){
			currentPage+=1;
		}
		// Clearing the flag lets the scroll listener and the footer start the next load.
		isLoading=false;
		if(currentTotal>=mTotalMessage){
			mListview.removeFooterView(footerView.getLoadView());
		}
		mAdapter.notifyDataSetChanged();
		// Scrolls back near where the user was after the refresh. Example: first visible 15 with 6
		// visible gives lastItem 21, so the selection is 21-6+1 = 16.
		mListview.setSelection((int) (lastItem-visibleItemCount+1));
	}
	
	/**
	 * 
	* @Title: setFaultFooterData
	* @Description: 列表加载数据失败后，页脚的设置
	 */
	private void setFaultFooterData() {
		// Shows the footer's failure state and clears isLoading so a footer tap or a new scroll to
		// the bottom can retry the same page.
		footerView.setLoadFault();
		isLoading = false ;
	}
}
