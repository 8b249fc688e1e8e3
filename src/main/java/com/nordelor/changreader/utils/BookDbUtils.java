/*
 * Wraps LitePal DataSupport queries for the shelf and download tables, both keyed by the bookId
 * column, and for a user table kept to a single row. Every call blocks on the database on the
 * calling thread. Deletes and lookups that match nothing are not errors.
 */
package com.nordelor.changreader.utils;

import com.nordelor.changreader.bean.BookDetail;
import com.nordelor.changreader.bean.BookShelf;
import com.nordelor.changreader.bean.DownloadBook;
import com.nordelor.changreader.bean.User;

import org.litepal.crud.DataSupport;

/**
 * Synchronous access to the LitePal models: the shelf, the download records and the logged-in
 * user.
 */
public class BookDbUtils {

    public static boolean isInShelf(String bookId) {
        // Matches any row, so several rows with the same bookId still count as one shelf entry.
        return DataSupport.where("bookId = ?", bookId).findFirst(BookShelf.class) != null;
    }

    /**
     * Puts the book on the shelf from its detail, or refreshes the row it already has.
     */
    public static void addToShelf(BookDetail detail) {
        // Reusing the row that was found makes save() update it instead of inserting a second row
        // for the same book.
        BookShelf shelf = DataSupport.where("bookId = ?", detail._id).findFirst(BookShelf.class);
        if (shelf == null) {
            shelf = new BookShelf();
            shelf.setBookId(detail._id);
        }
        shelf.setbId(detail.bId);
        shelf.setTitle(detail.title);
        // refreshShelf compares the stored last chapter with the server's, so it is never null.
        shelf.setLastChapter(detail.lastChapter != null ? detail.lastChapter : "");
        shelf.setUpdatedTime(detail.updated);
        shelf.save();
    }

    public static void removeFromShelf(String bookId) {
        // Removes every row with this bookId, duplicates included.
        DataSupport.deleteAll(BookShelf.class, "bookId = ?", bookId);
    }

    /**
     * The download record of the book, or null.
     */
    public static DownloadBook findBook(String bookId) {
        // If several records share the bookId, only the first one found is returned.
        return DataSupport.where("bookId = ?", bookId).findFirst(DownloadBook.class);
    }

    public static void deleteDownloadRecord(String bookId) {
        DataSupport.deleteAll(DownloadBook.class, "bookId = ?", bookId);
    }

    /**
     * Deletes every download record, for after the chapter cache they describe is cleared.
     */
    public static void clearAll() {
        DataSupport.deleteAll(DownloadBook.class);
    }

    /**
     * Replaces the stored user with this login.
     */
    public static void saveLogin(String name, String password, String token) {
        // Clearing first keeps at most one User row, which getUser relies on because it returns
        // whichever row it finds first.
        clearUser();
        User user = new User();
        user.setName(name);
        user.setPassword(password);
        user.setToken(token);
        user.save();
    }

    /**
     * The logged-in user, or null.
     */
    public static User getUser() {
        return DataSupport.findFirst(User.class);
    }

    public static void clearUser() {
        DataSupport.deleteAll(User.class);
    }
}
