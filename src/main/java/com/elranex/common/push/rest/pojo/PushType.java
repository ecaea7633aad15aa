package com.elranex.common.push.rest.pojo;

/**
 * 
 * 推送规则
 * 
 * 
 */
public enum PushType {

    /**
     * 广播
     */
    BROADCAST,

    /**
     * 点对点
     */
    UNICAST,

    /**
     * 推送到标签（一个或多个）
     */
    TAG

}
