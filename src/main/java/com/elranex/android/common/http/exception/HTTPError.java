/*
 * Lists the HTTP-layer error kinds as IError values, each with a four-digit code and a message;
 * all of them share the namespace TAAB, and getErrorCode joins that namespace to the code with a
 * dot.
 */
package com.elranex.android.common.http.exception;

import com.elranex.common.server.exception.error.IError;

public enum HTTPError implements IError {
	TAAB_INTERNAL_ERROR("0000", "TAAB Internal Exception"),
	INVALID_TOKEN("0001", "Invalid Token"),
	INVALID_REQUEST_ENTITY("0002", "Invalid request entity"),
	SUB_APP_NOT_FOUND("0003", "Sub app not found"),
	INVALID_RESPONSE_DATA("0004", "Invalid response data"),
	INVALID_TAAB_SUB_APP_ACTIVITY("0005", "Invalid TAAB Sub app activity, it must extends the super class 'TAABSubAppActivity"),
	SUB_APP_ID_NOT_MATCHED("0006", "Sub app ID not matched, the return of method getSubAppId must match the name of the properties file."),
	;
	private static final String ns = "TAAB";
	String errorCode;
	String errorMessage;
	
	private HTTPError(String errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	@Override
	public String getNamespace() {
		return ns;
	}

	@Override
	public String getErrorCode() {
		// Example: INVALID_TOKEN gives "TAAB.0001" here, while getErrorMessage returns its message
		// with no prefix.
		return ns+"."+errorCode;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

}
