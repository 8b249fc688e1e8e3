/*
 * Event carrying an integer code and an optional payload object; the one-argument constructor
 * leaves data null.
 */
package com.nordelor.changreader.event;

public class CodeEvent {

    public int code;
    public Object data;

    public CodeEvent(int code) {
        this.code = code;
    }

    public CodeEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
