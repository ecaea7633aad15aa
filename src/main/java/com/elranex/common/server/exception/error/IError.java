package com.elranex.common.server.exception.error;

/**
 * Basic interface for all error enum.
 */
public interface IError {

    /**
     * Get the error code of the specified error enum. Error code could be
     * platform dependent. <br>
     * Take an example, 100 means some type of error on platform A, but means
     * another type of error on platform B. Application should not handle error
     * depending on error code. <br>
     * Take an example, '100' is good code to run, but '404' is bad code to run.
     * 
     * @return the error code
     */
    String getErrorCode();

    /**
     * Get the error message of the specified error enum. Use generic name for
     * error message, similar to error code, and the error message could be
     * platform dependent, too. <br>
     * Do not use any error message in the validator, all error message should
     * be loaded from error message file. <br>
     * Do not include any local info (ID number, timestamp, etc) in error
     * message.
     * 
     * @return the error message of the specified error enum.
     */
    String getErrorMessage();

    /**
     * Get the name space of the specified error enum. Use a name which has a
     * strong context with the product or sub-system. <br>
     * 
     * @return the name space / context. <br>
     *         --For server that has single-tenancy, use product name. e.g.
     *         notification_server.validation <br>
     *         --For server that has multi-tenancy, use the tenant id. e.g.
     *         tim.validation <br>
     *         --For code that used in web website, use web site name. e.g.
     *         notification_server_ui.validation
     */
    String getNamespace();
}
