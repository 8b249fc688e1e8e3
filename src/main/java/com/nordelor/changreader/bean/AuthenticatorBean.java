/*
 * Holds a token string with a long timestamp, both set by the constructor yet left public and
 * mutable.
 */
package com.nordelor.changreader.bean;

public class AuthenticatorBean {
    public long timestamp;
    public String token;

    public AuthenticatorBean(long timestamp, String token) {
        this.timestamp = timestamp;
        this.token = token;
    }
}
