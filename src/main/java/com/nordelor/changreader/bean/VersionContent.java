/*
 * Version response: msg plus data holding version, versionName, url, desc, pkg and an int size.
 */
package com.nordelor.changreader.bean;

public class VersionContent extends BaseBean {
    public VersionBody data;
    public String msg;

    public static class VersionBody {

        public String version;
        public String versionName;
        public String url;
        public String desc;
        public String pkg;
        public int size;
    }
}
