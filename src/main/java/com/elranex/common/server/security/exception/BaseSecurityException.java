/*
 * Unchecked exception for security failures; the token code wraps signing errors, bad encodings
 * and failed verification in it, and each constructor passes its arguments straight to
 * RuntimeException.
 */
package com.elranex.common.server.security.exception;

public class BaseSecurityException extends RuntimeException {

    private static final long serialVersionUID = 5962448653978019661L;

    public BaseSecurityException() {
        super();
    }

    /**
     * @param message
     */
    public BaseSecurityException(String message) {
        super(message);
    }

    /**
     * @param message
     * @param cause
     */
    public BaseSecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param cause
     */
    public BaseSecurityException(Throwable cause) {
        super(cause);
    }
    
}
