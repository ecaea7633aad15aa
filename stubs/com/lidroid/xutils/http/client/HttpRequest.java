// Stands in for xUtils 2 (com.lidroid.xutils) HttpRequest; own code.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/**
	 * xUtils also has PUT, DELETE, HEAD and other methods.
	 */
	public enum HttpMethod { GET, POST }
}
