/*
 * Base class that gives each book-entry subclass a public bId string.
 */
package com.nordelor.changreader.bean;

public class BIDBase {
    /*
     * 源 ID
     */
    public String bId;
}
