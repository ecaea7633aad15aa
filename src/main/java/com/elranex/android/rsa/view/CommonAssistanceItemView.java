/*
 * Inflates a fixed item layout into this RelativeLayout and exposes its title, content and call
 * text views, so a caller can fill them in. Only the two-argument constructor, the one used when
 * the view is declared in XML, stores the context and inflates. The getters therefore return views
 * only for instances built that way.
 */
package com.elranex.android.rsa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elranex.android.rsa.R;

public class CommonAssistanceItemView   extends RelativeLayout {

	
	private 	Context mContext;
	
	private 		TextView		mTitle;
	private 		TextView   	mContent;
	private 		TextView		mCall;
	
	
	public CommonAssistanceItemView(Context context) {
		super(context);
	}
	public CommonAssistanceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public CommonAssistanceItemView(Context context, AttributeSet attrs,
			int defStyle) {

		super(context, attrs, defStyle);
	}
	
	public TextView getTitleTextView() {
		
		return mTitle;
	}
	
	public TextView getContentTextView() {
		return mContent;
	}
	
	public TextView getCallTextView() {
		return mCall;
	}
	
	/**
	 * Must run after mContext is set, because inflate uses it. Passing this as the parent attaches
	 * the layout's children, so the findViewById calls below can reach them.
	 */
	private void initView() {
		
		inflate(mContext, R.layout.rsa_assistanceinfo_activity_item, this);
		
		mTitle  	  =  (TextView)   findViewById(R.id.rsa_assistanceinfo_item_title);
		mContent   =  (TextView)   findViewById(R.id.rsa_assistanceinfo_item_content);
		mCall		  =  (TextView)   findViewById(R.id.rsa_assistanceinfo_item_call);
		
		
	}

}
