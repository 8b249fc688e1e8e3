/*
 * Registration response with a token and a message alongside the inherited ok flag.
 */
package com.nordelor.changreader.bean;

public class RegisterInfo extends BaseBean {
    public String token;
    public String msg;
}
