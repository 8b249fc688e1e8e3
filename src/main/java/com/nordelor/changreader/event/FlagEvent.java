/*
 * Event pairing a boolean flag with an optional message; the one-argument constructor leaves the
 * message null.
 */
package com.nordelor.changreader.event;

public class FlagEvent {

    public boolean flag;
    public String message;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }

    public FlagEvent(boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }
}
