package com.elranex.android.common.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.elranex.android.common.http.imp.APIClientXUtil;
import com.elranex.common.server.pojo.BaseRequest;
import com.elranex.common.server.pojo.BaseResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base API Client
 **/
public abstract class BaseAPIClient {

	/**
	 * Plain HashMaps with no synchronisation; the getters return these live maps, so caller edits
	 * change later requests.
	 */
	protected Map<String, String> defaultHeaders = new HashMap<String, String>();
	protected Map<String, String> defaultQueryParams = new HashMap<String, String>();

	/**
	 * get the real BaseAPIClient instance
	 * @param request_url
	 *	the request server address
	 * @param encrypt_key
	 *	the generate token encrypt key 
	 * @return the usable api client
	 **/
	public static BaseAPIClient getInstance(String request_url, String encrypt_key){
		//if anything about default network lib，only this location needs change
		// The only place a concrete client is picked; each call builds a new instance, so default
		// headers and params are never shared between callers.
		return new APIClientXUtil<>(request_url, encrypt_key);
	}

	/**
	 * get all the default headers info which will be added to make a request
	 * @return the headers
	 */
	public Map<String, String> getDefaultHeaders() {
		// Returns the live map, not a copy.
		return defaultHeaders;
	}
	
	/**
	 * add the default request headers
	 * @param headerKey
	 *	the header's key
	 * @param headerValue
	 *	the header's value
	 */
	public void addDefaultHeaders(String headerKey, String headerValue){
		// Putting an existing key replaces its earlier value.
		this.defaultHeaders.put(headerKey, headerValue);
	}
	
	/**
	 * get all the default query params
	 * @return the default query params
	 */
	public Map<String, String> getDefaultQueryParams(){
		return this.defaultQueryParams;
	}
	
	/**
	 * add the default query param
	 * @param key
	 *	the query param's key
	 * @param value
	 *	the query param's value
	 */
	public void addDefaultQueryParams(String key, String value){
		// Putting an existing key replaces its earlier value.
		this.defaultQueryParams.put(key, value);
	}
	
	/**
	 * send a get request
	 * @param url
	 * 	the request url
	 * @param headerParams
	 *	the headers parameters
	 * @param queryParams
	 *	the query parameters
	 * @param callback
	 *	responsecallback 
	 * @param clazz
	 *	the response data type
	 * @throws UnsupportedEncodingException 
	 * @throws NoSuchAlgorithmException
	 */
	public abstract <T extends BaseResponse> void get(String url, Map<String, String> headerParams, Map<String, String> queryParams,
			final IResponseCallback<T> callback, Class<T> clazz) throws UnsupportedEncodingException, NoSuchAlgorithmException;

	/**
	 * ： post request method entry
	 * @param url 
	 *	the request url
	 * @param headerParams 
	 *	the headers parameters
	 * @param jsonRequest
	 *	which will be rebuilt to request body
	 * @param callback responsecallback
	 * @param clazz
	 *	the response data type
	 */
	public abstract <T extends BaseResponse> void post(String url,
			Map<String, String> headerParams, BaseRequest jsonRequest,
			final IResponseCallback<T> callback, Class<T> clazz);

	/**
	 * ： post request method entry
	 * @param url 
	 *	the request url
	 * @param headerParams 
	 *	the headers parameters
	 * @param queryParams 
	 *	the query parameters
	 * @param callback
	 *	responsecallback
	 * @param clazz 
	 *	the response data type
	 */
	public abstract <T extends BaseResponse> void post(String url, Map<String, String> headerParams,
			Map<String, String> queryParams, MultipartEntity multipartEntity,
			File previewFile, final IResponseCallback<T> callback, Class<T> clazz);

	/**
	 * post request method entry
	 * @param url 
	 *	the request url
	 * @param headerParams 
	 *	the headers parameters
	 * @param formData
	 *	which will be rebuilt to request body
	 * @param callback 
	 *	responsecallback
	 * @param clazz 
	 *	the response data type
	 */
	public abstract <T extends BaseResponse> void post(String url,
			Map<String, String> headerParams, Map<String, String> formData,
			final IResponseCallback<T> callback, Class<T> clazz);
	
}
