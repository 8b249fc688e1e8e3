/*
 * Holds a list of hot search words alongside the inherited ok flag.
 */
package com.nordelor.changreader.bean;

import java.util.List;

public class HotWord extends BaseBean {
    public List<String> hotWords;
}
