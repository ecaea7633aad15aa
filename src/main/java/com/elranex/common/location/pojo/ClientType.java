package com.elranex.common.location.pojo;

/**
 * 客户端类型
 */
public enum ClientType {

    WEB, MOBILE;

    /**
     * (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        if (this == WEB) {
            return "WEB";
        } else if (this == MOBILE) {
            return "MOBILE";
        } else {
            return "";
        }
    }

}
