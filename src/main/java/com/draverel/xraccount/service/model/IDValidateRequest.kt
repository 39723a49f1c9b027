/*
 * Holds a nullable id_card_no and name, both null until they are set.
 */
package com.draverel.xraccount.service.model

class IDValidateRequest {
    var id_card_no: String? = null
    var name: String? = null
}
