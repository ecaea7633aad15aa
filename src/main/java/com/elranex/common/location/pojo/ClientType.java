package com.elranex.common.location.pojo;

/**
 * 客户端类型
 */
public enum ClientType {

    WEB, MOBILE;

    /** The code of this type in a token: its position, so that parse(getCode()) gives it back. */
    public int getCode() {
        return ordinal();
    }

    public static ClientType parse(int code) {
        // Any code outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException;
        // reordering the constants changes every issued code.
        return values()[code];
    }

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
