/*
 * Builds a log tag naming the source file and line of the code that read it, taken from a fixed
 * depth in the current thread's stack trace.
 */
package com.draverel.sketchfabauth.util

import java.util.Locale

class LogTag {
    companion object {
        // Log tag with the caller's source file and line
        val withCallerLocation: String
            get() {
                val stackTrace = Thread.currentThread().stackTrace
                // With fewer than four frames the location is left out and only the fixed prefix
                // is returned.
                val location = if (stackTrace.size >= 4) {
                    String.format(
                        Locale.TAIWAN, "(%s:%d)",
                        stackTrace[3].fileName, stackTrace[3].lineNumber
                    )
                } else {
                    ""
                }
                return "[XRSketchfabAuth]$location"
            }
    }
}
