/*
 * Carries the full description of one book: identifiers, title, author, cover, categories, chapter
 * and word counts, update info, tags and reader statistics. It extends BaseBean and declares its
 * own bId instead of inheriting it from BIDBase. rating and discount are typed Object, so they
 * hold whatever value is assigned to them.
 */
package com.nordelor.changreader.bean;

import java.util.List;

public class BookDetail extends BaseBean {

    public boolean _gg;
    public boolean _le;
    public String _id;
    public String title;
    public String author;
    public String cat;
    public String cover;
    public String superscript;
    public String longIntro;
    public String majorCate;
    public String minorCate;
    public boolean hasCp;
    public boolean isSerial;
    public int chaptersCount;
    public String retentionRatio;
    public String lastChapter;
    public String updated;

    public String bId;// 源id
    public int wordCount;
    public List<String> gender;
    public List<String> tags;
    public boolean donate;
    public Object rating;
    public String creater;
    public Object discount;
    public String copyright;
    public int serializeWordCount;
    public int followerCount;
    public int postCount;
    public int latelyFollower;
    public int sizetype;
    public int currency;
    public boolean allowMonthly;
    public boolean allowVoucher;
    public boolean allowBeanVoucher;
    public String contentType;

    public BookDetail() {
    }

    /**
     * Sets only nine fields. All others keep Java defaults: ints 0, booleans false, and the lists,
     * rating, discount and the remaining strings null.
     */
    public BookDetail(String _id, String title, String author, String longIntro, String cover, String majorCate, String updated, String lastChapter, String bId) {
        this._id = _id;
        this.title = title;
        this.author = author;
        this.longIntro = longIntro;
        this.cover = cover;
        this.majorCate = majorCate;
        this.updated = updated;
        this.lastChapter = lastChapter;
        this.bId = bId;
    }
}
