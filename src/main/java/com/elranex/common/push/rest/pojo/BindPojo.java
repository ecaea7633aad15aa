package com.elranex.common.push.rest.pojo;

import com.elranex.common.server.pojo.BaseRequest;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Only non-null fields are written, so an unset channelId, user id, deviceType, appKey or
 * applicationId simply does not appear in the JSON.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BindPojo extends BaseRequest {

    private String channelId;

    private String thirdUserId;

    private String ownUserId;

    /**
     * Requests that never set pushType get BAIDU; calling setPushType(null) clears it, and the
     * field is then omitted from the JSON.
     */
    private PushMode pushType = PushMode.BAIDU; //default

    /**
     * No default, so this stays null unless the caller sets it.
     */
    private DeviceType deviceType;

    private String appKey;

    private String applicationId;

    /**
     * @return the channelId
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * @param channelId the channelId to set
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * @return the thirdUserId
     */
    public String getThirdUserId() {
        return thirdUserId;
    }

    /**
     * @param thirdUserId the thirdUserId to set
     */
    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    /**
     * @return the ownUserId
     */
    public String getOwnUserId() {
        return ownUserId;
    }

    /**
     * @param ownUserId the ownUserId to set
     */
    public void setOwnUserId(String ownUserId) {
        this.ownUserId = ownUserId;
    }

    /**
     * @return the pushType
     */
    public PushMode getPushType() {
        return pushType;
    }

    /**
     * @param pushType the pushType to set
     */
    public void setPushType(PushMode pushType) {
        this.pushType = pushType;
    }

    /**
     * @return the deviceType
     */
    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * @param deviceType the deviceType to set
     */
    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * @return the appKey
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * @param appKey the appKey to set
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
}
