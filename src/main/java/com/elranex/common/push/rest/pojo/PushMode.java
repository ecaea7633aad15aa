/*
 * Push service choices; BindPojo defaults its pushType to BAIDU.
 */
package com.elranex.common.push.rest.pojo;

public enum PushMode {

    BAIDU,
    JPush;
}
