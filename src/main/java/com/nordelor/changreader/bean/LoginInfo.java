/*
 * Login response: a message and a token besides the inherited ok flag.
 */
package com.nordelor.changreader.bean;

public class LoginInfo extends BaseBean {

    public String msg;
    public String token;
}
