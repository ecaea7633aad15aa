package com.elranex.android.common.http.exception;

import com.elranex.common.server.exception.error.IError;

/**
 * Unchecked failure of the HTTP layer, carrying the error it stands for.
 */
public class HTTPException extends RuntimeException {

	private static final long serialVersionUID = -3094715383542307871L;

	private final IError error;

	/**
	 * The error is kept as given, with no null check, and getError returns it unchanged.
	 */
	public HTTPException(String message, Throwable cause, IError error) {
		super(message, cause);
		this.error = error;
	}

	public IError getError() {
		return error;
	}

}
