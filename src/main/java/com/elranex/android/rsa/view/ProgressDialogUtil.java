/*
 * Shows and dismisses a progress dialog through the enum's single instance, with its content
 * replaced by the rsa_dialog_pb layout.
 */
package com.elranex.android.rsa.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elranex.android.rsa.R;

/**
 * <p>ProgressDialogUtil.java是一个根据行为实现的单例模式枚举类</p>
 */
public enum ProgressDialogUtil{

	/* ----- 该枚举类的唯一实例对象 ----- */
	getInstance;
	/**
	 * Holds only the most recently shown dialog, so dismissPb closes the last one shown and needs
	 * a prior showPb call.
	 */
	private ProgressDialog pb;
	
	public void showPb(Context context,DialogInterface.OnCancelListener cancelListener){
		pb = new ProgressDialog(context);
		pb.setCanceledOnTouchOutside(false);
		// Without a cancel listener, cancelling finishes the context, which must then be an
		// Activity.
		if(cancelListener!=null)
			pb.setOnCancelListener(cancelListener);
		else
			pb.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					((Activity)context).finish();
				}
			});
		pb.show();
		// Set after show, so this layout replaces the default progress content.
		pb.setContentView(R.layout.rsa_dialog_pb);
	}
	
	public void dismissPb(){
		pb.dismiss();
	}

	
}
