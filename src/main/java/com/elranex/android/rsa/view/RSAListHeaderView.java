/*
 * Inflates a list header layout once, with no parent, and hands it out through getHeaderView for a
 * list to add.
 */
package com.elranex.android.rsa.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.elranex.android.rsa.R;

public class RSAListHeaderView {

	private Context mContext;
	private View mHeaderView;

	public RSAListHeaderView(Context pContext) {
		super();
		mContext = pContext;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mHeaderView = inflater.inflate(R.layout.rsa_assistance_list_header, null);
	}

	public View getHeaderView() {
		return mHeaderView;
	}
}
