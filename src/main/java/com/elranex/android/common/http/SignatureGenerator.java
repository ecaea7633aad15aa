package com.elranex.android.common.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request: the MD5 hex digest of the path, a "?", the params sorted by key as k=v (values
 * URL-encoded in UTF-8, a null value as empty) joined by ampersands, and the secret key.
 */
public class SignatureGenerator {

	/**
	 * The signed string is path + query + secret: e.g. path "/p", params {b=2, a=null}, secret "s"
	 * gives "/p?a=&b=2s". With no params, the secret follows the path directly.
	 */
	public static String generate(String path, Map<String, String> params, String secretKey)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		StringBuilder source = new StringBuilder(path);
		String separator = "?";
		// TreeMap sorts by key, so the result does not depend on the caller's map order. A null
		// key throws NullPointerException here.
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			String value = param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8");
			source.append(separator).append(param.getKey()).append('=').append(value);
			separator = "&";
		}
		source.append(secretKey);
		StringBuilder sign = new StringBuilder();
		// The & 0xFF stops negative bytes from sign-extending. 16 digest bytes always give 32
		// lowercase hex characters.
		for (byte b : MessageDigest.getInstance("MD5").digest(source.toString().getBytes("UTF-8"))) {
			sign.append(String.format("%02x", b & 0xFF));
		}
		return sign.toString();
	}

}
