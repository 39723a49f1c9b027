/*
 * A mutable record of a guest's credentials and identity; every field defaults to an empty string.
 */
package com.draverel.xraccount.service.model

class Guest {
    var email: String = ""
    var password: String = ""
    var username: String = ""
    var nickname: String = ""
    var userId: String = ""
}
