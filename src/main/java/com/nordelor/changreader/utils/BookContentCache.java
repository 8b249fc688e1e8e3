/*
 * Keeps chapter text as files on disk behind a lazily created singleton. get and put map a book
 * and a chapter number to a file through FileUtils. readText and writeText are package-level
 * helpers that log I/O errors and swallow them, returning null or writing nothing; RxUtil reuses
 * them for its JSON copies. getCacheSize and clearCache act on the whole bookCacheDir tree.
 */
package com.nordelor.changreader.utils;

import com.nordelor.changreader.config.AppPaths;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Chapter text kept on disk, one UTF-8 file per chapter at FileUtils.getChapterPath(book, chapter)
 * under AppPaths.bookCacheDir.
 */
public class BookContentCache {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile BookContentCache instance;

    public static BookContentCache getInstance() {
        if (instance == null) {
            synchronized (BookContentCache.class) {
                if (instance == null) {
                    instance = new BookContentCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached text, or null when the chapter has no file or an empty one.
     */
    public String get(String book, int chapter) {
        File file = new File(FileUtils.getChapterPath(book, chapter));
        // A file that exists but has zero length reads as absent, not as empty text.
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        return readText(file);
    }

    /**
     * Stores the text, replacing any earlier copy. Null text is not stored.
     */
    public void put(String book, int chapter, String text) {
        if (text == null) {
            return;
        }
        // Okio.sink truncates an existing file, so the new text replaces the old.
        writeText(FileUtils.getChapterFile(book, chapter), text);
    }

    /**
     * Size of everything under bookCacheDir, formatted as FileUtils.formatFileSize does.
     */
    public String getCacheSize() {
        long size = 0;
        try {
            // Any exception from the size walk is logged, and the size is then reported as 0.
            size = FileUtils.getDirSize(AppPaths.bookCacheDir);
        } catch (Exception e) {
            LogUtils.error("BookContentCache", e.toString());
        }
        return FileUtils.formatFileSize(size);
    }

    public void clearCache() {
        try {
            // Removes the directory itself along with every chapter file. BookDbUtils.clearAll
            // deletes the download records that describe these files.
            FileUtils.deleteRecursive(new File(AppPaths.bookCacheDir));
        } catch (IOException e) {
            LogUtils.error("BookContentCache", e.toString());
        }
    }

    static String readText(File file) {
        // try-with-resources closes the file whether the read succeeds or fails. The whole file is
        // loaded into one string.
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readUtf8();
        } catch (IOException e) {
            LogUtils.error("BookContentCache", e.toString());
            return null;
        }
    }

    static void writeText(File file, String text) {
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            // Errors are logged and not rethrown, so callers cannot tell whether a write failed.
            sink.writeUtf8(text);
        } catch (IOException e) {
            LogUtils.error("BookContentCache", e.toString());
        }
    }
}
