/*
 * Login credentials set by the constructor; token stays null until assigned.
 */
package com.nordelor.changreader.bean;

public class LoginUser {

    public String name;
    public String password;
    public String token;

    public LoginUser(String name, String password) {
        this.name = name;
        this.password = password;
    }

}
