/*
 * Response to a certificate query, carrying one IosCertPojo beside the common response fields;
 * under NON_NULL inclusion Jackson omits it from the JSON when none was set.
 */
package com.elranex.common.push.rest.pojo;

import com.elranex.common.server.pojo.BaseResponse;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class QueryCertReponse extends BaseResponse{

    private IosCertPojo iosCertPojo;

    
    /**
     * @return the iosCertPojo
     */
    public IosCertPojo getIosCertPojo() {
        return iosCertPojo;
    }

    
    /**
     * @param iosCertPojo the iosCertPojo to set
     */
    public void setIosCertPojo(IosCertPojo iosCertPojo) {
        this.iosCertPojo = iosCertPojo;
    }

}
