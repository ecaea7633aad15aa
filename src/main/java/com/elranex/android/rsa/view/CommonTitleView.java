/*
 * Builds a reusable title bar from a layout with centre text and a button on each side, and lets a
 * screen reconfigure each part. As in the item view, only the two-argument constructor stores the
 * context and inflates, so the reSet methods need an instance built that way. By default the left
 * button finishes the hosting Activity through onClick, and reSetBackBtnStatus can replace that
 * listener.
 */
package com.elranex.android.rsa.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elranex.android.rsa.R;

public class CommonTitleView  extends  RelativeLayout     implements  View.OnClickListener{

	private 		Context mContext;
	
	private 		TextView	   mTitleContent;
	private 		Button 		mBackbtn;					
	private 		Button     	mQuitBtn;
	
	
	public CommonTitleView(Context context) {
		super(context);
	}
	public CommonTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public CommonTitleView(Context context, AttributeSet attrs,
			int defStyle) {

		super(context, attrs, defStyle);
	}
	
	@Override
	public void onClick(View v) {
		
		// The back case casts the stored context to Activity, so the view must be created with an
		// Activity context. The quit id is matched but has no action here.
		switch (v.getId() ) {
		
		case  R.id.rsa_common_back_btn: 
			
			((Activity)mContext).finish();
			break;
			
		
		
		case  R.id.rsa_common_quit_btn:
			break;
			
			default:
				break;
		}
	}
	
	/**
	 * 仅限于标题栏显示左侧按钮的模式(包括左侧的按钮不需要finish当前页面的模式)
	 */
	public void reSetBackBtnStatus(String content, int src, int show, View.OnClickListener l) {
		
		// show goes straight to setVisibility, so it takes View.VISIBLE, INVISIBLE or GONE.
		mBackbtn.setVisibility(show);
		mBackbtn.setText(content);
		
		// A src of 0 means no drawable resource, so the button gets a plain white background
		// instead.
		if (src != 0) {
			
			mBackbtn.setBackgroundResource(src);
		}
		else {
			
			mBackbtn.setBackgroundColor(Color.WHITE);
		}
		
		// A null listener keeps the current one, which by default is this view's finishing
		// handler.
		if (l != null) {
			
			mBackbtn.setOnClickListener(l);
		}
	}
	
	/**
	 * 仅限于标题栏右侧显示按钮的设定
	 */
	public void reSetQuitBtnStatus(String content, int src, int show, View.OnClickListener l) {
		
		mQuitBtn.setVisibility(show);
		mQuitBtn.setText(content);
		
		// Unlike the back button, a zero src leaves the existing background untouched.
		if (src != 0) {
			
			mQuitBtn.setBackgroundResource(src);
		}
		
		if (l != null) {
			
			mQuitBtn.setOnClickListener(l);
		}
	}
	
	/**
	 * 适用于标题栏没有显示左右两侧的按钮的模式
	 */
	public void reSetContentStatus(String content, int show) {
		
		mTitleContent.setVisibility(show);
		mTitleContent.setText(content);
	}
	
	public void reSetQuitBtnLayoutParams(int width, int heght) {
		
		// Edits the params object the inflated layout gave the button, then sets it back so the
		// new size is requested. Values are pixels or LayoutParams constants such as MATCH_PARENT.
		ViewGroup.LayoutParams   _params  = mQuitBtn.getLayoutParams();
		
		_params.width  = width;
		_params.height = heght;
		
		mQuitBtn.setLayoutParams(_params);
	}
	
	
	private void initView() {
		
		inflate(mContext, R.layout.rsa_common_title_view, this);
		
		mTitleContent  = (TextView)  findViewById(R.id.rsa_common_content_tv);
		mBackbtn 		  = (Button)     findViewById(R.id.rsa_common_back_btn);
		mQuitBtn		  = (Button)		findViewById(R.id.rsa_common_quit_btn);
		
		// Only the back button is wired to this view's onClick.
		mBackbtn.setOnClickListener(this);
		
	}
}
