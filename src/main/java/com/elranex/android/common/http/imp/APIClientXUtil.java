/*
 * Sends GET and POST requests through a single xUtils HttpUtils to ServerRootUrl plus the given
 * path, and decodes each JSON reply into the caller's response class. Every public method first
 * calls signMethod, which signs the caller's query params together with appkey and token from the
 * default query params, and registers the result as the default query param sign. A converter then
 * builds RequestParams from the default query params, the caller's query params, form fields, a
 * JSON body or file, and the default headers. Each xUtils callback is passed on to the caller's
 * IResponseCallback. Start, cancel and progress are forwarded. A parsed reply goes to onSuccess,
 * an unparseable one to onFailure(0, "INVALID_RESPONSE_DATA"), and a transport error to onFailure
 * with the library's code and message.
 */
package com.elranex.android.common.http.imp;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.elranex.android.common.http.BaseAPIClient;
import com.elranex.android.common.http.IResponseCallback;
import com.elranex.android.common.http.SignatureGenerator;
import com.elranex.android.common.http.exception.HTTPError;
import com.elranex.android.common.http.exception.HTTPException;
import com.elranex.common.server.pojo.BaseRequest;
import com.elranex.common.server.pojo.BaseResponse;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The HttpUtils instance is reused by every call, so a setting changed by one method, such as the
 * upload timeout, stays on it for later calls.
 */
public class APIClientXUtil<T extends BaseRequest, S extends BaseResponse> extends BaseAPIClient {
	private String tag="API_User";
	private HttpUtils http = new HttpUtils();
	/**
	 * Joined straight to apiUrl with no separator added, so the slash must come from one of the
	 * two.
	 */
	private String ServerRootUrl;
	/**
	 * Used only to compute the sign value in signStr.
	 */
	private String secretKey;

	public APIClientXUtil(String _ServerRootUrl, String _secretKey) {
		ServerRootUrl = _ServerRootUrl;
		secretKey = _secretKey;

	}
	@Override
	public <T extends BaseResponse> void get(String apiUrl,
			Map<String, String> headerParams, Map<String, String> queryParams,
			final IResponseCallback<T> callback,final Class<T> responseClass) {

		// Must run before convertRequestParams, because it registers the sign default query param
		// that the conversion then puts into the query string.
		signMethod(apiUrl,queryParams);
		// An expiry of 0 keeps the reply from being served out of the xUtils HTTP cache.
		http.configCurrentHttpCacheExpiry(0);
		RequestParams requestParams = convertRequestParams(queryParams, null, null);
		// Caller headers are added after the default headers that convertRequestParams has already
		// attached.
		if (headerParams != null) {
			for (String key : headerParams.keySet()) {
				requestParams.addHeader(key, headerParams.get(key));
			}
		}
		http.send(HttpRequest.HttpMethod.GET, ServerRootUrl + apiUrl,
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						callback.onStart();
						Log.e(tag,	"get " + getRequestUrl());
					}

					@Override
					public void onCancelled() {
						// Cancellation reaches the caller as onStopped, not as a failure.
						callback.onStopped();
					}

					@Override
					public void onLoading(long total, long current,
                                          boolean isUploading) {
						// The byte counts are dropped; the caller only learns that loading is
						// under way.
						callback.onLoading();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(tag, "get " + apiUrl
								+ " onSuccess");
						// Unknown JSON properties are ignored, so extra fields from the server do
						// not make the parse fail.
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(
								DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
								false);

						try {
							T entity = mapper.readValue(responseInfo.result,
									responseClass);
							if(entity.getStatus()==BaseResponse.Status.FAILED){
							}
							callback.onSuccess(entity);

						} catch (IOException e) {
							// The caller is told of the failure with code 0; nothing is thrown on
							// the main thread.
							callback.onFailure(0, "INVALID_RESPONSE_DATA");
						} 
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(tag, "get " + apiUrl + " failed");
						// The library's exception code and message are passed through unchanged.
						callback.onFailure(error.getExceptionCode(), msg);
					}
				});
	}

	@Override
	public <T extends BaseResponse> void post(String apiUrl,
			Map<String, String> queryParams, Map<String, String> formParams,
			final IResponseCallback<T> callback,final Class<T> responseClass) {
		Log.e(" responseClass.getClass().getName()",""+ responseClass.getClass().getName());
		// Same sign-then-convert order as get. The formParams become body fields and are not part
		// of the signature.
		signMethod(apiUrl,queryParams);

		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, ServerRootUrl + apiUrl,
				convertRequestParams(queryParams, formParams,null),new RequestCallBack<String>() {

					@Override
					public void onStart() {
						callback.onStart();
						Log.e(tag,	"post " + getRequestUrl());
					}

					@Override
					public void onCancelled() {
						callback.onStopped();
					}

					@Override
					public void onLoading(long total, long current,
                                          boolean isUploading) {
						callback.onLoading();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(tag, "post " + apiUrl
								+ " succeed");
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(
								DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
								false);
					
						try {
							T entity = mapper.readValue(responseInfo.result,
									responseClass);
							callback.onSuccess(entity);
							
						} catch (IOException e) {
							callback.onFailure(0, "INVALID_RESPONSE_DATA");
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(tag, "post " + apiUrl + " failed");
						callback.onFailure(error.getExceptionCode(), msg);
					}
				});
		
	}

	/**
	 * Sends requestEntity as a UTF-8 JSON body. If it cannot be serialized, convertRequestParams
	 * throws HTTPException on the calling thread before send is reached, and no callback fires.
	 */
	@Override
	public <T extends BaseResponse> void post(String apiUrl,
			Map<String, String> queryParams, BaseRequest requestEntity,
			final IResponseCallback<T> callback,final Class<T> responseClass) {
		signMethod(apiUrl,queryParams);
		http.configCurrentHttpCacheExpiry(0);
		http.send(
				HttpRequest.HttpMethod.POST,
				ServerRootUrl + apiUrl,
				convertRequestParams(queryParams, null,requestEntity), new RequestCallBack<String>() {

					@Override
					public void onStart() {
						callback.onStart();
						Log.e(tag,	"post " + getRequestUrl());
					}

					@Override
					public void onCancelled() {
						callback.onStopped();
					}

					@Override
					public void onLoading(long total, long current,
                                          boolean isUploading) {
						callback.onLoading();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(tag, "post " + apiUrl
								+ " succeed");
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(
								DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
								false);

						try {
							T entity = mapper.readValue(responseInfo.result,
									responseClass);
							callback.onSuccess(entity);
						} catch (IOException e) {
							callback.onFailure(0, "INVALID_RESPONSE_DATA");
						} 
					}	
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(tag,  "get " + apiUrl + " failed");
						callback.onFailure(error.getExceptionCode(), msg);
					}
				});
	}
	/**
	 * Uploads file as a multipart part named file. The MultipartEntity argument only decides
	 * whether that part is added; its own contents are not sent.
	 */
	@Override
	public <T extends BaseResponse> void post(String apiUrl,
			Map<String, String> queryParams, Map<String, String> formParams, MultipartEntity requestEntity, File file,
			final IResponseCallback<T> callback, final Class<T> responseClass) {
		signMethod(apiUrl,queryParams);
		http.configCurrentHttpCacheExpiry(0);
		// Gives uploads a 100000 ms timeout. The value stays on the shared HttpUtils for later
		// calls.
		http.configTimeout(100000);
		http.send(
				HttpRequest.HttpMethod.POST,
				ServerRootUrl + apiUrl,
				convertRequestParam(queryParams, formParams,requestEntity, file), new RequestCallBack<String>() {

					@Override
					public void onStart() {
						callback.onStart();
						Log.e(tag,	"post " + getRequestUrl());
					}

					@Override
					public void onCancelled() {
						callback.onStopped();
					}

					@Override
					public void onLoading(long total, long current,
                                          boolean isUploading) {
						callback.onLoading();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(tag, "post " + apiUrl
								+ " succeed");
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(
								DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
								false);

						try {
							T entity = mapper.readValue(responseInfo.result,
									responseClass);
							callback.onSuccess(entity);
						} catch (IOException e) {
							callback.onFailure(0, "INVALID_RESPONSE_DATA");
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(tag,  "get " + apiUrl + " failed");
						callback.onFailure(error.getExceptionCode(), msg);
					}
				});
		
	}

//统一处理参数1+
	private RequestParams convertRequestParams(
			Map<String, String> queryParams, Map<String, String> formParams, BaseRequest requestEntity) {

		// Fills the params in a fixed order: default query params, caller query params, form
		// fields, JSON body, default headers. A key found in both query maps is added twice, not
		// replaced.
		RequestParams requestParams = new RequestParams();

		if (defaultQueryParams != null && defaultQueryParams.size() > 0) {
			for (String key : defaultQueryParams.keySet()) {
				requestParams.addQueryStringParameter(key,defaultQueryParams.get(key));
			}
		}

		if (queryParams != null) {
			for (String key : queryParams.keySet()) {
				requestParams.addQueryStringParameter(key,queryParams.get(key));
			}
		}

		if (formParams != null) {
			for (String key : formParams.keySet()) {
				requestParams.addBodyParameter(key, formParams.get(key));
			}
		}
		if (requestEntity != null) {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(
					DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			String entityJSON = null;

			try {

				entityJSON = mapper.writeValueAsString(requestEntity);
				
				// Only the JSON post passes an entity, and it passes null formParams, so the
				// serialized entity alone forms the body.
				requestParams.setBodyEntity(new StringEntity(entityJSON,
						"UTF-8"));
				requestParams.setContentType("application/json");
				
			} catch (IOException e) {
				// HTTPException is thrown here without a throws clause, so it must be unchecked
				// and reaches the public post method's caller directly.
				throw new HTTPException("Invalid request entity", e,
						HTTPError.INVALID_REQUEST_ENTITY);
			}

		}
		if (defaultHeaders.size() > 0) {
			for (String key : defaultHeaders.keySet()) {
				requestParams.addHeader(key,defaultHeaders.get(key));
			}
		}
		return requestParams;
	}

	/*--------------------------统一处理参数---------------------------*/

	private RequestParams convertRequestParam(
			Map<String, String> queryParams, Map<String, String> formParams, MultipartEntity params, File file) {

		// Builds the params in the same order as convertRequestParams, but attaches file as a body
		// part in place of a JSON entity.
		RequestParams requestParams = new RequestParams();
	
		if (defaultQueryParams != null && defaultQueryParams.size() > 0) {
			for (String key : defaultQueryParams.keySet()) {
				requestParams.addQueryStringParameter(key,defaultQueryParams.get(key));
			}
		}

		if (queryParams != null) {
			for (String key : queryParams.keySet()) {
				requestParams.addQueryStringParameter(key,queryParams.get(key));
			}
		}

         if (formParams != null) {
 			for (String key : formParams.keySet()) {
 				requestParams.addBodyParameter(key, formParams.get(key));
 			}
 		}

		if (params != null) {
			try {
					// The MIME type is guessed from the file name's extension; for example
					// photo.png gives image/png. A null file makes getName throw, and that is
					// reported as HTTPException with INVALID_REQUEST_ENTITY.
					requestParams.addBodyParameter("file", file, URLConnection.guessContentTypeFromName(file.getName()));//image/jpeg image/png
			} catch (Exception e) {
				throw new HTTPException("Invalid request entity", e,
						HTTPError.INVALID_REQUEST_ENTITY);
			}
		}
		
		if (defaultHeaders.size() > 0) {
			for (String key : defaultHeaders.keySet()) {
				requestParams.addHeader(key,defaultHeaders.get(key));		
			}
		}
		return requestParams;
	}
	
	
	private String signStr( String apiUrl,
			Map<String, String> queryParams){
		// Drops the first four characters of apiUrl before signing; for example /api/user/login is
		// signed as /user/login. A path shorter than four characters makes substring throw.
		String signedPath=apiUrl.substring(4);
		String sign=apiUrl.replace(signedPath, "");
		try {
			sign= SignatureGenerator.generate(signedPath, queryParams, secretKey);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sign;
	}
	
	
	private void  signMethod( String apiUrl,
			Map<String, String> queryParams){
		// Replacing null with an empty map keeps the putAll below from failing.
		if(queryParams==null){
			queryParams=new HashMap<String, String>();
		}
		// A copy is signed, so the caller's queryParams map is never changed by the extra keys.
		Map<String,String>signParams =new HashMap<String, String>();
		signParams.putAll(queryParams);
		// Only appkey and token are taken from the defaults, so a sign left there by an earlier
		// call is not fed into the new signature. A missing appkey is stored as a null value.
		signParams.put("appkey",getDefaultQueryParams().get("appkey"));
		if(getDefaultQueryParams().get("token")!=null){
		signParams.put("token",getDefaultQueryParams().get("token"));
		}
		String signString=signStr(apiUrl,signParams);
		
		// The signature is registered as a default query param rather than returned; that is how
		// it reaches the params built right after this call.
		addDefaultQueryParams("sign", signString);
	}
	
}
