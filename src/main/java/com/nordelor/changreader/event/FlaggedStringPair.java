/*
 * Holds a key, a value and a flag; the only constructor sets all three, so the field default of
 * false is always overwritten.
 */
package com.nordelor.changreader.event;

/**
 * 两个字符串及一个标志
 */
public class FlaggedStringPair {
    public String key;
    public String value;
    public boolean flag = false;

    public FlaggedStringPair(String key, String value, boolean flag) {
        this.key = key;
        this.value = value;
        this.flag = flag;
    }

}
