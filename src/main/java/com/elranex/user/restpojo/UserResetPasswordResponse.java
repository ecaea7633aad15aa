package com.elranex.user.restpojo;

import com.elranex.common.server.pojo.BaseResponse;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Answer to a password-reset request: the aid of the account being reset.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UserResetPasswordResponse extends BaseResponse {

    private static final long serialVersionUID = 7763406325012398651L;

    /**
     * Being primitive, it is always written, as 0 on a failure where it was never set.
     */
    private long aid;

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

}
