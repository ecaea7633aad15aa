/*
 * Carries one user's last reported position (latitude and longitude), that user's uid and a time,
 * as a bean that Jackson 1 turns into JSON. All four fields are primitives, so the NON_NULL rule
 * never drops them. Any field left unset is written as 0.
 */
package com.elranex.common.location.pojo.vo;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The last location a user reported, and when.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LastLocatioinVO implements Serializable {

    private static final long serialVersionUID = 3185432071290364551L;

    private long uid;

    private double latitude;

    private double longitude;

    private long time;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
