/*
 * Builds a log tag naming the source file and line of the code that read it, taken from a fixed
 * depth in the current thread's stack trace.
 */
package com.draverel.sketchfabauth.util

import java.util.Locale

class Ta {
    companion object {
        // Log tag with the caller's source file and line
        val g: String
            get() {
                val fname: String
                val ste = Thread.currentThread().stackTrace
                // With fewer than four frames the location is left out and only the fixed prefix
                // is returned.
                fname = if (ste.size >= 4) {
                    String.format(
                        Locale.TAIWAN, "(%s:%d)",
                        ste[3].fileName, ste[3].lineNumber
                    )
                } else {
                    ""
                }
                return "[XRSketchfabAuth]$fname"
            }
    }
}
