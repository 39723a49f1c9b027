/*
 * The library's logger: debug and error write the message to android.util.Log at the matching
 * level.
 */
package co.evrivik.logging

import android.util.Log

private const val TAG = "Logger"

object Logger

fun Logger.debug(message: String) {
    Log.d(TAG, message)
}

fun Logger.error(message: String) {
    Log.e(TAG, message)
}
