/*
 * Builds a log prefix that names the file and line of a calling frame, taken from the current
 * thread's stack trace.
 */
package com.draverel.xraccount.service.utils;

import java.util.Locale;

/**
 * Encapsulation method for log record.
 */
public class LogPrefix {
    public static String getLogPrefix() {
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String prefix = "[XRAccount]";
        // The chosen frame sits a fixed depth below this method. The length check avoids an
        // ArrayIndexOutOfBoundsException on a shallow stack, leaving just "[XRAccount]".
        if (stack.length >= 4) {
            prefix = prefix + String.format(Locale.TAIWAN,
                    "(%s:%d)", stack[3].getFileName(), stack[3].getLineNumber()
            );
        }
        return prefix;
    }
}
