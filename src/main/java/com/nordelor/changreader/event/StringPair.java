package com.nordelor.changreader.event;

public class StringPair {

    public String key;
    public String value;

    /**
     * Leaves both fields null. EventPoster.postEmpty posts an instance built this way.
     */
    public StringPair() {
    }

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
