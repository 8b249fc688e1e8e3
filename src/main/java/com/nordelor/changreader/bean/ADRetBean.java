/*
 * Pairs an int ret with a RetInfo holding dstlink and clickid strings; both classes are
 * Serializable.
 */
package com.nordelor.changreader.bean;

import java.io.Serializable;

public class ADRetBean implements Serializable {
    public int ret;
    public RetInfo data;

    public static class RetInfo implements Serializable {
        public String dstlink;
        public String clickid;
    }
}
