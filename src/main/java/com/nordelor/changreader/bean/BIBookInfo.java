/*
 * Wraps one book's metadata in data. Every field of BIBookData is a String, and the fields use
 * capitalized names such as Id, Name and FirstChapterId.
 */
package com.nordelor.changreader.bean;

public class BIBookInfo extends BaseBean {

    public BIBookData data;

    public static class BIBookData {

        public String Id;
        public String Name;
        public String CName;
        public String Author;
        public String Img;
        public String Desc;
        public String FirstChapterId;
        public String LastChapterId;
        public String LastChapter;
        public String LastTime;
    }
}
