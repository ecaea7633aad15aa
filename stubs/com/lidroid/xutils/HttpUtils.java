// Stands in for xUtils 2 (com.lidroid.xutils) HttpUtils; own code.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sends each request on a worker thread with HttpURLConnection; callbacks run on the main looper. */
public class HttpUtils {
	private int timeout = 15000;

	/** Nothing is cached, so there is nothing to expire. */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	/** Connect and read timeout, in milliseconds. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Returns nothing in this stub, unlike xUtils, whose send returns an HttpHandler for
	 * cancelling, so onCancelled is never called here.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		String fullUrl = params == null ? url : params.buildUrl(url);
		callBack.setRequestUrl(fullUrl);
		Handler main = new Handler(Looper.getMainLooper());
		int t = timeout;
		Thread worker = new Thread(() -> {
			main.post(callBack::onStart);
			HttpURLConnection c = null;
			int status = 0;
			try {
				c = (HttpURLConnection) new URL(fullUrl).openConnection();
				c.setConnectTimeout(t);
				c.setReadTimeout(t);
				c.setRequestMethod(method.name());
				if (params != null)
					params.writeTo(c, method != HttpRequest.HttpMethod.GET);
				status = c.getResponseCode();
				InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
				byte[] body = in == null ? new byte[0] : in.readAllBytes();
				// Reports progress once, after the whole body is read, unlike xUtils, which calls
				// onLoading repeatedly during the transfer.
				main.post(() -> callBack.onLoading(body.length, body.length, false));
				String text = new String(body, StandardCharsets.UTF_8);
				if (status / 100 == 2) {
					main.post(() -> callBack.onSuccess(new ResponseInfo<>(text)));
				} else {
					int code = status;
					String msg = c.getResponseMessage();
					main.post(() -> callBack.onFailure(new HttpException(code, msg), msg));
				}
			} catch (IOException | RuntimeException e) {
				int code = status;
				main.post(() -> callBack.onFailure(new HttpException(code, e.toString()), e.toString()));
			} finally {
				if (c != null)
					c.disconnect();
			}
		}, "HttpUtils");
		worker.setDaemon(true);
		worker.start();
	}
}
