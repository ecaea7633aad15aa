/*
 * Kinds of device a push binding can target, Android or iOS.
 */
package com.elranex.common.push.rest.pojo;

/**
 * 
 * 设备类型
 * 
 * 
 */
public enum DeviceType {

    ANDROID, IOS

}
