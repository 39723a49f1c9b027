/*
 * Holds a validation flag and an age, which default to false and zero.
 */
package com.draverel.xraccount.service.model

class IDValidateResponse {
    var id_validated = false
    var age = 0
}
