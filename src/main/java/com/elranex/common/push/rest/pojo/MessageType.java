/*
 * Two push message kinds, told apart by constant: Notification or Msg.
 */
package com.elranex.common.push.rest.pojo;

/**
 * 消息类型
 * 
 * 
 */
public enum MessageType {

    Notification,

    /**
     * 透传消息
     */
    Msg

}
