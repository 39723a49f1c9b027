/*
 * Lists the account roles, each with its lowercase role string.
 */
package com.draverel.xraccount.service.model

enum class UserRole(val role: String) {
    NORMAL("normal"),
    GUEST("guest"),
    CHT_USER("cht"),
    UNKNOWN("unknown");

    companion object {
        @JvmStatic
        fun fromString(role: String?): UserRole {
            if (role.isNullOrBlank()) {
                return NORMAL
            }
            // For example, "CHT" lowercases to match CHT_USER, while unmatched text falls back to
            // NORMAL, not UNKNOWN.
            return values().firstOrNull { it.role == role.lowercase() } ?: NORMAL
        }
    }
}
