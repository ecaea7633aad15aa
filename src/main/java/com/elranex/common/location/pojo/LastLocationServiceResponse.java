/*
 * Response body carrying a single last-location value on top of the common response fields; with
 * NON_NULL inclusion, Jackson leaves the location out of the JSON when it is unset.
 */
package com.elranex.common.location.pojo;

import com.elranex.common.location.pojo.vo.LastLocatioinVO;
import com.elranex.common.server.pojo.BaseResponse;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LastLocationServiceResponse extends BaseResponse{

    private static final long serialVersionUID = 5645872015810758941L;
    
    private LastLocatioinVO location; 
    
    
    public LastLocatioinVO getLocation() {
        return location;
    }

    public void setLocation(LastLocatioinVO location) {
        this.location = location;
    }

}
