/*
 * Holds one chapter list in a static field: the reader puts it and ChapterListActivity reads it.
 * The list reference itself is stored, so a change made through either side is seen by both. It
 * lasts only as long as the process does.
 */
package com.nordelor.changreader.utils;

import com.nordelor.changreader.bean.BookReadContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the reader's chapter list to ChapterListActivity within the process.
 */
public class ChapterListCache {

    private static List<BookReadContent.BookRead.Chapter> chapters = new ArrayList<>();

    public static void put(List<BookReadContent.BookRead.Chapter> list) {
        // Null becomes a new empty list, so getChapters never returns null.
        chapters = list != null ? list : new ArrayList<BookReadContent.BookRead.Chapter>();
    }

    /**
     * Never null: empty until the reader has put a list.
     */
    public static List<BookReadContent.BookRead.Chapter> getChapters() {
        return chapters;
    }
}
