/*
 * Pairs feedback content with contact text, both fixed at construction.
 */
package com.nordelor.changreader.bean;

public class Feedback {
    
    public String content;
    public String contact;

    public Feedback(String content, String contact) {
        this.content = content;
        this.contact = contact;
    }
}
