/*
 * A plain LitePal model holding name, password and token with getters and setters and no checks.
 */
package com.nordelor.changreader.bean;

import org.litepal.crud.DataSupport;

/**
 * LitePal model of the logged-in account; BookDbUtils keeps at most one row.
 */
public class User extends DataSupport {

    private int id;
    private String name;
    private String password;
    /**
     * HeaderInterceptor reads this value. While it is null, requests go out without the
     * Authenticator header.
     */
    private String token;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
