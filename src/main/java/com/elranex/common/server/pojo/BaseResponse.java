/*
 * Holds the reply fields that every response shares: a status plus an error code and message.
 * Subclasses add their own payload fields to these. Under NON_NULL, each of the three that is
 * still null is left out of the JSON, so a response whose error fields were never set carries only
 * its status.
 */
package com.elranex.common.server.pojo;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Base class of every service response: the status and, on failure, the error code and message.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BaseResponse implements Serializable {

    private static final long serialVersionUID = -6409278151924153410L;

    /**
     * Only two outcomes exist. A response whose status was never set has none, and the field is
     * omitted.
     */
    public enum Status {
        SUCCEED, FAILED
    }

    private Status status;

    private String errorCode;

    private String errorMessage;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
