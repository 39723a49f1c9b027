/*
 * Holds a CHT user's ID, email and password, each defaulting to empty.
 */
package com.draverel.xraccount.service.cht

class CHTUser {
    var userId: String = ""
    var email: String = ""
    var password: String = ""
}
