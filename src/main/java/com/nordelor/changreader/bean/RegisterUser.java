/*
 * Registration credentials, name and password, both set by the constructor.
 */
package com.nordelor.changreader.bean;

public class RegisterUser {
    public String name;
    public String password;

    public RegisterUser(String name, String password) {
        this.name = name;
        this.password = password;
    }
}
