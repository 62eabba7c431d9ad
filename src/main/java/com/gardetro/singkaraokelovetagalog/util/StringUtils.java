/*
 * Quoting for SQL text built by hand: it's becomes 'it''s'.
 */
package com.gardetro.singkaraokelovetagalog.util;

public class StringUtils {

    /**
     * SQL string literal: the text in single quotes, each quote inside doubled.
     */
    public static String quote(String text) {
        return "'" + text.replace("'", "''") + "'";
    }
}
