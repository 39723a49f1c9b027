/*
 * Holds guest account fields that all default to empty; user_id keeps its snake_case name.
 */
package com.draverel.xraccount.service.network

data class CreateGuestMessage(
    val username: String = "",
    val nickname: String = "",
    val email: String = "",
    val password: String = "",
    val user_id: String = "",
)
