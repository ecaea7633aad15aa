// Stands in for xUtils 2 (com.lidroid.xutils) RequestCallBack; own code.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Called on the main looper: onStart, onLoading, then onSuccess or onFailure. */
public abstract class RequestCallBack<T> {
	private String requestUrl;

	public void onStart() {
	}

	/**
	 * Never called here; xUtils calls it when a request is cancelled.
	 */
	public void onCancelled() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/** The full URL sent, query string included. */
	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
}
