/*
 * String helpers that build dash-joined keys and split text into non-empty pieces.
 */
package com.nordelor.changreader.utils;

import java.util.ArrayList;
import java.util.List;

public class TextUtil {

    /**
     * Joins the parts with "-" into one cache key; join("bi-read", 42) gives "bi-read-42".
     */
    public static String join(Object... parts) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                key.append('-');
            }
            // append(Object) uses String.valueOf, so a null part appears as "null", and calling
            // with no parts gives an empty key.
            key.append(parts[i]);
        }
        return key.toString();
    }

    /**
     * Splits text at each separator, which is dropped along with empty pieces. Null or empty text
     * gives null.
     */
    public static String[] split(String text, String separator) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        List<String> pieces = new ArrayList<>();
        int start = 0;
        int end;
        // Traced: split("a,,b,", ",") gives ["a", "b"]. Repeated or trailing separators add no
        // empty piece, and text made only of separators gives an empty array, not null.
        while ((end = text.indexOf(separator, start)) >= 0) {
            if (end > start) {
                pieces.add(text.substring(start, end));
            }
            start = end + separator.length();
        }
        if (start < text.length()) {
            pieces.add(text.substring(start));
        }
        return pieces.toArray(new String[pieces.size()]);
    }
}
