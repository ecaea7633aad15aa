/*
 * A bean that pairs a dealer code with a dealer name; DealerPojoResponse carries it as its
 * payload. Either string left null is dropped from the JSON by NON_NULL, so a reader must allow
 * for a missing code or name.
 */
package com.elranex.dealer.restpojo;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A dealer: its code and name.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DealerPojo implements Serializable {

    private static final long serialVersionUID = -5519946211310972390L;

    private String dealerCode;

    private String dealerName;

    public String getDealerCode() {
        return dealerCode;
    }

    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

}
