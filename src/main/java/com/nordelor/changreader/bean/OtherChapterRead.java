/*
 * Holds one chapter response. It has an info string, an int status, and data with int fields id,
 * pid, cid and nid, names, content text and hasContent. OtherChapter is Serializable on its own.
 */
package com.nordelor.changreader.bean;

import java.io.Serializable;

public class OtherChapterRead extends BaseBean {

    public String info;
    public int status;
    public OtherChapter data;

    public static class OtherChapter implements Serializable {

        public int id;
        public int pid;
        public int cid;
        public int nid;
        public String name;
        public String cname;
        public String content;
        public int hasContent;
    }
}
