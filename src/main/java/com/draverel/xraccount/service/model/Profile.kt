/*
 * Holds a user's profile as Gson decodes it, with SerializedName mapping snake_case keys such as
 * user_id and email_verified onto the properties. The three name fields are private and have no
 * accessors here. When the top-level username is absent, it falls back to the user_metadata map.
 */
package com.draverel.xraccount.service.model

import com.google.gson.annotations.SerializedName

/**
 * Profile instance that stores the user's data.
 */
class Profile {

    /**
     * Retrieves the unique identifier of the user.
     */
    @SerializedName(value = "user_id")
    val id: String? = null

    /**
     * get the user's email
     */
    @SerializedName(value = "email")
    var email: String? = null

    /**
     * get the user's nickname
     */
    @SerializedName(value = "nickname")
    var nickname: String? = null

    /**
     * Retrieves the full name of the user.
     */
    @SerializedName(value = "name")
    private val name: String? = null

    /**
     * Retrieves the first name of the user.
     */
    @SerializedName(value = "given_name")
    private val givenName: String? = null

    /**
     * Retrieves the last name of the user.
     */
    @SerializedName(value = "family_name")
    private val familyName: String? = null

    /**
     * Retrieves the user name of the user.
     */
    @SerializedName(value = "username")
    var username: String? = null
        get() {
            // A top-level username always wins, even when user_metadata also holds one.
            if (field != null) {
                return field
            }
            if (userMetadata != null) {
                // Example: if username is null and the metadata is {"username": "neo"}, the getter
                // returns "neo"; metadata without a username gives null.
                return userMetadata["username"] as String?
            }
            // This is reached only when both username and userMetadata are null, so it returns
            // null.
            return field
        }

    /**
     * Retrieves the user metadata related to the user.
     */
    @SerializedName(value = "user_metadata")
    val userMetadata: Map<String, Any>? =
        null

    /**
     * Retrieves a boolean value indicating if an email has been verified or not.
     */
    @SerializedName(value = "email_verified")
    val isEmailVerified: Boolean = false

}
