/*
 * Builds a random string of the requested length, drawing each character uniformly from 62 letters
 * and digits.
 */
package com.draverel.sketchfabauth.util

import java.util.Random

class RandomString {
    companion object {
        fun get(length: Int): String {
            val characterSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
            val random = Random()
            val sb = StringBuilder(length)
            // A length of zero returns an empty string.
            for (i in 0 until length) sb.append(characterSet[random.nextInt(characterSet.length)])
            return sb.toString()
        }
    }
}
