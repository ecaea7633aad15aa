/*
 * Builds a standalone view holding a progress bar and a status text, and switches it between a
 * loading state and a failed state. The view is inflated once in the constructor, and callers
 * attach the result of getLoadView themselves.
 */
package com.elranex.android.rsa.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.android.rsa.R;

public class LoadMoreDataView {
private Context mContext;
private View loadView;
private ProgressBar progressBar;
private TextView textView;
public LoadMoreDataView(Context context)
{
	mContext = context;
	initView();
}
private void initView()
{
	LayoutInflater inflater = LayoutInflater.from(mContext);
	// Inflated with no parent, so the root element's layout attributes are not applied until a
	// container adds the view.
	loadView = inflater.inflate(R.layout.rsa_loadmore_layout, null);
	
	progressBar = (ProgressBar)loadView.findViewById(R.id.progressBar1);
	textView = (TextView)loadView.findViewById(R.id.textView1);
}
public View getLoadView()
{
	return loadView;
}

public void setLoadFault()
{
	progressBar.setVisibility(View.GONE);
	textView.setText(R.string.rsa_progress_failed);
}

public void setLoading()
{
	progressBar.setVisibility(View.VISIBLE);
	textView.setText(R.string.rsa_progress_doing);
}
}
