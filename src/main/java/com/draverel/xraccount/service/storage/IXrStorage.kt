/*
 * Key-value storage contract with typed store overloads, where string and long reads are nullable
 * while boolean and int reads always yield a value.
 */
package com.draverel.xraccount.service.storage

interface IXrStorage {
    fun store(key: String, value: String)
    fun store(key: String, value: Boolean)
    fun store(key: String, value: Int)
    fun store(key: String, value: Long)
    fun retrieveString(key: String): String?
    fun retrieveBoolean(key: String): Boolean
    fun retrieveInt(key: String): Int
    fun retrieveLong(key: String): Long?
    fun remove(key: String)
}
