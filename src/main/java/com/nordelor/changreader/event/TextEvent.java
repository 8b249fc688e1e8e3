/*
 * Event carrying one text string, sent through EventPoster.postText.
 */
package com.nordelor.changreader.event;

public class TextEvent {
    public String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
