/*
 * Lists the deployment environments, each with its lowercase string value.
 */
package com.draverel.sketchfabauth.util

enum class Env(val value: String) {
    PROD("prod"),
    QA("qa"),
    DEV("dev"),
    UNKNOWN("unknown"),
}
