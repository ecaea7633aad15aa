/*
 * Adds the token string and the numeric uid and aid to the status and error fields of
 * BaseResponse. The uid and aid are primitives, so a failed login still writes them as 0. A null
 * token is omitted.
 */
package com.elranex.user.restpojo;

import com.elranex.common.server.pojo.BaseResponse;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * What a login hands back: the token and the user's uid and aid.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UserLoginResponse extends BaseResponse {

    private static final long serialVersionUID = -4120953452791865377L;

    private String token;

    private long uid;

    private long aid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

}
