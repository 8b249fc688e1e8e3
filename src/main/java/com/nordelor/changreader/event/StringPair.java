/*
 * Mutable pair of strings with public key and value fields; the two-argument constructor sets
 * both.
 */
package com.nordelor.changreader.event;

public class StringPair {

    public String key;
    public String value;

    /**
     * Leaves both fields null.
     */
    public StringPair() {
    }

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
