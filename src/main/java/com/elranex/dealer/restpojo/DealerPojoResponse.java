/*
 * Adds one DealerPojo to the status and error fields of BaseResponse. Jackson names the property
 * after the accessors, so it appears as dealerPoJo and is omitted while null.
 */
package com.elranex.dealer.restpojo;

import com.elranex.common.server.pojo.BaseResponse;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DealerPojoResponse extends BaseResponse {

    private static final long serialVersionUID = 2418803964271315146L;

    private DealerPojo dealerPoJo;

    public DealerPojo getDealerPoJo() {
        return dealerPoJo;
    }

    public void setDealerPoJo(DealerPojo dealerPoJo) {
        this.dealerPoJo = dealerPoJo;
    }

}
