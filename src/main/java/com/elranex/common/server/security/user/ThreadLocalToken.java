/*
 * Holds one Token per thread in a static ThreadLocal; getToken returns null until setToken has run
 * on that thread.
 */
package com.elranex.common.server.security.user;

public class ThreadLocalToken {
    private static ThreadLocal<Token> threadToken = new ThreadLocal<Token>();
    
    public static void setToken(Token trt) {
        threadToken.set(trt);
    }
    
    public static Token getToken() {
        return threadToken.get();
    }
}
